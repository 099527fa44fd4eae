/**
 * Stand-in for the platform account/pay SDK's entry point (not served by any registry): a plain
 * local sign-in and billing service. Login signs in the device itself, pay keeps the order
 * pending until the WeChat pay result arrives through btpayresult.
 */
package com.garvobex.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garvobex.accountsdk.listener.BtsdkListener;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.paysdk.eneity.GameChargeData;
import com.garvobex.paysdk.paychannel.OnPayResultListener;
import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.BtUtils;

import java.util.UUID;

public class BtsdkManager {

    private static BtsdkManager instance;

    /**
     * Used as the user id when the device has no ANDROID_ID; made once and kept for the process.
     */
    private static String processDeviceId;

    private Context context;
    private BtsdkListener listener;
    private BtUserInfo user;
    private GameChargeData pendingCharge;
    private OnPayResultListener pendingPayListener;

    private BtsdkManager(Context context) {
        this.context = appContext(context);
    }

    /**
     * One instance for the process; it keeps the application context of the first non-null
     * context it is given.
     */
    public static synchronized BtsdkManager getInstance(Context context) {
        if (instance == null) {
            instance = new BtsdkManager(context);
        } else if (instance.context == null) {
            instance.context = appContext(context);
        }
        return instance;
    }

    public void btinit(BtsdkListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onInit(0);
        }
    }

    /**
     * Signs in the device: the user id comes from the device, the token is new for each login.
     * Before init there is no listener, so a login then has nobody to answer and does nothing.
     */
    public void btlogin() {
        if (listener == null) {
            return;
        }
        user = new BtUserInfo(deviceId(), UUID.randomUUID().toString());
        listener.onLogin(user, 0);
    }

    public void btlogout() {
        user = null;
        if (listener != null) {
            listener.onLogout(0);
        }
    }

    public void btexit() {
        if (listener != null) {
            listener.onExit(0);
        }
    }

    /**
     * Keeps the order as pending and shows what is to be paid (money in fen); nothing is
     * answered until btpayresult reports the outcome. A newer order replaces an older one that
     * is still pending.
     */
    public void btpay(GameChargeData data, Args extData, OnPayResultListener listener) {
        pendingCharge = data;
        pendingPayListener = listener;
        showToast("WeChat pay " + data.money + ": " + data.productName + " for " + data.roleName + " (" + data.serverName + ")");
    }

    /**
     * Reports the outcome of the pending order once and forgets it; with no pending order
     * nothing happens.
     */
    public void btpayresult(boolean success, String msg, int code) {
        OnPayResultListener payListener = pendingPayListener;
        GameChargeData charge = pendingCharge;
        pendingPayListener = null;
        pendingCharge = null;
        if (payListener == null) {
            return;
        }
        String orderId = charge.partnerOrderId;
        if (success) {
            payListener.onSuccess(orderId);
        } else {
            payListener.onFail(orderId, code);
        }
    }

    public void btUserCenter() {
        showToast("User center: " + (user != null ? user.jalsaniaId : "not logged in"));
    }

    public void btbbs() {
        showToast("Forum");
    }

    /**
     * The stand-in starts no activities of its own, so there is no result to take.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    private String deviceId() {
        String androidId = context != null ? BtUtils.getAndroidId(context) : null;
        if (androidId != null && androidId.length() > 0) {
            return androidId;
        }
        synchronized (BtsdkManager.class) {
            if (processDeviceId == null) {
                processDeviceId = UUID.randomUUID().toString().replace("-", "");
            }
            return processDeviceId;
        }
    }

    private void showToast(final String text) {
        final Context ctx = context;
        if (ctx == null) {
            return;
        }
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static Context appContext(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
