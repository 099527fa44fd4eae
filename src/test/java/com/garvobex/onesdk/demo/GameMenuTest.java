/*
 * Each test builds GameActvity on a fresh backend and logs in through loginAndAgree before working
 * the role page and the game menu. Buttons and fields are found by their text or name through
 * SdkTestSupport helpers. Every test except the create-role one enters with the existing role
 * first, because the menu buttons (level up, pay, logout, exit) are checked only after a role is
 * in. Results are read from the view text, Robolectric's latest toast, the backend's recorded
 * orders and request counts, or Adjust events recorded through SdkTestSupport.
 */
package com.garvobex.onesdk.demo;

import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.AdjustEvent;
import com.garvobex.onesdk.SdkTestSupport;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.host.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.garvobex.onesdk.SdkTestSupport.loginAndAgree;
import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.field;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The demo game's role page and game menu after a login. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
    /**
     * Exact text the page shows after entering with the existing role; it is matched as shown
     * text, so any change in the role's field order or spacing breaks existingRoleEntersTheGame.
     */
    private static final String EXISTING_ROLE =
            "GameRoleInfo{roleName='阿仙奴', roleId='3001', serverName='英超', serverId='1', roleLevel=4, vipLevel=5}";

    private BackendServer backend;
    private GameActvity activity;

    @Before
    public void setUp() throws Exception {
        backend = SdkTestSupport.freshSdk();
        activity = Robolectric.buildActivity(GameActvity.class).setup().get();
        loginAndAgree(activity);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Root content view passed to the click, field and text-search helpers on each step.
     */
    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void createRoleNeedsAllFourFieldsThenEntersTheGame() {
        field(content(), "rolename").setText("Arsenal");
        field(content(), "roleid").setText("7");
        field(content(), "servername").setText("EPL");
        // With serverid still empty the click only shows a toast, and the page stays on the role
        // form.
        click(content(), "创建角色进入游戏");
        assertEquals("Roleinfo can‘t be null", ShadowToast.getTextOfLatestToast());
        assertTrue(showsText(content(), "创建角色进入游戏"));

        field(content(), "serverid").setText("1");
        click(content(), "创建角色进入游戏");
        assertTrue(showsText(content(),
                "GameRoleInfo{roleName='Arsenal', roleId='7', serverName='EPL', serverId='1', roleLevel=1, vipLevel=0}"));
        assertTrue(showsText(content(), "确定支付"));
    }

    @Test
    public void existingRoleEntersTheGame() {
        click(content(), "使用已有角色进入游戏");
        assertTrue(showsText(content(), EXISTING_ROLE));
    }

    @Test
    public void levelUpSendsTheAdjustEventOfLevel50() throws Exception {
        // Recording has to start before the level-up click; the assertions below then expect
        // exactly one event.
        SdkTestSupport.recordAdjustEvents();
        click(content(), "使用已有角色进入游戏");
        click(content(), "玩家升级");

        assertEquals(1, SdkTestSupport.ADJUST_EVENTS.size());
        AdjustEvent event = SdkTestSupport.ADJUST_EVENTS.get(0);
        // The event's token is read by reflection through SdkTestSupport.field and compared with
        // the token the level-up sends.
        assertEquals("najywq", SdkTestSupport.field(event, "eventToken"));
    }

    @Test
    public void payWithoutTicketFails() throws Exception {
        click(content(), "使用已有角色进入游戏");
        click(content(), "确定支付");

        // Payment ends asynchronously, so the test polls for the failure text; one order still
        // reaches the backend before the payment fails.
        waitUntil(() -> showsText(content(), "支付失败或取消"));
        assertEquals("an order was placed first", 1, backend.orders.size());
    }

    @Test
    public void logoutReturnsToTheLoginPageAndLogsInAgain() throws Exception {
        click(content(), "使用已有角色进入游戏");
        click(content(), "注销");

        // A count of two is the first login plus the one that follows logout; the create-role
        // button shows that the page returned to the role form.
        waitUntil(() -> backend.requestCounts.get("/user/login") == 2 && showsText(content(), "创建角色进入游戏"));
    }

    @Test
    public void exitDestroysTheSdkAndFinishes() throws Exception {
        click(content(), "使用已有角色进入游戏");
        click(content(), "退出");

        // Exit clears the manager's sdkReuqest field, read here by reflection.
        assertNull(SdkTestSupport.field(BtOneSDKManager.getInstance(), "sdkReuqest"));
        assertTrue(activity.isFinishing());
    }
}
