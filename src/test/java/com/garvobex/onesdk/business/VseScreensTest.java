/*
 * After logging in with the demo, opens the SDK's balance dialog, information menu, promotion page
 * and browser activity, checking what each shows or which Intent it starts. Started activities are
 * read one at a time from the application's shadow, and each VseWebActivity intent is checked for
 * the query bundle the SDK adds before its page URL is returned. The balance test stops the
 * backend to reach the network-error text. The promotion and browser tests build the started
 * activity from its intent and drive its buttons, WebView client and timer. The class runs with
 * the PageLoadingWebViewShadow shadow.
 */
package com.garvobex.onesdk.business;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.garvobex.onesdk.demo.GameActvity;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.activity.BrowserActivity;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.onesdk.host.MetaData;
import com.garvobex.onesdk.host.PageLoadingWebViewShadow;
import com.garvobex.onesdk.vse.dialog.VseBalanceDialog;
import com.garvobex.onesdk.vse.dialog.VseProtectedInformationDialog;
import com.garvobex.onesdk.vse.web.VseWebActivity;
import com.jalsania.datasdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import static com.garvobex.onesdk.SdkTestSupport.loginAndAgree;
import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.field;
import static com.garvobex.onesdk.SdkTestSupport.freshSdk;
import static com.garvobex.onesdk.SdkTestSupport.settle;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The balance dialog, the information menu and the web pages a game opens after login. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebViewShadow.class)
public class VseScreensTest {
    private BackendServer backend;
    private GameActvity activity;
    private BackendServer.Account account;

    @Before
    public void setUp() throws Exception {
        backend = freshSdk();
        activity = Robolectric.buildActivity(GameActvity.class).setup().get();
        loginAndAgree(activity);
        // A fresh backend holds only the account made by this login.
        account = backend.accounts.values().iterator().next();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Intent nextStarted() {
        // Each call takes the oldest started intent not yet read and returns null when there is
        // none, so calls must follow the order of the clicks.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(ResourceUtil.getId(activity, "webview"));
    }

    /** The URL a started VseWebActivity shows, checking the query the SDK adds. */
    private String vseWebUrl(Intent intent) {
        assertEquals(VseWebActivity.class.getName(), intent.getComponent().getClassName());
        // The query comes in the URL_DATA bundle, separate from the page URL in OPEN_URL.
        Bundle query = intent.getBundleExtra(VseWebActivity.URL_DATA);
        assertEquals(account.actid, query.getString("ActID"));
        assertEquals(account.bbsid, query.getString("BBSID"));
        assertEquals("Android", query.getString("OS"));
        // Only the presence of these three keys is checked, since their values depend on the
        // device and app.
        assertTrue(query.containsKey("APPver") && query.containsKey("OSver") && query.containsKey("AAID"));
        return intent.getStringExtra(VseWebActivity.OPEN_URL);
    }

    @Test
    public void balanceDialogShowsTheWalletOrTheNetworkError() throws Exception {
        // The balances are set on the server account before the dialog asks for them.
        account.payedBalance = 120;
        account.freeBalance = 30;
        BtOneSDKManager.getInstance().showWalletBalance();
        assertTrue(topDialog() instanceof VseBalanceDialog);
        // The dialog appears at once but fills its text only after the answer arrives, hence the
        // wait.
        waitUntil(() -> showsText(topDialog().getWindow().getDecorView(), "Paid balance: 120"));
        assertTrue(showsText(topDialog().getWindow().getDecorView(), "Free balance: 30"));
        topDialog().cancel();

        backend.stop();
        // showUI(4) opens the same balance dialog as showWalletBalance.
        BtOneSDKManager.getInstance().showUI(4);
        settle();
        assertTrue(topDialog() instanceof VseBalanceDialog);
        waitUntil(() -> showsText(topDialog().getWindow().getDecorView(), "Network error. Please check your connection and try again."));
        // With the server stopped the error text replaces the balances, and no old value stays on
        // screen.
        assertFalse(showsText(topDialog().getWindow().getDecorView(), "Free balance: 30"));
    }

    @Test
    public void informationMenuOpensEachPageAndCloses() throws Exception {
        // showUI(5) opens the information menu dialog.
        BtOneSDKManager.getInstance().showUI(5);
        settle();
        assertTrue(topDialog() instanceof VseProtectedInformationDialog);
        View menu = topDialog().getWindow().getDecorView();
        List<String> opened = new ArrayList<>();
        for (String button : new String[]{"Notice", "Twitter", "Help", "FAQ", "Rules", "Legal", "Privacy", "Permissions", "Game data"}) {
            click(menu, button);
            Intent intent = nextStarted();
            // Pages with ACTION_VIEW go to an outside app by their data URI; the others open
            // VseWebActivity, whose query is checked as well.
            opened.add(Intent.ACTION_VIEW.equals(intent.getAction()) ? "view " + intent.getDataString() : "web " + vseWebUrl(intent));
        }
        assertEquals(List.of("view https://www.game-portal.example/",
                "view https://twitter.com/example_official",
                "web https://www.game-portal.example/support/help/",
                "web https://www.game-portal.example/support/faq/?app",
                "web https://www.game-portal.example/support/rule_app.html",
                "web https://www.game-portal.example/support/tokusyo/index_app.html",
                "view https://www.publisher.example/privacy/",
                "web https://www.game-portal.example/support/privacy_detail_app.html",
                "view https://support.publisher.example/support/gamedata/detail.php?gamecode=sample"), opened);
        // Close dismisses the menu.
        click(menu, "Close");
        assertNull(topDialog());

        // showUI(6) opens a single event page in VseWebActivity.
        BtOneSDKManager.getInstance().showUI(6);
        settle();
        assertEquals("https://www.game-portal.example/topics/event/detail.php?id=151&app", vseWebUrl(nextStarted()));
    }

    @Test
    public void promotionPageCallsActionCloseOnCloseAndBack() throws Exception {
        // A one-element array lets the lambda count the close callbacks.
        int[] closes = {0};
        BtOneSDKManager.getInstance().showPromotionWeb(() -> closes[0]++);
        Intent intent = nextStarted();
        // Under the default configuration the promotion URL carries port 8444; after debugconfig=3
        // it has none.
        assertEquals("https://www.game-portal.example:8444/topics/?app", vseWebUrl(intent));
        ActivityController<VseWebActivity> pageController = Robolectric.buildActivity(VseWebActivity.class, intent).setup();
        VseWebActivity page = pageController.get();
        settle();
        // The page loads its URL with the query appended after "&", since the URL already has a
        // query part.
        assertTrue(webView(page).getUrl().startsWith("https://www.game-portal.example:8444/topics/?app&"));
        // Close calls the callback once and finishes the page.
        click(page.findViewById(android.R.id.content), "Close");
        assertEquals(1, closes[0]);
        assertTrue(page.isFinishing());

        MetaData.apply(activity, "debugconfig=3");
        BtOneSDKManager.getInstance().showPromotionWeb(() -> closes[0]++);
        intent = nextStarted();
        assertEquals("https://www.game-portal.example/topics/?app", vseWebUrl(intent));
        // Back on the second page calls the callback too, bringing the count to 2.
        Robolectric.buildActivity(VseWebActivity.class, intent).setup().get().onBackPressed();
        assertEquals(2, closes[0]);

        // A null callback starts no page.
        BtOneSDKManager.getInstance().showPromotionWeb(null);
        assertNull(nextStarted());
        // After destroy the page's timer is cancelled, so scheduling on it throws
        // IllegalStateException.
        Timer timeout = (Timer) field(page, "mTimer");
        pageController.destroy();
        assertThrows("the load timeout ends with the page", IllegalStateException.class,
                () -> timeout.schedule(new TimerTask() { public void run() {} }, 1));
    }

    @Test
    public void browserShowsTheUrlWithTheBundleAndItsButtonsWork() throws Exception {
        Intent intent = BrowserActivity.getUrlIntent(activity, "https://help.example/support/datasync/");
        // Strings in the bundle are URL-encoded into the query: "a 1&b=2" becomes "a%201%26b%3D2",
        // while the nested Bundle is left out.
        BrowserActivity.getUrlBundle(intent).putString("ActID", "a 1&b=2");
        BrowserActivity.getUrlBundle(intent).putBundle("nested", new Bundle());
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        settle();
        WebView web = webView(browser);
        assertEquals("https://help.example/support/datasync/?ActID=a%201%26b%3D2", web.getUrl());
        // Loading a second page through the client gives the back and forward buttons a history to
        // move through.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "https://help.example/next");
        settle();

        View bar = browser.findViewById(android.R.id.content);
        bar.findViewById(ResourceUtil.getId(browser, "left_back")).performClick();
        assertEquals("https://help.example/support/datasync/?ActID=a%201%26b%3D2", web.getUrl());
        bar.findViewById(ResourceUtil.getId(browser, "forward")).performClick();
        assertEquals("https://help.example/next", web.getUrl());
        // A load error hides the WebView until the next refresh.
        web.getWebViewClient().onReceivedError(web, -2, "offline", web.getUrl());
        assertEquals(View.GONE, web.getVisibility());
        bar.findViewById(ResourceUtil.getId(browser, "refresh")).performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        settle();
        assertEquals("the page shows again after a refresh", View.VISIBLE, web.getVisibility());
        // Open-out starts a view Intent with the page now shown.
        bar.findViewById(ResourceUtil.getId(browser, "openout")).performClick();
        assertEquals("https://help.example/next", nextStarted().getDataString());
        // Return-to-app finishes the browser.
        bar.findViewById(ResourceUtil.getId(browser, "return_app")).performClick();
        assertTrue(browser.isFinishing());
    }
}
