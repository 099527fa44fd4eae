/*
 * Shows a web page inside the app, with a waiting dialog, a 60-second load timeout, and a way to
 * close the screen. The caller builds the launch Intent with getUrlIntent and can add query
 * parameters through getUrlBundle; openWeb merges these into the URL and loads it. The view
 * client, chrome client and timeout handler share the flags isWebError and timerTask and the
 * layout's visibility. A page that fails before it ever becomes visible shows a network-error
 * dialog and finishes the activity. When the page was opened as a promotion, closing it is
 * reported to VseBusiness once.
 */
package com.garvobex.onesdk.vse.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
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

import com.jalsania.datasdk.loadingui.SDKDialog;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.business.VseBusiness;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.vse.dialog.VseMsgDialog;
import com.garvobex.sdk.util.BtsdkLog;

import java.net.URLDecoder;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;

public class VseWebActivity extends Activity {
    private static final int WEB_TIME_OUT = 60 * 1000;
    private static final int MSG_WEB_TIME_OUT = 1;
    /**
     * Built on the looper of the thread that runs onCreate, so the timeout message posted from the
     * Timer thread is handled there.
     */
    private Handler mhandler;
    /**
     * Container of the page, kept INVISIBLE until a load reaches 100% without error; showErrorPage
     * closes the screen only while it is still not visible.
     */
    protected View Ly;
    protected View close;
    VseMsgDialog dialog;
    public static final String URL_DATA = "url_data";
    public static final String OPEN_URL = "web_url";//Web链接
    public static final String PROMOTION_FLAG = "promotion_flag";//是否为推广网页
    protected String currentUrl;//当前Url
    protected WebView webView;
    private SDKDialog sdkDialog;//网页加载的等待框
    private boolean isPromotionWeb;
    /**
     * Set by a load error or the timeout and cleared when a new http(s) navigation starts; while
     * set, onPageStarted shows no loader and starts no timer.
     */
    private boolean isWebError;
    /**
     * Pending timeout for the current load chain; non-null means a deadline is already running, so
     * later page starts in the same chain do not add another.
     */
    private TimerTask timerTask;
    private Timer mTimer;
    private VseBusiness business;
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        business = (VseBusiness) BtOneSDKManager.getInstance().getSdkReuqest();
        mhandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_WEB_TIME_OUT) {
                    // The URL that was starting when the 60-second timer was armed.
                    String timeoutUrl = (String) msg.obj;
                    webView.stopLoading();//取消加载
                    Log.e(BtsdkLog.TAG, "timeoutUrl = " + timeoutUrl);
                    showErrorPage();
                    isWebError = true;
                    // Clearing the task lets the next page start arm a fresh deadline.
                    timerTask = null;
                }
            }
        };
        setContentView(ResourceUtil.getLayoutId(this, "vse_webview_layout"));
        webView = findViewById(ResourceUtil.getId(this, "webview"));
        Ly = findViewById(ResourceUtil.getId(this, "ly"));
        close = findViewById(ResourceUtil.getId(this, "vse_close_ly"));
        View btn = findViewById(ResourceUtil.getId(this, "vse_close_btn"));
        close.setVisibility(View.VISIBLE);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        String appCachePath = getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setDatabasePath(appCachePath);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setAllowContentAccess(true);
        }
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebChromeClient(new BtwebchromeClient());
        webView.setWebViewClient(new BtwebViewClient());
        webView.getSettings().setBlockNetworkImage(false);
        mTimer = new Timer();
        sdkDialog = new SDKDialog(this);//等待框
        sdkDialog.showDialog("");
        // The page stays hidden behind the waiting dialog until onProgressChanged reports 100
        // without an error.
        Ly.setVisibility(View.INVISIBLE);
        close.setOnClickListener(closeweb);
        btn.setOnClickListener(closeweb);
        openWeb(getIntent());//打开网页的方法
    }

    //自定义一个WebClient类，需要继承WebClient
    class BtwebViewClient extends WebViewClient {
        @Override//跳转方法，拦截跳转  true截获，执行自己的网页跳转
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            BtsdkLog.d("shouldOverrideUrlLoading url = " + url);
            // Links whose scheme is not http or https, and store redirects carried in an
            // "rurl=market" parameter, are handed to other apps; everything else loads in this
            // WebView.
            if (!(url.startsWith("http:") || url.startsWith("https:")) || url.contains("rurl=market")) {//判断网页是否跳转到第三方应用
                try {
                    if (url.contains("rurl=market")) {
                        url = URLDecoder.decode(url.substring(url.indexOf("rurl=") + "rurl=".length()));
                        onBackPressed();
                    }
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    //如果用户手机没有安装可以处理该链接的应用，系统会弹出选择框
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            BtsdkLog.d(e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        // With no activity resolved for the link, a chooser titled from the
                        // "vse_choose_browse" string is started; failures land in the outer catch.
                        startActivity(Intent.createChooser(intent, getString(ResourceUtil.getStringId(VseWebActivity.this, "vse_choose_browse"))));
                    }
                } catch (Exception e) {
                    BtsdkLog.d(e.getMessage());
                    e.printStackTrace();
                }
            } else {
                isWebError = false;
                view.loadUrl(url);
            }
            // Returning true in every case keeps the WebView from loading the URL itself, since
            // http(s) links were already loaded by hand above.
            return true;

        }
        @Override//开始加载网页时调用
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            BtsdkLog.d("onPageStarted  url = " + url);
            // Recorded before the error check, so it always names the latest page start, even
            // after a failure.
            currentUrl = url;
            if (isWebError) {
                return;
            }
            showLoading();
            // One deadline covers the whole redirect chain: WEB_TIME_OUT counts from the first
            // page start without a pending task, not from each redirect.
            if (timerTask == null) {
                isWebError = false;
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
        @Override//结束加载网页调用
        public void onPageFinished(WebView view, String url) {
            BtsdkLog.d("onPageFinished url = " + url);
            // A page that finishes after an error or timeout closes the loader and routes to the
            // error handling instead of being shown.
            if (isWebError) {
                dismissLoading();
                showErrorPage();
            }
        }
        @Override
        public void onReceivedError(WebView view, int code, String msg, String url) {
            super.onReceivedError(view, code, msg, url);
            Log.e(BtsdkLog.TAG, "onReceivedError: code=" + code + ", msg=" + msg + ", url=" + url);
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
            // Form resubmission is always confirmed, so reloading or going back to a POST result
            // resends it without asking the user.
            resend.sendToTarget();
        }
        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }
    }
    //自定义WebChromeClient，处理加载进度
    class BtwebchromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only full progress ends a load: the loader closes, the page or the error handling is
            // shown depending on isWebError, and the pending timeout is cancelled.
            if (newProgress == 100) {
                dismissLoading();
                if (!isWebError) {
                    showWebPage();
                } else {
                    showErrorPage();
                }
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                BtsdkLog.d("isWebError = " + isWebError);
            }
            BtsdkLog.d("progress = " + newProgress);
        }
    }

    View.OnClickListener openout = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(currentUrl));
            startActivity(intent);
        }
    };
    View.OnClickListener closeweb = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            doPromotionWebClose();
            finish();
        }
    };
    /**
     * Clearing the flag before reporting makes the close, back key and error dialog paths together
     * report at most one promotionWebClose per screen.
     */
    private void doPromotionWebClose() {
        if (isPromotionWeb) {
            isPromotionWeb = false;//只上报一次关闭
            business.promotionWebClose();
        }
    }

    private void showWebPage() {
        Ly.setVisibility(View.VISIBLE);
    }

    public void dismissLoading() {
        if (sdkDialog.isShowing()) {
            sdkDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history; only with no history left is a promotion close
        // reported and the activity closed.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            doPromotionWebClose();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void showErrorPage() {
        // Posted to the UI thread because the error path can start from a WebView callback or the
        // timeout handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built once, on the activity ContextUtil reports as current, and
                // reused; its dismissal also reports the promotion close, which the flag keeps to
                // one report.
                if (dialog == null) {
                    dialog = new VseMsgDialog(ContextUtil.getCurrentActivity());
                    int stringId = ResourceUtil.getStringId(VseWebActivity.this, "vse_net_err");
                    dialog.setMsgView(getString(stringId));
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            doPromotionWebClose();
                        }
                    });
                }
                // If the page has already been shown, a later error changes nothing; otherwise the
                // error dialog is shown and the screen is closed through the same path as the
                // close button.
                if (Ly.getVisibility() != View.VISIBLE) {
                    if (!dialog.isShowing()) {
                        dialog.show();//网络不可用，请检查网络
                    }
                    closeweb.onClick(null);
                }
            }
        });
    }

    public String getJsobjectName() {
        return null;
    }

    public Object getJsBtobject() {
        return null;
    }
    @Override
    protected void onDestroy() {
        // Cancelling the Timer and removing queued timeout messages keeps the handler from
        // touching the WebView after destroy.
        mTimer.cancel();
        mhandler.removeMessages(MSG_WEB_TIME_OUT);
        dismissLoading();
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    public void showLoading() {
        if (!sdkDialog.isShowing()) {
            sdkDialog.showDialog("");//菊花 加载网页
        }
    }

    /**
     * Returns the URL_DATA bundle already on the Intent, or attaches a new empty one, so callers
     * can put values there that openWeb later adds as query parameters.
     */
    public static Bundle getUrlBundle(Intent intent) {
        Bundle bundle = intent.getBundleExtra(URL_DATA);
        if (bundle == null) {
            bundle = new Bundle();
            intent.putExtra(URL_DATA, bundle);
        }
        return bundle;
    }

    /**
     * Only the URL and the promotion flag are set here; query parameters go in separately through
     * getUrlBundle.
     */
    public static Intent getUrlIntent(Context context, String url, boolean isPromotionWeb) {
        Intent intent = new Intent(context, VseWebActivity.class);
        intent.putExtra(OPEN_URL, url);
        intent.putExtra(PROMOTION_FLAG, isPromotionWeb);
        return intent;
    }

    public void openWeb(Intent intent) {
        isPromotionWeb = intent.getBooleanExtra(PROMOTION_FLAG, false);
        Bundle bundle = intent.getBundleExtra(URL_DATA);
        // Requires OPEN_URL to hold an http or https URL that OkHttp's HttpUrl can parse.
        HttpUrl httpUrl = HttpUrl.parse(intent.getStringExtra(OPEN_URL));
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (bundle != null && bundle.size() > 0) {
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                Object value = bundle.get(key);
                if (value == null)
                    continue;
                if (value instanceof String || value instanceof Integer || value instanceof Boolean ||
                        value instanceof Long || value instanceof Float || value instanceof Double ||
                        value instanceof Short) {
                    urlBuilder.addQueryParameter(key, value + "");
                }
            }
        }
        String url = urlBuilder.toString();
        Log.d(BtsdkLog.TAG, "webview_url = " + url);
        webView.loadUrl(url);
    }
}
