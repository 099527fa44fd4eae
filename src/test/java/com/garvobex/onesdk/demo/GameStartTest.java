/*
 * Builds GameActvity on a fresh backend and checks that startup creates the channel named in the
 * manifest, VseBusiness here. It also checks that the init success text and the login button
 * appear, with no toast raised.
 */
package com.garvobex.onesdk.demo;

import android.view.View;

import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.business.VseBusiness;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.host.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Each test gets its own SDK and backend from freshSdk, and tearDown stops that backend.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = SdkTestSupport.freshSdk();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void startCreatesTheManifestChannelAndShowsTheLoginPage() {
        GameActvity activity = Robolectric.buildActivity(GameActvity.class).setup().get();

        assertTrue(BtOneSDKManager.getInstance().getSdkReuqest() instanceof VseBusiness);
        View content = activity.findViewById(android.R.id.content);
        assertTrue(SdkTestSupport.showsText(content, "init SDK success"));
        assertTrue(SdkTestSupport.showsText(content, "登录游戏"));
        // No toast at all may be shown after startup, so an init failure shows up here even if the
        // texts above appeared.
        assertNull("init failure toast", ShadowToast.getLatestToast());
    }
}
