/*
 * Hosts an in-app WebView browser with back, forward, reload, open-externally and close buttons.
 * onCreate sets up the view, shows a loading dialog with the WebView hidden, and calls openWeb,
 * which appends the Intent's bundle extras to the start URL as an encoded query string and loads
 * it. BtwebViewClient and BtwebchromeClient share the isWebError flag and one pending timerTask. A
 * page start can arm a 60-second timer whose task posts MSG_WEB_TIME_OUT to mhandler, while
 * progress reaching 100 cancels that timer and shows either the page or the error text. onDestroy
 * cancels the Timer and drops any queued timeout message.
 */
package com.garvobex.onesdk.frame.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalsania.datasdk.loadingui.SDKDialog;
import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.sdk.util.BtsdkLog;

import java.util.Timer;
import java.util.TimerTask;

public class BrowserActivity extends Activity {

    protected WebView webView;

    private ImageButton left_back;
    private ImageButton forward_btn;

    private ImageButton refresh_btn;
    private ImageButton openoutside;
    private ImageButton close_btn;

    private SDKDialog sdkDialog;

    private TextView errorMsg;

    private TimerTask timerTask;

    private Timer mTimer;

    private boolean isWebLoading;

    /**
     * Delay in milliseconds passed to Timer.schedule: 60000 ms is 60 seconds from the page start
     * that armed the timer.
     */
    private static final int WEB_TIME_OUT=60000;
    private static final int MSG_WEB_TIME_OUT=1;
    /**
     * Set by onReceivedError and by the timeout message, cleared by refresh and by followed
     * http/https links; at progress 100 it decides between the error text and the page.
     */
    private boolean isWebError;
    /**
     * Key of a Bundle whose simple values openWeb turns into query parameters; OPEN_URL below is
     * the key of the base URL string.
     */
    public static final String URL_DATA="url_data";
    public static final String OPEN_URL="web_url";


    View.OnClickListener leftback=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Does nothing on the first page, since there is no earlier history entry to return
            // to.
            if(webView.canGoBack()) {
                webView.goBack();
            }
        }
    };

    View.OnClickListener forward=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(webView.canGoForward()){
                webView.goForward();
            }
        }
    };


    View.OnClickListener refresh=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the flag first lets the reload's onPageStarted show the dialog and arm a
            // new timeout instead of returning early.
            isWebError=false;
            webView.reload();
        }
    };

    View.OnClickListener openout=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Uses the URL from the latest onPageStarted, so the external app gets the page now
            // shown rather than the URL the activity was opened with.
            Uri content_url = Uri.parse(currentUrl);
            intent.setData(content_url);
            startActivity(intent);
        }
    };

    View.OnClickListener closeweb=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    protected String currentUrl;

    private Handler mhandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the looper of the thread running onCreate, so the timeout posted from the
        // Timer's background thread is handled on that thread, where the views can be changed.
        mhandler=new Handler(Looper.myLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what=msg.what;
                if (what==MSG_WEB_TIME_OUT){
                    String timeoutUrl= (String) msg.obj;
                    // Loading stops, the error text replaces the page and the flag keeps later
                    // callbacks in the error state; timerTask is nulled so a later page start may
                    // arm a new timer.
                    webView.stopLoading();
                    Log.e(BtsdkLog.TAG,"timeoutUrl = " + timeoutUrl);
                    showErrorPage();
                    isWebError=true;
                    timerTask=null;
                }
            }
        };

        setContentView(ResourceUtil.getLayoutId(this, "browser_webview_layout"));
        webView = (WebView) findViewById(ResourceUtil.getId(this, "webview"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8388608 bytes; the cache files go in the app's cache directory.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        // The database path is set only below API 17.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setDatabasePath(appCachePath);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
            webView.getSettings().setAllowContentAccess(true);
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        webView.setWebChromeClient(new BtwebchromeClient());
        webView.setWebViewClient(new BtwebViewClient());
        webView.getSettings().setBlockNetworkImage(false);

        left_back = (ImageButton) findViewById(ResourceUtil.getId(this, "left_back"));
        left_back.setOnClickListener(leftback);
        forward_btn = (ImageButton) findViewById(ResourceUtil.getId(this, "forward"));
        forward_btn.setOnClickListener(forward);
        refresh_btn = (ImageButton) findViewById(ResourceUtil.getId(this, "refresh"));
        refresh_btn.setOnClickListener(refresh);
        openoutside = (ImageButton) findViewById(ResourceUtil.getId(this, "openout"));
        openoutside.setOnClickListener(openout);
        close_btn = (ImageButton) findViewById(ResourceUtil.getId(this, "return_app"));
        close_btn.setOnClickListener(closeweb);

        errorMsg = (TextView) findViewById(ResourceUtil.getId(this, "bterrormsg"));

        mTimer = new Timer();
        sdkDialog = new SDKDialog(this);
        // The WebView stays hidden behind the dialog until the chrome client sees progress 100 and
        // calls showWebPage.
        sdkDialog.showDialog("");
        webView.setVisibility(View.GONE);
        openWeb(getIntent());
    }

    private void showWebPage() {
        // Posted through runOnUiThread so the visibility change happens on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setVisibility(View.VISIBLE);
                errorMsg.setVisibility(View.GONE);
            }
        });
    }

    public void dismissLoading() {
        // The isShowing checks here and in showLoading let both be called repeatedly from several
        // callbacks without dismissing or showing twice.
        if (sdkDialog.isShowing()) {
            sdkDialog.dismiss();
        }
    }


    protected void showErrorPage() {
        webView.setVisibility(View.GONE);
        errorMsg.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        if (!sdkDialog.isShowing()){
            sdkDialog.showDialog("");
        }
    }

    class BtwebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            BtsdkLog.d("shouldOverrideUrlLoading url = " + url);
            Uri uri = Uri.parse(url);
            String scheme=uri.getScheme();
            // http and https links load in this same WebView with the error flag cleared; any
            // other scheme returns false and is left to the WebView's own handling.
            if (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http")){
                isWebError=false;
                view.loadUrl(url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
           BtsdkLog.d("onPageStarted  url = " + url);
            currentUrl = url;
            // Once an error is flagged, later page starts skip both the loading dialog and the
            // timeout timer, until refresh or a followed link clears the flag.
            if(isWebError){
                return;
            }
            showLoading();
            // Only one timer runs at a time, so page starts from redirects while it is pending
            // don't restart the 60 seconds; its message carries the URL of the start that armed
            // it.
            if(null == timerTask) {
                isWebError=false;
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = mhandler.obtainMessage(MSG_WEB_TIME_OUT);
                        message.obj = url;
                        mhandler.sendMessage(message);
                    }
                };
                mTimer.schedule(timerTask, WEB_TIME_OUT);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            BtsdkLog.d("onPageFinished url = " + url);
            // Success is not handled here; the page is shown only when the chrome client reports
            // progress 100.
            if (isWebError) {
                dismissLoading();
                showErrorPage();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(BtsdkLog.TAG,"onReceivedError failingUrl = " + failingUrl);
            Log.e(BtsdkLog.TAG,"onReceivedError errorCode = " + errorCode );
            dismissLoading();
            isWebError = true;
            showErrorPage();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            BtsdkLog.d("onLoadResource = " + view.getProgress());
        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            // Re-posts the form data every time without asking the user.
            resend.sendToTarget();
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }


    class BtwebchromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Example: a page reaching 100 after 5 seconds dismisses the dialog, shows the page
            // and cancels the 60-second task before it fires.
            if(newProgress==100) {
                dismissLoading();
                if (!isWebError) {
                    showWebPage();
                } else {
                    showErrorPage();
                }
                if (null != timerTask) {
                    timerTask.cancel();
                    timerTask = null;
                }
                BtsdkLog.d("isWebError = " + isWebError);
            }
            BtsdkLog.d("progress = " + newProgress);
        }
    }

    /**
     * Returns the Bundle stored under URL_DATA, creating an empty one and putting it into the
     * Intent when none is there, so callers have a bundle to add parameters to for openWeb.
     */
    public static Bundle getUrlBundle(Intent intent) {
        Bundle data=intent.getBundleExtra(URL_DATA);
        if(null==data){
            data=new Bundle();
            intent.putExtra(URL_DATA, data);
        }
        return data;
    }

    /**
     * Builds an explicit Intent for this activity with only the base URL; query parameters go
     * under URL_DATA.
     */
    public static Intent getUrlIntent(Context con,String web_url) {
        Intent intent=new Intent(con,BrowserActivity.class);
        intent.putExtra(OPEN_URL, web_url);
        return intent;
    }

    public void openWeb(Intent intent) {
        Bundle bundle = intent.getBundleExtra(URL_DATA);
        String url = intent.getStringExtra(OPEN_URL);
        StringBuilder sb = new StringBuilder();
        if (bundle != null) {
            if (bundle.size() > 0) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value == null) {
                        continue;
                    }
                    if (value instanceof String || value instanceof Integer || value instanceof Boolean
                            || value instanceof Long || value instanceof Float || value instanceof Double
                            || value instanceof Short
                            ) {
                        if (sb.length() > 0) {
                            sb.append("&");
                        }
                        sb.append(Uri.encode(key));
                        sb.append("=");
                        sb.append(Uri.encode("" + value));
                    }
                }
            }
        }

        if (sb.length() > 0) {
            BtsdkLog.d("postdata = ["+sb+"]");
            if (url.endsWith("?")) {
                url = url + sb;
            } else {
                url = url + "?" + sb;
            }
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Timer.cancel drops any task not yet run, and removeMessages drops a timeout already
        // queued, so no timeout touches the views after the activity is destroyed.
        mTimer.cancel();
        mhandler.removeMessages(MSG_WEB_TIME_OUT);
        super.onDestroy();
    }

    public Object getJsBtobject() {
        return null;
    }

    public String getJsobjectName(){
        return null;
    }
}
