/*
 * Runs the demo's pay flow after login and follows each path to its result: the birth-date input,
 * the server's charge_check, the age and purchase-limit dialogs, and the billing step that is
 * absent here. setUp replaces the sdkListener of the SDK's channel object with a proxy that
 * records every onPay code in payCodes and then forwards the call to the demo's listener. payAs
 * first saves a birth date in "vse_year" under the user's bbsid, which skips the date input and
 * goes straight to charge_check. One test calls the private handlerPermitMode by reflection to
 * check the mapping from permit codes to billing or messages without the server.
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
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.ChargeResult;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.host.BackendServer;
import com.garvobex.onesdk.host.MetaData;
import com.garvobex.onesdk.vse.dialog.VseAlertDialog;
import com.garvobex.onesdk.vse.dialog.VseMsgAndBtnDialog;
import com.garvobex.onesdk.vse.dialog.VseYearInputDialog;
import com.garvobex.onesdk.vse.wheel.ChangeBirthDialog;
import com.jalsania.datasdk.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.garvobex.onesdk.SdkTestSupport.loginAndAgree;
import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.freshSdk;
import static com.garvobex.onesdk.SdkTestSupport.settle;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** VSE pay with a ticket: birth input, charge_check, permit dialogs, then Google billing (absent). */
@RunWith(RobolectricTestRunner.class)
public class VsePayTest {
    private BackendServer backend;
    private GameActvity activity;
    private final List<Integer> payCodes = new ArrayList<>();
    private String bbsid;

    @Before
    public void setUp() throws Exception {
        backend = freshSdk();
        activity = Robolectric.buildActivity(GameActvity.class).setup().get();
        loginAndAgree(activity);
        // Enters the game with the existing role before any payment is made.
        click(content(), "使用已有角色进入游戏");
        bbsid = backend.accounts.values().iterator().next().bbsid;
        // the demo only shows "支付失败或取消"; record the codes it is handed
        Field field = BtSdkBusiness.class.getDeclaredField("sdkListener");
        field.setAccessible(true);
        // The channel is the object held by the manager's "sdkReuqest" field; the same object is
        // used as the VseBusiness target in permitModesMapToBillingOrTheirMessage.
        Object channel = channel();
        // Keeps the demo's own listener so the proxy can pass each call on to it.
        Object game = field.get(channel);
        // The proxy implements only OnSDKListener; for onPay the first argument is the result code
        // and is recorded.
        field.set(channel, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{OnSDKListener.class}, (p, m, a) -> {
            if (m.getName().equals("onPay")) {
                payCodes.add((Integer) a[0]);
            }
            // Every call, onPay included, still reaches the demo's listener, so the demo keeps
            // showing its own messages.
            return m.invoke(game, a);
        }));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private View content() {
        return activity.findViewById(android.R.id.content);
    }

    private static Object channel() throws Exception {
        return SdkTestSupport.field(BtOneSDKManager.getInstance(), "sdkReuqest");
    }

    private SharedPreferences years() {
        return activity.getSharedPreferences("vse_year", Context.MODE_PRIVATE);
    }

    private static String birthOfAge(int years) {
        // Goes back the given number of years and one more day, in yyyyMMdd form, so the birthday
        // has just passed and the age is exactly that number on any run day.
        return LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private String text(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    private void pay(String ticket, int money) {
        SDKPaymentInfo info = new SDKPaymentInfo();
        info.setGoodsId("test_goodID_1234");
        info.setRoleId("2601");
        info.setMoney(money);
        Args args = new Args();
        // The ticket travels in args.arg1; without it the pay ends with code -31.
        args.arg1 = ticket;
        info.setArgs(args);
        BtOneSDKManager.getInstance().sdkPay(info);
    }

    /** Pays with the birth date already saved for the user and waits for the answer's dialog or code. */
    private void payAs(String birth, int money) throws Exception {
        // A date saved under the bbsid means no year input dialog is shown.
        years().edit().putString(bbsid, birth).commit();
        // The size is taken first, so the wait ends on a new code rather than one left from an
        // earlier payment.
        int codes = payCodes.size();
        pay("T1", money);
        waitUntil(() -> payCodes.size() > codes || topDialog() instanceof VseAlertDialog || topDialog() instanceof VseMsgAndBtnDialog);
    }

    private View dialogView() {
        return topDialog().getWindow().getDecorView();
    }

    private int lastCode() {
        // Throws if no code has been recorded yet.
        return payCodes.get(payCodes.size() - 1);
    }

    @Test
    public void ticketIsNeededAndTheBirthInputAsksForADateOrCancels() throws Exception {
        // The demo's pay button is clicked without a ticket, which ends with -31.
        click(content(), "确定支付");
        waitUntil(() -> payCodes.contains(-31));
        // The amount field is found by its text "1" and given non-numeric text; the demo rejects
        // it with a toast before calling the SDK, so the code count stays at one.
        SdkTestSupport.<TextView>findByText(content(), "1").setText("abc");
        click(content(), "确定支付");
        assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
        assertEquals(1, payCodes.size());

        pay("T1", 500);
        waitUntil(() -> topDialog() instanceof VseYearInputDialog);
        // Send with no date picked shows the input tip and keeps the dialog open.
        click(dialogView(), "Send");
        assertEquals(text("vse_year_inputtips"), ShadowToast.getTextOfLatestToast());
        // Backing out of the year dialog ends the payment with 4002, and charge_check is never
        // sent.
        topDialog().onBackPressed();
        settle();
        assertEquals(4002, lastCode());
        assertNull(topDialog());
        assertEquals(0, backend.requestCounts.getOrDefault("/abyss/charge_check", 0).intValue());
    }

    @Test
    public void adultPicksTheDateOnTheWheelsThenGoesToGoogleBillingWhichIsAbsent() throws Exception {
        pay("T1", 500);
        waitUntil(() -> topDialog() instanceof VseYearInputDialog);
        // Tapping the date field opens the ChangeBirthDialog wheels.
        topDialog().findViewById(ResourceUtil.getId(activity, "vse_year_dateeditLayout")).performClick();
        ChangeBirthDialog picker = (ChangeBirthDialog) topDialog();
        picker.setDate(1990, 3, 8);
        // Clicking the row above day 8 picks day 7, which is why the request carries 19900307 and
        // not 19900308.
        click(dialogView(), "7"); // the row above the day picked
        click(dialogView(), "OK");
        assertTrue(showsText(dialogView(), "03"));
        click(dialogView(), "Send");
        waitUntil(() -> payCodes.contains(-36));

        // The picked date is sent in reqdata.birth and also saved under the bbsid.
        assertEquals("19900307", backend.lastRequests.get("/abyss/charge_check").getAsJsonObject("reqdata").get("birth").getAsString());
        assertEquals("19900307", years().getString(bbsid, null));
        assertEquals(text("not_support_google_billing"), ShadowToast.getTextOfLatestToast());

        // The second payment uses the saved date with no dialog but still calls charge_check, so
        // the count becomes 2.
        pay("T2", 800);
        waitUntil(() -> payCodes.size() == 2);
        assertEquals("the saved date is used", -36, lastCode());
        assertEquals(2, backend.requestCounts.get("/abyss/charge_check").intValue());
    }

    @Test
    public void withoutTheYearLimitFlagThePaymentGoesStraightToGoogleBilling() throws Exception {
        // Turns the year limit off, so the payment skips the date and charge_check and goes
        // directly to billing.
        MetaData.apply(activity, "bt_year_limit=false");
        pay("T1", 500);
        waitUntil(() -> payCodes.contains(-36));
        assertEquals(text("not_support_google_billing"), ShadowToast.getTextOfLatestToast());
        assertNull(topDialog());
        assertEquals(0, backend.requestCounts.getOrDefault("/abyss/charge_check", 0).intValue());
    }

    @Test
    public void sixteenYearOldNeedsTheGuardiansConsent() throws Exception {
        payAs(birthOfAge(16), 500);
        // Answering No to the question for a 16-year-old shows the age-limit message; OK then ends
        // with -35.
        click(dialogView(), "No");
        assertTrue(showsText(dialogView(), text("vse_year_yearsoldlimit")));
        click(dialogView(), "OK");
        assertEquals(-35, lastCode());

        payAs(birthOfAge(16), 500);
        // Answering Yes lets the same age pass on to billing, code -36.
        click(dialogView(), "Yes");
        assertEquals(-36, lastCode());
    }

    @Test
    public void underSevenCannotBuy() throws Exception {
        // Age 6 gets the under-7 message straight away, with no Yes/No question.
        payAs(birthOfAge(6), 100);
        assertTrue(showsText(dialogView(), text("vse_year_7yearsoldlimit")));
        click(dialogView(), "OK");
        assertEquals(-35, lastCode());
    }

    @Test
    public void minorPastTheMonthsLimitCannotBuy() throws Exception {
        payAs(birthOfAge(14), 3000);
        // The first 3000 is allowed after Yes; the second 3000 for the same user is refused with
        // the purchase-limit message.
        click(dialogView(), "Yes");
        payAs(birthOfAge(14), 3000);
        assertTrue(showsText(dialogView(), text("vse_year_purchaselimit")));
        click(dialogView(), "OK");
        assertEquals(-35, lastCode());
    }

    @Test
    public void chargeCheckFailureIs4001WithAToastOnlyForNoNetwork() throws Exception {
        // With no accounts the server refuses charge_check, which ends in 4001. The toast reset
        // makes the null check see only toasts from this payment.
        backend.accounts.clear();
        ShadowToast.reset();
        payAs(birthOfAge(30), 500);
        assertEquals("refused by the server", 4001, lastCode());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Clearing the saved dates brings the input dialog back. The backend is stopped while it
        // is open, so Send cannot reach the server.
        years().edit().clear().commit();
        pay("T2", 500);
        waitUntil(() -> topDialog() instanceof VseYearInputDialog);
        backend.stop();
        topDialog().findViewById(ResourceUtil.getId(activity, "vse_year_dateeditLayout")).performClick();
        // OK on the wheels without turning them picks their default date.
        click(dialogView(), "OK");
        click(dialogView(), "Send");
        waitUntil(() -> payCodes.size() == 2);
        assertEquals(4001, lastCode());
        // Only the no-network case adds a toast to the 4001 code.
        assertEquals(text("vse_year_nonetworktips"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permitModesMapToBillingOrTheirMessage() throws Exception {
        // handlerPermitMode(userMode, permitMode, chargeId, payInfo, order)
        Method handle = VseBusiness.class.getDeclaredMethod("handlerPermitMode", int.class, int.class, String.class,
                SDKPaymentInfo.class, ChargeResult.class);
        handle.setAccessible(true);
        SDKPaymentInfo info = new SDKPaymentInfo();
        info.setGoodsId("g");
        ChargeResult order = new ChargeResult();
        order.orderId = "OD1";

        // User mode 0 with permit 0 goes straight to billing.
        handle.invoke(channel(), 0, 0, "CH1", info, order);
        assertEquals("user mode 0 pays at once", -36, lastCode());
        // User mode 2 with permit 0 asks the Yes/No question.
        handle.invoke(channel(), 2, 0, "CH1", info, order);
        assertTrue(topDialog() instanceof VseAlertDialog);
        topDialog().dismiss();
        // 840 and 843 share the unknown-reason text, 844 maps to the under-7 message and 845 to
        // the purchase limit.
        String[][] messages = {{"840", "vse_year_unknowreason"}, {"843", "vse_year_unknowreason"},
                {"844", "vse_year_7yearsoldlimit"}, {"845", "vse_year_purchaselimit"}};
        for (String[] message : messages) {
            handle.invoke(channel(), 2, Integer.parseInt(message[0]), "CH1", info, order);
            assertTrue(message[0], showsText(dialogView(), text(message[1])));
            topDialog().dismiss();
        }
        // For user mode 0, permit 845 shows no dialog and reports no code, so only the first
        // call's code is recorded.
        handle.invoke(channel(), 0, 845, "CH1", info, order);
        assertNull("845 for an adult shows nothing", topDialog());
        assertEquals(1, payCodes.size());

        // getNum turns "A843" into "843", and null into an empty string.
        assertEquals("843", VseYearLimit.getNum("A843"));
        assertEquals("", VseYearLimit.getNum(null));
    }
}
