/*
 * Drives the debug start screen in Robolectric against a fresh backend from SdkTestSupport, which
 * tearDown stops after each test. The test unchecks the log box, then clicks each environment
 * button in turn. After each click it checks the running type reported by the imported DebugUtils
 * and that a GameActvity start was queued. The last queued intent is then launched to show the
 * game's login page.
 */
package com.garvobex.onesdk.demo;

import android.content.Intent;
import android.view.View;

import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.sdk.util.DebugUtils;
import com.jalsania.datasdk.util.RunningType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The debug start: pick the server environment and the log flag, then the game opens. */
@RunWith(RobolectricTestRunner.class)
public class DebugConditionTest {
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
    public void buttonsSetTheRunningTypeAndOpenTheGame() {
        DebugConditionActivity activity = Robolectric.buildActivity(DebugConditionActivity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        // Two classes named DebugUtils are used: the log flag is read from this fully qualified
        // one, while the imported one reports the running type checked in the loop.
        com.jalsania.datasdk.util.DebugUtils log = com.jalsania.datasdk.util.DebugUtils.getInstance();
        assertTrue("log box starts checked", log.isLogFlag());
        click(content, "showLog");
        assertFalse(log.isLogFlag());

        String[] buttons = {"Test", "Release", "Official", "ShareTest"};
        // Buttons and expected types pair by index, so both arrays must keep the same order and
        // length; "Official" and "ShareTest" both expect RunningType.Official.
        RunningType[] types = {RunningType.Test, RunningType.Released, RunningType.Official, RunningType.Official};
        Intent game = null;
        for (int i = 0; i < buttons.length; i++) {
            click(content, buttons[i]);
            assertEquals(buttons[i], types[i], DebugUtils.getInstance().getDebug());
            // getNextStartedActivity takes the queued start off the queue, so each click is
            // checked against its own intent; only the one from "ShareTest" is left in game for
            // the launch below.
            game = shadowOf(activity).getNextStartedActivity();
            assertEquals(buttons[i], GameActvity.class.getName(), game.getComponent().getClassName());
        }

        GameActvity gameActivity = Robolectric.buildActivity(GameActvity.class, game).setup().get();
        assertTrue(showsText(gameActivity.findViewById(android.R.id.content), "登录游戏"));
        assertEquals("the channel sets its own environment", RunningType.YangCaoServer, DebugUtils.getInstance().getDebug());
    }
}
