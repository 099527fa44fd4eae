/*
 * Exercises Google Play payment end to end with a stub billing service bound for the Play Store
 * billing intent, plus two narrower checks of the check-order JSON and the saved-order table. In
 * the main test, sdkPay consumes the purchase the stub already owns, places an order, resends a
 * row saved earlier and launches the buy intent. The purchase result fed back through
 * onActivityResult is then consumed, checked with the backend and its row deleted. A later
 * enterGame resends the row kept for the owned item until the table is empty. Rows are keyed by an
 * order id and a charge id joined by a comma, such as "OD1,CH1".
 */
package com.garvobex.onesdk.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.garvobex.onesdk.demo.GameActvity;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.OneUserInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.google.db.DBOrderInfo;
import com.garvobex.onesdk.google.db.OrderDao;
import com.garvobex.onesdk.google.entity.ConsumeData;
import com.garvobex.onesdk.host.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.garvobex.onesdk.SdkTestSupport.loginAndAgree;
import static com.garvobex.onesdk.SdkTestSupport.click;
import static com.garvobex.onesdk.SdkTestSupport.freshSdk;
import static com.garvobex.onesdk.SdkTestSupport.showsText;
import static com.garvobex.onesdk.SdkTestSupport.topDialog;
import static com.garvobex.onesdk.SdkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Google billing with a billing service bound, the check-order request and the saved order table. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private BackendServer backend;

    /** A Play Store billing service that owns one earlier purchase and sells anything. */
    private static class Billing extends IInAppBillingService.Stub {
        /**
         * Tokens in the order consumePurchase received them; the test expects the owned token
         * before the new one.
         */
        final List<String> consumed = new ArrayList<>();
        /**
         * Developer payload of the last buy request; null until the SDK asks to buy, which the
         * test waits on.
         */
        String payload;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // 0 is the billing success response code, so billing is reported as supported.
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            return null;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            payload = developerPayload;
            Context app = RuntimeEnvironment.getApplication();
            Bundle answer = new Bundle();
            // Buy intent that points back at GameActvity; the test never launches it and instead
            // feeds the purchase result to onActivityResult itself.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(app, GameActvity.class), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList("gem_old")));
            // The owned purchase's payload "OD1,CH1" becomes the key of a saved row; that row
            // outlives the checked purchase and is cleared only after enterGame.
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(purchase("gem_old", "token-old", "OD1,CH1"))));
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("sig-old")));
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumed.add(purchaseToken);
            // 0 again means success, so each consume is treated as done.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        backend = freshSdk();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Purchase JSON as the billing service reports it: product id, purchase token, and a developer
     * payload that carries the order and charge ids.
     */
    private static String purchase(String productId, String token, String payload) {
        JsonObject json = new JsonObject();
        json.addProperty("productId", productId);
        json.addProperty("purchaseToken", token);
        json.addProperty("developerPayload", payload);
        return json.toString();
    }

    @Test
    public void purchaseIsConsumedCheckedAndReportedAndSavedOrdersAreResent() throws Exception {
        Billing billing = new Billing();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric answers binds that match this intent with the stub; it is registered before
        // the activity is built so the SDK connects to the stub when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        GameActvity activity = Robolectric.buildActivity(GameActvity.class).setup().get();
        View content = activity.findViewById(android.R.id.content);
        loginAndAgree(activity);
        click(content, "使用已有角色进入游戏");
        String bbsid = backend.accounts.values().iterator().next().bbsid;
        // A value is saved under the logged-in account's bbsid in the "vse_year" preferences
        // before sdkPay runs.
        activity.getSharedPreferences("vse_year", Context.MODE_PRIVATE).edit().putString(bbsid, "19900307").commit();
        OrderDao orders = new OrderDao(activity);
        orders.add(new DBOrderInfo("OD0,CH0", "{\"orderId\":\"OD0\"}")); // left from an earlier run

        SDKPaymentInfo info = new SDKPaymentInfo();
        info.setGoodsId("test_goodID_1234");
        info.setMoney(500);
        info.setArgs(new Args());
        info.getArgs().arg1 = "T1";
        BtOneSDKManager.getInstance().sdkPay(info);
        // The buy request arrives asynchronously, so the test polls until the payload is set.
        waitUntil(() -> billing.payload != null);
        assertEquals("the owned item is consumed first", Arrays.asList("token-old"), billing.consumed);
        assertEquals(GooglePayOperation.REQUEST_PURCHASE_CODE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        String orderId = backend.orders.keySet().iterator().next();
        // The payload starts with the backend's order id followed by ",CH"; for an order id "OD5"
        // the first six characters are "OD5,CH".
        assertEquals(orderId + ",CH", billing.payload.substring(0, orderId.length() + 3));
        // The OD0 row is sent to /pay/oversea_notify_v1_0 and deleted once sent; a count of one
        // shows that only this row has been sent so far.
        waitUntil(() -> orders.queryForId("OD0,CH0") == null);
        assertEquals("sdkPay resent the saved order", 1, backend.requestCounts.get("/pay/oversea_notify_v1_0").intValue());

        // Result as Play returns it: response code 0, a signature, and purchase data whose payload
        // is the one given to getBuyIntent.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "sig")
                .putExtra("INAPP_PURCHASE_DATA", purchase("test_goodID_1234", "token-new", billing.payload));
        BtOneSDKManager.getInstance().onActivityResult(activity, GooglePayOperation.REQUEST_PURCHASE_CODE, Activity.RESULT_OK, data);
        waitUntil(() -> showsText(content, "支付流程完成，实际支付是否到账已服务器为准。"));
        assertEquals(Arrays.asList("token-old", "token-new"), billing.consumed);
        assertEquals(orderId, backend.lastRequests.get("/vector/notify_v1_0").get("orderId").getAsString());
        // The row keyed by the new payload is deleted after the backend check.
        assertNull("the checked order's row is deleted", orders.queryForId(billing.payload));
        assertEquals("the owned item's row is kept", "OD1,CH1", orders.queryForAll().get(0).orderId);

        GameRoleInfo role = new GameRoleInfo();
        role.setRoleId("3001");
        // Entering the game with a role resends the row left for the owned item; the table then
        // empties and the notify count reaches two.
        BtOneSDKManager.getInstance().enterGame(role);
        waitUntil(() -> orders.queryForAll().isEmpty());
        assertEquals(2, backend.requestCounts.get("/pay/oversea_notify_v1_0").intValue());
    }

    @Test
    public void checkOrderJsonTakesTheOrderIdFromThePayload() {
        ConsumeData data = new ConsumeData();
        data.setPurchaseData(purchase("gem", "token", "OD7,CH9"));
        data.setSign("sig");
        OneUserInfo user = new OneUserInfo();
        user.userId = "100001";
        user.oneId = 1001;
        OrderChecker checker = OrderChecker.getInstance(RuntimeEnvironment.getApplication());

        // The payload is split at the comma, so "OD7,CH9" gives orderId "OD7"; the numeric oneId
        // 1001 is sent as the string "1001".
        JsonObject json = JsonParser.parseString(checker.getCheckOrderJson(data, user)).getAsJsonObject();
        assertEquals("OD7", json.get("orderId").getAsString());
        assertEquals("100001", json.get("userId").getAsString());
        assertEquals("1001", json.get("oneId").getAsString());
        assertEquals("sig", json.get("sign").getAsString());
        assertEquals(data.getPurchaseData(), json.get("orderData").getAsString());
        assertEquals(true, json.has("deviceProperties"));

        data.setPurchaseData(purchase("gem", "token", "OD7"));
        // A payload without a comma has no charge id, and getCheckOrderJson returns null instead
        // of JSON.
        assertNull("a payload without the charge id", checker.getCheckOrderJson(data, user));
    }

    @Test
    public void orderTableAddsQueriesAndDeletes() {
        OrderDao orders = new OrderDao(RuntimeEnvironment.getApplication());
        orders.add(new DBOrderInfo("OD1,CH1", "{\"a\":1}"));
        orders.add(new DBOrderInfo("OD2,CH2", "{\"b\":2}"));
        // Adding an id that already exists leaves the first row, so the count stays at two and
        // OD2,CH2 keeps {"b":2}.
        orders.add(new DBOrderInfo("OD2,CH2", "{\"c\":3}")); // same id: refused, the first stays

        assertEquals(2, orders.queryForAll().size());
        assertEquals("{\"b\":2}", orders.queryForId("OD2,CH2").checkOrderReqJson);
        orders.delete(orders.queryForId("OD1,CH1"));
        // Rows are removed once by object and once by id, and the table ends empty.
        orders.deleteById("OD2,CH2");
        assertEquals(0, orders.queryForAll().size());
    }
}
