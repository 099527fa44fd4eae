/*
 * Builds a purchase-check request from a store purchase record and the current user, serializes it
 * with Gson and posts it asynchronously to a server path appended to the base URL from Constants.
 * The two checkOrder overloads differ in input and path: one builds the JSON through
 * getCheckOrderJson and posts to the vector notify path, the other posts JSON the caller already
 * has to the oversea notify path. Both pass getUrl's result to OkHttpUtil, which parses the reply
 * as CheckOrderRespData for the callback. A single lazily created instance holds the Context,
 * DeviceProperties and Gson for all calls.
 */
package com.garvobex.onesdk.google;

import android.content.Context;

import com.jalsania.datasdk.http.OkHttpCallBack;
import com.garvobex.onesdk.frame.constants.Constants;
import com.garvobex.onesdk.frame.eneity.DeviceProperties;
import com.garvobex.onesdk.frame.eneity.OneUserInfo;
import com.garvobex.onesdk.google.entity.CheckOrderReqData;
import com.garvobex.onesdk.google.entity.CheckOrderRespData;
import com.garvobex.onesdk.google.entity.ConsumeData;
import com.garvobex.sdk.http.OkHttpUtil;
import com.garvobex.sdk.util.BtsdkLog;
import com.garvobex.sdk.util.DebugUtils;
import com.google.gson.Gson;

public class OrderChecker {
    /**
     * Created on the first getInstance call and kept for the process, so it keeps the Context
     * passed on that first call.
     */
    private static OrderChecker instance = null;
    private DeviceProperties deviceProperties;
    private Gson gson;
    private Context mCtx;


    private OrderChecker(Context ctx) {
        mCtx = ctx;
        deviceProperties = new DeviceProperties(mCtx);
        gson = new Gson();
    }

    /**
     * Once the instance exists, the ctx argument is ignored.
     */
    public static OrderChecker getInstance(Context ctx) {
        if (null == instance) {
            instance = new OrderChecker(ctx);
        }
        return instance;
    }

    /**
     * The request is sent asynchronously, so this returns before the server answers and the
     * outcome reaches only callBack.
     */
    public void checkOrder(ConsumeData data, OneUserInfo userInfo, OkHttpCallBack callBack) {
        BtsdkLog.d("begin to checkOrder");

        String json = getCheckOrderJson(data, userInfo);

        String url = getUrl(Constants.getInstance().getURL(), "/vector/notify_v1_0");

        BtsdkLog.d("request json = " + json);
        BtsdkLog.d("url = " + url);

        OkHttpUtil.getInstance(mCtx).postJsonDataAsyn(url, json, callBack, CheckOrderRespData.class);
    }

    /**
     * Posts an already built request json to the oversea notify endpoint.
     */
    public void checkOrder(String json, OkHttpCallBack callBack) {
        String url = getUrl(Constants.getInstance().getURL(), "/pay/oversea_notify_v1_0");
        BtsdkLog.d("request json = " + json);
        BtsdkLog.d("url = " + url);

        OkHttpUtil.getInstance(mCtx).postJsonDataAsyn(url, json, callBack, CheckOrderRespData.class);
    }

    /**
     * Returns null if any step throws, for example when the purchase data is not valid JSON or
     * data or userInfo is null.
     */
    public String getCheckOrderJson(ConsumeData data, OneUserInfo userInfo) {
        String json = null;


        try {
            CheckOrderReqData reqData = new CheckOrderReqData();
            reqData.setDeviceProperties(deviceProperties);
            reqData.setOrderData(data.getPurchaseData());
            reqData.setSign(data.getSign());

            // The developer payload is comma separated with the order id first: a payload "A17,U5"
            // yields orderId "A17"; a payload without a comma throws at the second split, which is
            // caught, and the method returns null.
            String payload = gson.fromJson(data.getPurchaseData(), GoogleOrderData.class).getDeveloperPayload();
            String orderId = payload.split(",")[0];
            String userId = payload.split(",")[1];

            reqData.setOrderId(orderId);

            reqData.setUserId(userInfo.userId);
            // oneId is turned into a string by concatenation before it goes into the request.
            reqData.setOneId(userInfo.oneId + "");

            json = gson.toJson(reqData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Example: base "B" and path "/pay/x" give "B/pay/x", or "B/pay/x?debug" when the debug code
     * flag is set.
     */
    public String getUrl(String url, String urlString) {
        StringBuilder builder = new StringBuilder(url);
        builder.append(urlString);
        if (DebugUtils.getInstance().isCodeFlag()) {
            builder.append("?debug");
        }
        return builder.toString();
    }
}
