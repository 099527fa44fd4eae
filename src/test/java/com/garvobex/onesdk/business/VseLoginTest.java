/*
 * Drives the demo activity's login against a local BackendServer under Robolectric and checks what
 * it leaves in the "bt_vse" preferences, on screen, in toasts and in the server's request log.
 * Each test gets a backend from freshSdk(), builds a new GameActvity and stops the backend
 * afterwards. loginAndAgree runs the first login up to the agreed policy. loginAgain logs out and
 * waits for the demo's automatic second login, so a test can compare request counts and dialogs
 * across logins. The failure tests cover a policy answer without rows, a saved identity the server
 * never issued, a stopped server and a reply that breaks off mid-body.
 */
package com.garvobex.onesdk.business;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.demo.GameActvity;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.onesdk.vse.dialog.VseMsgAndBtnDialog;
import com.garvobex.onesdk.vse.dialog.VseMsgDialog;
import com.garvobex.onesdk.vse.dialog.VseReadPolicyDialog;
import com.google.gson.JsonObject;
import com.jalsania.datasdk.loadingui.SDKDialog;
import com.jalsania.datasdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.freshSdk;
import static com.garvobex.onesdk.SdkTestSupport.settle;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The demo's login through VseBusiness: identity, session, read policy. */
@RunWith(RobolectricTestRunner.class)
public class VseLoginTest {
    private BackendServer backend;
    private GameActvity activity;

    @Before
    public void setUp() throws Exception {
        // The returned backend is what the tests query for accounts, request counts and last
        // request bodies, and what tearDown stops.
        backend = freshSdk();
        activity = Robolectric.buildActivity(GameActvity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The server-down test has already stopped the backend by this point, so stop() runs a
        // second time there.
        backend.stop();
    }

    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    private SharedPreferences vsePrefs() {
        return activity.getSharedPreferences("bt_vse", Context.MODE_PRIVATE);
    }

    private void loginAndAgree() throws Exception {
        SdkTestSupport.loginAndAgree(activity);
        // The flow ends asynchronously, so the saved policy version is the sign that it has
        // finished before any test asserts on prefs or counts.
        waitUntil(() -> vsePrefs().getString("latest_policy_ver", null) != null);
    }

    /** Logs out; the demo logs in again at once. */
    private void loginAgain() throws Exception {
        // The count is read before logging out because the demo's new login is asynchronous. The
        // wait then ends when exactly one more /user/login request has arrived.
        int logins = backend.requestCounts.get("/user/login");
        BtOneSDKManager.getInstance().sdkLogout();
        waitUntil(() -> backend.requestCounts.get("/user/login") == logins + 1);
        // Lets the main looper run the second login's callbacks, so a policy dialog, if any, is on
        // top before the caller checks.
        settle();
    }

    @Test
    public void firstLoginSavesTheNewIdentityAndTheAgreedPolicy() throws Exception {
        loginAndAgree();

        // A fresh backend holds only the account made by this first login, so the first value is
        // that account.
        BackendServer.Account account = backend.accounts.values().iterator().next();
        assertEquals(account.actid, vsePrefs().getString("actid", null));
        assertEquals(account.uuid, vsePrefs().getString("uuid", null));
        // The version is stored as the string "1" on the device, while the server records the
        // number 1 as read.
        assertEquals("1", vsePrefs().getString("latest_policy_ver", null));
        assertEquals(1, account.readPolicyVersion);
        assertTrue(showsText(content(), "创建角色进入游戏"));
        assertEquals("登录userid=" + account.bbsid, ShadowToast.getTextOfLatestToast());
        // The identity request's extArgs are checked to carry "US" in arg5 and "USD" in arg6.
        JsonObject extArgs = backend.lastRequests.get("/vector/getIdentity").getAsJsonObject("extArgs");
        assertEquals("US", extArgs.get("arg5").getAsString());
        assertEquals("USD", extArgs.get("arg6").getAsString());
    }

    @Test
    public void policyShowsAgainOnlyForANewerServerVersion() throws Exception {
        loginAndAgree();

        loginAgain();
        assertNull("same version: no dialog", topDialog());
        // getIdentity was called once in all, so the second login reused the actid and uuid saved
        // in the prefs.
        assertEquals("the saved identity is reused", 1, backend.requestCounts.get("/vector/getIdentity").intValue());

        // With no version in the server's answer, no dialog appears; a missing version is not
        // treated as newer.
        backend.setPolicyVersion(null);
        loginAgain();
        assertNull("no version from the server: no dialog", topDialog());

        // Version 2 is newer than the saved "1", so the read-policy dialog shows again.
        backend.setPolicyVersion(2);
        loginAgain();
        assertTrue(topDialog() instanceof VseReadPolicyDialog);
    }

    @Test
    public void policyAnswerWithoutRowsEndsTheWaitWithTheRestartAdvice() throws Exception {
        // Makes the backend answer the policy request without rows.
        backend.policyRows = false;

        click(content(), "登录游戏");
        waitUntil(() -> topDialog() instanceof VseMsgAndBtnDialog);
        TextView message = topDialog().findViewById(ResourceUtil.getId(activity, "vse_msg"));
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "vse_get_read_policy_fail_advice")), message.getText().toString());
        // Every dialog shown so far is checked, because the waiting SDKDialog stays in the shown
        // list after it closes; the check fails only if one is still showing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse("the waiting dialog is closed", shown instanceof SDKDialog && shown.isShowing());
        }
    }

    @Test
    public void unknownAccountShowsTheLoginErrorMessage() throws Exception {
        // Stores an identity the backend never issued, so login uses it instead of asking for a
        // new one and the server rejects it.
        vsePrefs().edit().putString("actid", "a0000000000000000000000000000000").putString("uuid", "not-issued").commit();

        click(content(), "登录游戏");
        waitUntil(() -> topDialog() instanceof VseMsgDialog);

        Dialog dialog = topDialog();
        TextView message = dialog.findViewById(ResourceUtil.getId(activity, "vse_msg"));
        assertEquals(activity.getString(ResourceUtil.getStringId(activity, "vse_login_err_msg")), message.getText().toString());
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // getOrDefault is needed because a path that was never requested has no entry; zero means
        // the policy was not fetched after the failed login.
        assertEquals(0, backend.requestCounts.getOrDefault("/abyss/get_read_policy", 0).intValue());
    }

    @Test
    public void loginFailsWithAToastWhenTheServerIsDown() throws Exception {
        backend.stop();

        click(content(), "登录游戏");
        waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        // The login button is still visible, so the screen did not move on after the failure.
        assertTrue(showsText(content(), "登录游戏"));
    }

    @Test
    public void loginFailsWithAToastWhenTheAnswerBreaksOff() throws Exception {
        // Port 0 picks a free port on the loopback address, with a backlog of one connection.
        try (ServerSocket dropping = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Points the SDK at this socket instead of the backend, so the login request lands
            // here.
            System.setProperty("onesdk.server", "http://127.0.0.1:" + dropping.getLocalPort());
            Thread answer = new Thread(() -> {
                try (Socket socket = dropping.accept()) {
                    // Reads the request once, up to 8192 bytes, so the reply is only sent after
                    // the client has written.
                    socket.getInputStream().read(new byte[8192]);
                    // The header promises a 100-byte body but only four bytes follow before the
                    // socket closes, so the client's read of the answer fails part-way.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"ac".getBytes("UTF-8"));
                } catch (IOException ignored) {
                }
            });
            answer.start();

            click(content(), "登录游戏");
            waitUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
            // Waits for the answering thread before the try block closes the server socket.
            answer.join();
        }
    }
}
