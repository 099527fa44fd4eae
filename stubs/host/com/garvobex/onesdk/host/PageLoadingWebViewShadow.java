package com.garvobex.onesdk.host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/**
 * Part of the phone stand-in (Robolectric host): Robolectric's WebView loads nothing and tells its
 * clients nothing. This one stands in for a page that loads (nothing is fetched): each load, back,
 * forward and reload runs the clients' page callbacks (started, progress to 100, finished) for the
 * page now shown, and a load adds a history entry as a WebView would. Named by PhoneSession.
 */
@Implements(WebView.class)
public class PageLoadingWebViewShadow extends ShadowWebView {

    @Override
    @Implementation
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        performSuccessfulPageLoadClientCallbacks();
        super.loadUrl(url, additionalHttpHeaders);
        pushEntryToHistory(url);
    }

    @Override
    @Implementation
    protected void goBack() {
        super.goBack();
        super.loadUrl(getUrl(), null);
    }

    @Override
    @Implementation
    protected void goForward() {
        super.goForward();
        super.loadUrl(getUrl(), null);
    }

    @Override
    @Implementation
    protected void reload() {
        super.reload();
        super.loadUrl(getUrl(), null);
    }
}
