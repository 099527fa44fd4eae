/*
 * Covers the manager calls outside login and pay on the default channel. Each test starts from a
 * fresh backend and a GameActvity that is set up through an ActivityController. The permission
 * test answers the system request by returning a result to the activity. The small-calls test
 * reads the running type, dev JSON, user center flag and user id, then follows the role from
 * beforeGameStop into an order and clicks through the network alert. The lifecycle test swaps
 * Adjust's default instance by reflection to record pause and resume.
 */
package com.garvobex.onesdk.frame;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustInstance;
import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.demo.GameActvity;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.permission.AbsPermissionChecker;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.onesdk.host.MetaData;
import com.jalsania.datasdk.util.ContextUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.garvobex.onesdk.SdkTestSupport.loginAndAgree;
import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SDK calls a game makes on BtOneSDKManager besides login and pay (VSE channel). */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    private BackendServer backend;
    /**
     * Kept so lifecycleReachesAdjust can step the same activity through pause and resume after
     * setup.
     */
    private ActivityController<GameActvity> controller;
    private GameActvity activity;

    @Before
    public void setUp() throws Exception {
        backend = SdkTestSupport.freshSdk();
        controller = Robolectric.buildActivity(GameActvity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void permissionIsAskedOfTheActivityAndAnsweredFromItsResult() {
        List<Boolean> answers = new ArrayList<>();
        AbsPermissionChecker checker = new AbsPermissionChecker(Manifest.permission.CAMERA) {
            @Override
            public void checkCall(boolean has) {
                answers.add(has);
            }
        };
        // With CAMERA not granted, check returns false and starts a permission request; checkCall
        // runs only once that request's result is handed back.
        assertFalse(checker.check(activity));
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue("not answered before the user did", answers.isEmpty());
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals(List.of(false), answers);

        // The second check requests again and the GRANTED answer adds true; after the application
        // is granted CAMERA, the third check returns true and adds another true, giving false,
        // true, true.
        checker.check(activity);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(checker.check(activity));
        assertEquals(List.of(false, true, true), answers);
    }

    /** The system's permission dialog answers as the activity result of its request. */
    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The answer lists the requested permission names and one result per name, here a single
        // result.
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // The request was queued as a started activity, so returning that intent with RESULT_OK
        // and the answer delivers the result to the activity as the system dialog would.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, answer);
    }

    @Test
    public void smallCallsOfTheManager() throws Exception {
        BtOneSDKManager<?> manager = BtOneSDKManager.getInstance();
        // With no debugconfig entry the running type is 3; after debugconfig=2 is applied through
        // MetaData, the next read returns 2.
        assertEquals("no debugconfig", 3, manager.getRunningType());
        MetaData.apply(RuntimeEnvironment.getApplication(), "debugconfig=2");
        assertEquals(2, manager.getRunningType());
        assertTrue(manager.getDevJson().contains("\"packageName\":\"jp.co.ralbevel.android.abyss\""));
        assertFalse(manager.isShowUserCenterButton());
        assertNull(manager.getCurrentUserId());

        View content = activity.findViewById(android.R.id.content);
        loginAndAgree(activity);
        // Expected id is the bbsid of the backend account whose uuid the login sent as
        // extArgs.arg1.
        assertEquals(backend.accountOfUuid(backend.lastRequests.get("/user/login").getAsJsonObject("extArgs").get("arg1").getAsString()).bbsid,
                manager.getCurrentUserId());

        GameRoleInfo role = new GameRoleInfo();
        role.setRoleName("Gunner");
        // The role given to beforeGameStop is carried into the next order: the backend records
        // roleName "Gunner".
        manager.beforeGameStop(role);
        manager.sdkPay(new SDKPaymentInfo());
        waitUntil(() -> backend.orders.size() == 1);
        assertEquals("Gunner", backend.orders.values().iterator().next().get("roleName").getAsString());

        // With ContextUtil initialised on the application, the alert must still attach to the
        // activity in front rather than to the application.
        ContextUtil.init(RuntimeEnvironment.getApplication()); // a game that starts the SDK with its application
        BtOneSDKManager.showNetSettingAlert();
        // A dialog's context wraps the activity it is shown on, so the wrapped base context is
        // compared with the activity.
        assertSame("shown on the activity in front", activity, ((ContextWrapper) topDialog().getContext()).getBaseContext());
        assertTrue(showsText(topDialog().getWindow().getDecorView(), "网络未连接,请设置网络"));
        click(topDialog().getWindow().getDecorView(), "设置");
        // The alert's settings button starts the system settings screen.
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void lifecycleReachesAdjust() throws Exception {
        List<String> calls = new ArrayList<>();
        // defaultInstance is static, so set(null, ...) replaces it for every Adjust call that
        // follows; only the two overridden callbacks are recorded.
        Field instance = Adjust.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, new AdjustInstance() {
            @Override
            public void onResume() {
                calls.add("resume");
            }

            @Override
            public void onPause() {
                calls.add("pause");
            }
        });
        // Pausing then resuming the activity must reach Adjust in that order.
        controller.pause().resume();
        assertEquals(List.of("pause", "resume"), calls);
    }
}
