/*
 * Switches the manifest's channel entry to JalsaniaSdkRequest before each test, so the manager
 * builds that channel and routes the game's calls through BtsdkManager. The first test works the
 * demo game's buttons: login, user center, forum, pay, logout and exit. It checks the session sent
 * to the backend against the user held by BtsdkManager. The second test drives the manager
 * directly from a plain Activity and delivers WeChat pay results through WXPayEntryActivity,
 * checking each code the game's pay listener receives. BtsdkManager's private state is read by
 * reflection through field.
 */
package com.garvobex.onesdk.jalsania;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garvobex.common.BtUserInfo;
import com.garvobex.common.BtsdkManager;
import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.demo.GameActvity;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.LoginReusltInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.onesdk.host.MetaData;
import com.garvobex.onesdk.jalsania.request.JalsaniaSdkRequest;
import com.google.gson.JsonObject;
import com.jalsania.pjy.jszb.bt.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.field;
import static com.garvobex.onesdk.SdkTestSupport.findByText;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The platform-SDK channel (manifest switched to JalsaniaSdkRequest) and its WeChat pay result. */
@RunWith(RobolectricTestRunner.class)
public class JalsaniaChannelTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = SdkTestSupport.freshSdk();
        // Applied after freshSdk and before any activity is built, so the channel class name is in
        // place when the SDK starts.
        MetaData.apply(RuntimeEnvironment.getApplication(),
                "onesdk_channel_Business=com.garvobex.onesdk.jalsania.request.JalsaniaSdkRequest");
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void gameMenuGoesThroughThePlatformSdk() throws Exception {
        GameActvity activity = Robolectric.buildActivity(GameActvity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        assertTrue(BtOneSDKManager.getInstance().getSdkReuqest() instanceof JalsaniaSdkRequest);

        click(content, "登录游戏");
        waitUntil(() -> showsText(content, "创建角色进入游戏"));
        // The logged-in user is read from BtsdkManager's private field; the login request and the
        // current user id are checked against it.
        BtUserInfo user = (BtUserInfo) field(BtsdkManager.getInstance(activity), "user");
        JsonObject session = backend.lastRequests.get("/user/login");
        assertEquals(user.jalsaniaId, session.get("userId").getAsString());
        assertEquals(user.getToken(), session.get("token").getAsString());
        // The login's extArgs.arg1 carries "1001" on this channel.
        assertEquals("1001", session.getAsJsonObject("extArgs").get("arg1").getAsString());
        assertEquals(user.jalsaniaId, BtOneSDKManager.getInstance().getCurrentUserId());

        SdkTestSupport.field(content, "rolename").setText("Arsenal");
        SdkTestSupport.field(content, "roleid").setText("7");
        SdkTestSupport.field(content, "servername").setText("EPL");
        SdkTestSupport.field(content, "serverid").setText("1");
        click(content, "创建角色进入游戏");
        click(content, "UserCenter");
        assertEquals("User center: " + user.jalsaniaId, ShadowToast.getTextOfLatestToast());
        click(content, "论坛入口");
        assertEquals("Forum", ShadowToast.getTextOfLatestToast());
        ((EditText) findByText(content, "1")).setText("6");
        click(content, "确定支付");
        // The pay toast appears asynchronously, so the test polls for its exact text.
        waitUntil(() -> "WeChat pay 600: 黄金右脚 for Arsenal (EPL)".equals(ShadowToast.getTextOfLatestToast()));

        click(content, "注销");
        // Logout leads to a second login request, after which the page shows the existing-role
        // button again.
        waitUntil(() -> backend.requestCounts.get("/user/login") == 2 && showsText(content, "使用已有角色进入游戏"));
        click(content, "使用已有角色进入游戏");
        click(content, "退出");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatPayResultReachesTheGamesPayListener() throws Exception {
        List<Integer> pays = new ArrayList<>();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity hosts the SDK here, so each manager call is made directly and only onPay
        // records anything.
        BtOneSDKManager.getInstance().sdkInit(game, new OnSDKListener() {
            public void onInit(int code) { }
            public void onLogin(LoginReusltInfo info, int code) { }
            public void onLogout(int code) { }
            public void onExit(int code) { }
            public void onPay(int code) {
                pays.add(code);
            }
        });
        BtOneSDKManager.getInstance().sdkLogin();
        // Login finishes asynchronously; a non-null current user id marks it done.
        waitUntil(() -> BtOneSDKManager.getInstance().getCurrentUserId() != null);
        GameRoleInfo role = new GameRoleInfo();
        role.setRoleName("阿仙奴");
        role.setServerName("英超");
        BtOneSDKManager.getInstance().enterGame(role);

        // Each pair is the WeChat errCode delivered and the code expected at onPay: 0 gives 0, -1
        // gives -36, -2 gives -35 and -5 gives -36.
        int[][] results = {{0, 0}, {-1, -36}, {-2, -35}, {-5, -36}};
        for (int[] result : results) {
            // Each round first waits for BtsdkManager's pending pay listener, so the WeChat result
            // has a listener to reach.
            payAndWaitForPlatform(game);
            assertTrue(wxResult(5, result[0]).isFinishing());
            assertEquals(Integer.valueOf(result[1]), pays.get(pays.size() - 1));
        }
        payAndWaitForPlatform(game);
        // A response of type 1 is not handled as a pay result: the activity stays open and onPay
        // gets no fifth code.
        assertFalse("another response type leaves it open", wxResult(1, 0).isFinishing());
        assertEquals(4, pays.size());

        // With the backend's orderExtData turned off, the next pay ends with -34 at onPay.
        backend.orderExtData = false;
        BtOneSDKManager.getInstance().sdkPay(new SDKPaymentInfo());
        waitUntil(() -> pays.size() == 5);
        assertEquals(Integer.valueOf(-34), pays.get(4));
    }

    private void payAndWaitForPlatform(Activity game) throws Exception {
        SDKPaymentInfo info = new SDKPaymentInfo();
        info.setMoney(6);
        BtOneSDKManager.getInstance().sdkPay(info);
        // The polled condition cannot throw a checked exception, so the reflective read's
        // exception is rethrown unchecked.
        waitUntil(() -> {
            try {
                return field(BtsdkManager.getInstance(game), "pendingPayListener") != null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Launches WXPayEntryActivity with the response type and error code as extras; the activity is
     * returned so the caller can check whether it finished.
     */
    private static WXPayEntryActivity wxResult(int type, int errCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class)
                .putExtra("wx_resp_type", type).putExtra("wx_resp_errcode", errCode);
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }
}
