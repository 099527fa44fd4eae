/*
 * Runs an in-app purchase against the Play billing service that initPay binds. pay checks billing
 * support, lists owned but unconsumed items and consumes them, then either reports a matching
 * leftover item as paid or starts a new purchase flow. The purchase result returns through
 * onActivityResult, which consumes the new item. Each consumption is saved to the local order
 * table; the internal listener then verifies the order through OrderChecker, reports to the
 * caller's OnPayListener and deletes the saved row. Billing calls run as runnables posted on
 * mHandler, and pay works only after the service has connected, since mService is null until then.
 */
package com.garvobex.onesdk.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.jalsania.datasdk.http.OkHttpCallBack;
import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.frame.eneity.ChargeResult;
import com.garvobex.onesdk.frame.eneity.OneUserInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.google.db.DBOrderInfo;
import com.garvobex.onesdk.google.db.OrderDao;
import com.garvobex.onesdk.google.entity.CheckOrderRespData;
import com.garvobex.onesdk.google.entity.ConsumeData;
import com.garvobex.sdk.util.BtsdkLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google支付流程必须是异步的：
 * 1、先查询用户之前未消耗的商品，如有，先消耗。
 * 2、再进行购买操作
 */

public class GooglePayOperation {

    /**
     * Request code given to startIntentSenderForResult; onActivityResult ignores results that
     * carry any other code.
     */
    public static final int REQUEST_PURCHASE_CODE = 1002;
    /**
     * Billing binder, null until onServiceConnected and again after a disconnect; the posted
     * runnables call it without a null check, so a null ends in their catch blocks as a failure.
     */
    private IInAppBillingService mService;
    private Context mCtx;
    /**
     * Caller's listener for the current purchase; each call to pay replaces it.
     */
    private OnPayListener onPayListener;
    private static GooglePayOperation instance;
    /**
     * User of the latest pay call, used both for the saved order JSON and for server verification.
     */
    private OneUserInfo userInfo;
    /**
     * A Handler built with no Looper uses the constructing thread's looper, so every posted
     * billing call runs on the thread that first created the singleton.
     */
    private Handler mHandler = new Handler();
    /**
     * Local table of consumed orders that await server verification, keyed by developer payload.
     */
    private OrderDao orderDao;
    private ServiceConnection mServiceConn;

    private GooglePayOperation(Context ctx) {
        this.mCtx = ctx;
        orderDao = new OrderDao(mCtx);
    }

    /**
     * Lazy, unsynchronized singleton; once the instance exists, the ctx argument of later calls is
     * ignored.
     */
    public static GooglePayOperation getInstance(Context ctx) {
        if (instance == null) {
            instance = new GooglePayOperation(ctx);
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void initPay() {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                BtsdkLog.d("GooglePay service disconnected : " + name);
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                BtsdkLog.d("GooglePay service connected : " + name);
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };
        // Binds explicitly to the Play Store package's billing service; mService is set
        // asynchronously in onServiceConnected.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        mCtx.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * 判断Google支付是否开启
     */
    public boolean isBillingSupported(String goodsType) {
        // Fails fast while the service is not connected, which makes pay report failure.
        if (mService == null) {
            BtsdkLog.d("Google service did not connected");
            return false;
        }
        try {
            // Billing API version 3; any response other than 0, or a RemoteException, yields
            // false.
            int response = mService.isBillingSupported(3, mCtx.getPackageName(), //
                    goodsType);
            BtsdkLog.d("isBillingSupported response : " + response);
            if (response == GpConstant.BILLING_RESPONSE_RESULT_OK)
                return true;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 请求查询商品信息
     *
     * @param type          : inapp=商品；subs=订阅
     */
    public void requestSkuDetail(final ArrayList<String> productIdList, final String type) {
        BtsdkLog.d("异步请求查询商品列表");
        // Only logs each product id and price; nothing is returned to the caller.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", productIdList);
                Bundle skuResult;
                try {
                    skuResult = mService.getSkuDetails(3, mCtx.getPackageName(), //
                            type, querySkus);
                    int response = skuResult.getInt("RESPONSE_CODE");
                    if (response == GpConstant.BILLING_RESPONSE_RESULT_OK) {
                        ArrayList<String> responseList = skuResult.getStringArrayList("DETAILS_LIST");
                        // A missing details list ends the lookup silently.
                        if (responseList == null) return;
                        for (String thisResponse : responseList) {
                            // A malformed entry throws JSONException, which the outer catch takes,
                            // stopping the loop.
                            JSONObject object = new JSONObject(thisResponse);
                            String sku = object.getString("productId");
                            String price = object.getString("price");
                            BtsdkLog.d("查询商品结果：productId=" + sku + ",price=" + price);
                        }
                    } else {
                        BtsdkLog.d("查询商品异常code:" + response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 异步请求购买商品
     */
    public void requestPurchase(final String purchaseType, final SDKPaymentInfo sdkPaymentInfo, final ChargeResult chargeResult, String charge_Id) {
        // google订单号格式：oneSdkOrderId,gorderId
        final String googleOrderId = new StringBuilder(chargeResult.orderId).append(",").append(charge_Id).toString().trim();
        BtsdkLog.d("异步请求购买商品   googleOrderId = " + googleOrderId);
        // The payload built above, e.g. orderId "A1" with charge_Id "9" giving "A1,9", is sent as
        // the developer payload; Play returns it inside the purchase data, where it becomes the
        // local order key.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle buyIntentBundle = null;
                try {
                    buyIntentBundle = mService.getBuyIntent(3, mCtx.getPackageName(),//
                            sdkPaymentInfo.getPlatformGoodsId(), purchaseType, googleOrderId);
                    int response = buyIntentBundle.getInt("RESPONSE_CODE");
                    // Code 0 launches the Play purchase screen; its result arrives in
                    // onActivityResult under REQUEST_PURCHASE_CODE.
                    if (response == 0) {
                        PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                        Activity activity = ContextUtil.getCurrentActivity();
                        // With no current activity, the runnable returns without any callback, so
                        // onPayListener hears nothing for this attempt.
                        if (activity == null)
                            return;
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(),//
                                REQUEST_PURCHASE_CODE, new Intent(), 0, 0, 0);
                    } else {
                        if (onGooglePayListener != null) {
                            onGooglePayListener.onPayFail();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onGooglePayListener != null) {
                        onGooglePayListener.onPayFail();
                    }
                }
            }
        });
    }

    /**
     * 请求查询用户已购买但未消耗的商品
     */
    public void requestOwnedProduct(final String type, final OnOwnedProductListener onOwnedProductListener) {
        BtsdkLog.d("查询用户已购买但未消耗的商品列表");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null continuation token requests the first page only; the token read below
                    // is not used, so later pages are not fetched.
                    Bundle skuDetails = mService.getPurchases(3, mCtx.getPackageName(), //
                            type, null);
                    int response = skuDetails.getInt("RESPONSE_CODE");
                    if (response == 0) {
                        ArrayList<String> ownedSkus = skuDetails.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                        ArrayList<String> purchaseDataList = skuDetails.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        ArrayList<String> signatureList = skuDetails.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        skuDetails.getString("INAPP_CONTINUATION_TOKEN");

                        // If any of the three lists is missing, the query counts as having nothing
                        // owned and reports null.
                        if (ownedSkus == null || purchaseDataList == null || signatureList == null) {
                            BtsdkLog.d("查询无未消耗商品");
                            if (onOwnedProductListener != null) {
                                onOwnedProductListener.onFinish(null);
                            }
                            return;
                        }

                        ArrayList<ConsumeData> mDataList = new ArrayList<ConsumeData>();
                        // The three lists are parallel by index; purchaseDataList sets the count,
                        // so a shorter sku or signature list throws, and the catch then reports
                        // null.
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            ConsumeData consume = new ConsumeData();
                            consume.setProductId(ownedSkus.get(i));
                            consume.setSign(signatureList.get(i));
                            consume.setPurchaseData(purchaseDataList.get(i));
                            mDataList.add(consume);
                        }

                        if (onOwnedProductListener != null) {
                            onOwnedProductListener.onFinish(mDataList);
                        }
                    } else {
                        BtsdkLog.d("查询未消耗商品失败");
                        if (onOwnedProductListener != null) {
                            onOwnedProductListener.onFinish(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onOwnedProductListener != null) {
                        onOwnedProductListener.onFinish(null);
                    }
                }
            }
        });
    }

    /**
     * 请求消耗用户已购买的商品
     */
    public void consumePurchase(final ConsumeData consume, final OnConsumeListener onConsumeListener) {
        BtsdkLog.d("对已购买商品进行消耗");
        // Parsing runs on the calling thread before posting, so malformed purchase JSON throws
        // from this method rather than reaching onConsumeListener.
        final GoogleOrderData gOrderData = new Gson().fromJson(consume.getPurchaseData(), GoogleOrderData.class);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Consumption uses the purchase token from the parsed data; a return of 0
                    // means consumed.
                    int consumeRet = mService.consumePurchase(3, mCtx.getPackageName(), gOrderData.getPurchaseToken());
                    if (consumeRet == 0) {
                        BtsdkLog.d("Google商品消耗成功");
                        //保存支付信息
                        DBOrderInfo order = new DBOrderInfo(gOrderData.getDeveloperPayload(), OrderChecker.getInstance(mCtx).getCheckOrderJson(consume, userInfo));
                        saveDBOrder(order);
                        if (onConsumeListener != null) {
                            onConsumeListener.onFinish(true);
                        }
                    } else {
                        BtsdkLog.d("Google商品消耗失败");
                        if (onConsumeListener != null) {
                            onConsumeListener.onFinish(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onConsumeListener != null) {
                        onConsumeListener.onFinish(false);
                    }
                }
            }
        });
    }

    /**
     * 支付
     */
    public void pay(final String purchaseType, final SDKPaymentInfo sdkPaymentInfo, final ChargeResult chargeResult, final OneUserInfo userInfo, String charge_Id, OnPayListener onPayListener) {
        // Both fields are shared with the async callbacks, so a second pay before the first
        // finishes redirects the first one's results.
        this.onPayListener = onPayListener;
        this.userInfo = userInfo;

        // 判断Google支付是否开启
        if (!isBillingSupported(purchaseType)) {
            ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mCtx, mCtx.getString(ResourceUtil.getStringId(mCtx, "not_support_google_billing")), Toast.LENGTH_SHORT).show();
                }
            });
            onGooglePayListener.onPayFail();
            return;
        }

        // 先查询是否有商品未消耗
        requestOwnedProduct(purchaseType, new OnOwnedProductListener() {
            @Override
            public void onFinish(ArrayList<ConsumeData> dataList) {
                // Null covers both a query error and having nothing owned; both go straight to a
                // new purchase.
                if (dataList == null || dataList.size() == 0) {
                    requestPurchase(purchaseType, sdkPaymentInfo, chargeResult, charge_Id);
                    return;
                }
                BtsdkLog.d("查询到的未消耗商品：" + dataList.toString());
                // Example: buying "gold" while owning "gold" and "gem" consumes both; "gold" is
                // reported as paid through verification and no purchase starts. Owning only "gem"
                // consumes it and starts the purchase at once, without waiting.
                boolean bFindConsume = false;
                // 对未消耗商品进行处理
                for (final ConsumeData consume : dataList) {
                    // 如果商品ID跟要购买的商品Id相同，则先进行消耗
                    if (sdkPaymentInfo.getPlatformGoodsId().equals(consume.getProductId())) {
                        bFindConsume = true;
                        // A leftover item with the same id stands in for the new purchase, so its
                        // consumption is verified like a fresh one.
                        consumePurchase(consume, new OnConsumeListener() {
                            @Override
                            public void onFinish(boolean success) {
                                if (success) {
                                    BtsdkLog.d("未消耗商品的Id与将要购买的商品的Id相同，消耗成功");
                                    if (onGooglePayListener != null) {
                                        onGooglePayListener.onPaySuccess(consume, userInfo);
                                    }
                                } else {
                                    BtsdkLog.d("未消耗商品的Id与将要购买的商品的Id相同，消耗失败");
                                    if (onGooglePayListener != null) {
                                        onGooglePayListener.onPayFail();
                                    }
                                }
                            }
                        });
                    } else {
                        // 消耗其他的商品
                        consumePurchase(consume, null);
                    }
                }
                // 再进行购买商品
                if (!bFindConsume) {
                    // Starts right after consumption is posted; because both run on the same
                    // handler, the consume requests run first.
                    requestPurchase(purchaseType, sdkPaymentInfo, chargeResult, charge_Id);
                }
            }

        });
    }

    /**
     * onActivityResult ==> (resultCode == Activity.RESULT_OK)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the purchase flow started by requestPurchase is handled here.
        if (requestCode == REQUEST_PURCHASE_CODE) {
            BtsdkLog.d("Google支付回调");
            if (data == null) {
                BtsdkLog.d("Google支付回调--->Intent is null");
                if (onGooglePayListener != null) {
                    onGooglePayListener.onPayFail();
                }
                return;
            }
            // A missing code defaults to 0, so it counts as success.
            int response = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String sign = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (response == 0) {
                // If the code is 0 but the activity result is not RESULT_OK, no listener is
                // called.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        final String productId = jo.getString("productId");
                        // The value is discarded; the read only makes a missing token throw
                        // JSONException, which reports failure.
                        jo.getString("purchaseToken");
                        String googleOrderId = jo.getString("developerPayload");
                        BtsdkLog.d("Google支付购买成功" + " googleOrderId = " + googleOrderId);
                        final ConsumeData consumeData = new ConsumeData();
                        consumeData.setProductId(productId);
                        consumeData.setSign(sign);
                        consumeData.setPurchaseData(purchaseData);
                        // A new purchase is consumed at once, and that consumption saves the local
                        // order before verification.
                        consumePurchase(consumeData, new OnConsumeListener() {
                            @Override
                            public void onFinish(boolean success) {
                                if (success) {
                                    BtsdkLog.d("消耗成功");
                                    if (onGooglePayListener != null) {
                                        onGooglePayListener.onPaySuccess(consumeData, userInfo);
                                    }
                                } else {
                                    BtsdkLog.d("消耗失败");
                                    if (onGooglePayListener != null) {
                                        onGooglePayListener.onPayFail();
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        BtsdkLog.d("Failed to parse purchase data.");
                        e.printStackTrace();
                        if (onGooglePayListener != null) {
                            onGooglePayListener.onPayFail();
                        }
                    }
                }
            } else {
                BtsdkLog.d("Google支付购买失败，code=" + response);
                if (onGooglePayListener != null) {
                    onGooglePayListener.onPayFail();
                }
            }
        }
    }

    /**
     * 资源回收
     */
    public void recycle() {
        // Unbinds only while connected; orderDao is closed in every case, while the singleton
        // itself is kept.
        if (mService != null) {
            mCtx.unbindService(mServiceConn);
        }
        orderDao.close();
    }

    /**
     * 保存充值信息
     */
    public void saveDBOrder(DBOrderInfo order) {
        orderDao.add(order);
    }

    /**
     * 删除充值信息
     */
    public void deleteDBOrder(DBOrderInfo order) {
        orderDao.delete(order);
    }

    /**
     * 删除充值信息
     */
    public void deleteDBOrderById(String orderId) {
        // orderId here is the developer payload, e.g. "A1,9", matching the key used when saving.
        orderDao.deleteById(orderId);
    }

    /**
     * 查询充值信息
     */
    public List<DBOrderInfo> getDBOrder() {
        return orderDao.queryForAll();
    }

    /**
     * Bridges consumption to verification: success runs the server check, failure goes straight to
     * the caller's listener.
     */
    private OnGooglePayListener onGooglePayListener = new OnGooglePayListener() {
        @Override
        public void onPaySuccess(final ConsumeData consume, final OneUserInfo userInfo) {
            OrderChecker.getInstance(mCtx).checkOrder(consume, userInfo, new OkHttpCallBack<CheckOrderRespData>() {
                @Override
                public void onFailure() {
                    // On HTTP failure the local row is kept, since deletion happens only in
                    // onResponse.
                    if (onPayListener != null) {
                        onPayListener.onPayFail();
                    }
                }

                @Override
                public void onResponse(CheckOrderRespData checkOrderRespData) {
                    // An empty response ends here, without notifying the caller or deleting the
                    // local row.
                    if (checkOrderRespData == null || checkOrderRespData.getResult() == null) {
                        return;
                    }

                    // Only result code 200 counts as verified; any other code is reported as
                    // failure, and the row is deleted in both cases.
                    if (checkOrderRespData.getResult().getResultCode() == 200) {
                        if (onPayListener != null) {
                            onPayListener.onPaySuccess(consume);
                        }
                    } else {
                        if (onPayListener != null) {
                            onPayListener.onPayFail();
                        }
                    }

                    // The payload is parsed again from the purchase JSON to obtain the key the
                    // order was saved under.
                    GoogleOrderData googleOrderData = new Gson().fromJson(consume.getPurchaseData(), GoogleOrderData.class);
                    // 从本地数据库删除订单信息
                    deleteDBOrderById(googleOrderData.getDeveloperPayload());
                }
            });
        }

        @Override
        public void onPayFail() {
            if (onPayListener != null) {
                onPayListener.onPayFail();
            }
        }
    };

    /*
     * Google查询操作结果接口
     */
    public interface OnOwnedProductListener {
        /**
         * Receives null on a query error or when nothing is owned; otherwise one entry per
         * unconsumed item.
         */
        public void onFinish(ArrayList<ConsumeData> dataList);
    }

    /*
     * Google消耗操作结果接口
     */
    public interface OnConsumeListener {
        /**
         * Receives true only when the service returned 0 and the order row was saved.
         */
        public void onFinish(boolean success);
    }

    /*
     * Google支付操作结果接口
     */
    public interface OnGooglePayListener {
        /**
         * Used only inside this class, between consumption and server verification; userInfo is
         * passed to the order check.
         */
        public void onPaySuccess(ConsumeData consume, OneUserInfo userInfo);

        public void onPayFail();
    }

    /**
     * onPayListener
     */
    public interface OnPayListener {
        /**
         * Caller-facing result; success carries the consumed item that passed server verification.
         */
        public void onPaySuccess(ConsumeData consume);

        public void onPayFail();
    }

}
