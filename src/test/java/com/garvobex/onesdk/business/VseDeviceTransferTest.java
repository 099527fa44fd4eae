package com.garvobex.onesdk.business;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvobex.onesdk.demo.GameActvity;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.activity.BrowserActivity;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.onesdk.vse.dialog.VseSetDialog;
import com.garvobex.onesdk.vse.dialog.VseUpDialog;
import com.jalsania.datasdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** showDeviceTransfer: setting the data-sync password and moving in with ID + password. */
@RunWith(RobolectricTestRunner.class)
public class VseDeviceTransferTest {
    /**
     * The exact toast the set dialog shows for any refused password, compared as a whole.
     */
    private static final String RULE = "Password: at least 8 letters or digits, not only digits, not only lower-case and not only upper-case letters.";

    private BackendServer backend;
    private GameActvity activity;

    @Before
    public void setUp() throws Exception {
        backend = freshSdk();
        activity = Robolectric.buildActivity(GameActvity.class).setup().get();
        loginAndAgree(activity);
        // Once the read-policy request has arrived, the first login is done, so every test starts
        // with one /user/login counted.
        waitUntil(() -> backend.requestCounts.containsKey("/abyss/set_read_policy"));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private View open(String choice) {
        BtOneSDKManager.getInstance().showDeviceTransfer();
        click(topDialog().getWindow().getDecorView(), choice);
        // Read after the click, because the chosen step shows a new dialog that is then the top
        // one.
        return topDialog().getWindow().getDecorView();
    }

    /** Sets the password through the set dialog and waits for the "set" state. */
    private View setPassword(String password) throws Exception {
        View dialog = open("Set password");
        field(dialog, "Password").setText(password);
        click(dialog, "Set");
        waitUntil(() -> showsText(dialog, "Data-sync password set"));
        return dialog;
    }

    private void moveIn(View dialog, String id, String password) {
        field(dialog, "ID").setText(id);
        field(dialog, "Password").setText(password);
        // click asserts that each text is shown, so Next, Yes and Take over must appear in this
        // order or the test fails at the missing one.
        click(dialog, "Next");
        click(dialog, "Yes");
        click(dialog, "Take over");
    }

    @Test
    public void setPasswordShowsTheJoinCodeSendsTheSetAndOffersHelp() throws Exception {
        BackendServer.Account account = backend.accounts.values().iterator().next();
        View dialog = open("Set password");
        assertTrue(topDialog() instanceof VseSetDialog);
        EditText id = field(dialog, "ID");
        // The ID is the first 10 characters of the account's actid and cannot be edited.
        assertEquals(account.actid.substring(0, 10), id.getText().toString());
        assertFalse(id.isEnabled());

        click(dialog, "Help");
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("https://help.example/support/datasync/", help.getStringExtra(BrowserActivity.OPEN_URL));

        field(dialog, "Password").setText("abcDEF12");
        click(dialog, "Set");
        // the stand-in stores the password only for the vcode MD5(actid24 + uuid + jsttime)
        waitUntil(() -> showsText(dialog, "Data-sync password set"));
        assertEquals("abcDEF12", backend.lastRequests.get("/abyss/sp_joinpass_set")
                .getAsJsonObject("reqdata").get("password").getAsString());
        // After a successful set, the password can no longer be edited.
        assertFalse(field(dialog, "Password").isEnabled());
        // both parts of the tip are coloured whole
        Spanned tip = (Spanned) ((TextView) dialog.findViewById(ResourceUtil.getId(activity, "vse_tip"))).getText();
        ForegroundColorSpan[] spans = tip.getSpans(0, tip.length(), ForegroundColorSpan.class);
        String tip1 = activity.getString(ResourceUtil.getStringId(activity, "vse_set_tip2"));
        // The first span ends where the vse_set_tip2 text ends and the second ends at the end of
        // the tip.
        assertEquals(tip1.length(), tip.getSpanEnd(spans[0]));
        assertEquals(tip.length(), tip.getSpanEnd(spans[1]));

        // back before the answer arrives: the closed dialog is left alone
        View again = open("Set password");
        field(again, "Password").setText("abcDEF13");
        click(again, "Set");
        topDialog().onBackPressed();
        // A count of 2 shows the second request went out despite back; settle then gives its
        // answer time, and the still-enabled field shows the answer changed nothing.
        waitUntil(() -> backend.requestCounts.get("/abyss/sp_joinpass_set") == 2);
        settle();
        assertTrue(field(again, "Password").isEnabled());
    }

    @Test
    public void passwordRuleRefusesShapesWithAToastAndSendsAcceptedOnes() throws Exception {
        View dialog = open("Set password");
        // Refused in turn: empty, digits only, lower-case only, upper-case only, seven characters,
        // and one symbol. Each case is passed as the assertion message, so a failure names it.
        for (String refused : new String[]{"", "12345678", "abcdefgh", "ABCDEFGH", "abcDE12", "abcDEF1!"}) {
            field(dialog, "Password").setText(refused);
            click(dialog, "Set");
            assertEquals(refused, RULE, ShadowToast.getTextOfLatestToast());
        }
        settle();
        assertFalse(backend.requestCounts.containsKey("/abyss/sp_joinpass_set"));

        // Each has at least 8 characters and mixes two of the three kinds; setPassword opens a
        // fresh dialog for each, so one request per password is expected.
        String[] accepted = {"abc12345", "ABC12345", "abcdEFGH", "Ab3456789xyz"};
        for (String password : accepted) {
            setPassword(password);
        }
        assertEquals(accepted.length, backend.requestCounts.get("/abyss/sp_joinpass_set").intValue());
    }

    @Test
    public void moveInWithAPasswordSetElsewhereLogsInAsThatAccount() throws Exception {
        setPassword("Secret2024");
        BackendServer.Account first = backend.accounts.values().iterator().next();
        // another install: no saved identity, so the next login gets a new account
        activity.getSharedPreferences("bt_vse", Context.MODE_PRIVATE).edit().remove("actid").remove("uuid").commit();
        BtOneSDKManager.getInstance().sdkLogout();
        waitUntil(() -> backend.accounts.size() == 2 && !first.bbsid.equals(BtOneSDKManager.getInstance().getCurrentUserId())
                && BtOneSDKManager.getInstance().getCurrentUserId() != null);

        View dialog = open("Take over data");
        assertTrue(topDialog() instanceof VseUpDialog);
        moveIn(dialog, first.actid.substring(0, 10), "Secret2024");
        // Three logins: the one in setUp, the one after logout, and the one the take-over starts.
        waitUntil(() -> backend.requestCounts.get("/user/login") == 3);
        waitUntil(() -> first.bbsid.equals(BtOneSDKManager.getInstance().getCurrentUserId()));
    }

    @Test
    public void moveInWithAWrongPairShowsTheFailureAndKeepsTheAccount() throws Exception {
        String userId = BtOneSDKManager.getInstance().getCurrentUserId();
        View dialog = open("Take over data");
        click(dialog, "Next");
        // With the ID left empty, Next is refused by a toast.
        assertEquals("ID cannot empty!", ShadowToast.getTextOfLatestToast());

        moveIn(dialog, "0123456789", "Secret2024");
        waitUntil(() -> "Account switch failed. Please check your ID and password.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(topDialog() instanceof VseUpDialog);
        assertEquals(userId, BtOneSDKManager.getInstance().getCurrentUserId());
        // The count is still 1, so the wrong pair never led to a login.
        assertEquals(1, backend.requestCounts.get("/user/login").intValue());
    }
}
