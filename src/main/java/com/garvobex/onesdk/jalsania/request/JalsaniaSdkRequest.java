/*
 * Adapts the BtSdkBusiness framework calls to BtsdkManager. The constructor sets the debug and
 * logging mode from the "debugconfig" meta-data value. targetSdkInit hands btaccountListener to
 * btinit, and the login, logout and exit calls only trigger the manager; their outcomes arrive
 * through that listener and are forwarded to getTargetsdkListener. targetSDkPay copies the payment
 * info, role info and order result into a GameChargeData and passes the pay outcome on to the
 * listener given with that call.
 */
package com.garvobex.onesdk.jalsania.request;

import android.app.Activity;
import android.content.Intent;

import com.jalsania.datasdk.loadingui.SDKDialog;
import com.jalsania.datasdk.util.BtUtils;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.RunningType;
import com.garvobex.accountsdk.listener.BtsdkListener;
import com.garvobex.common.BtUserInfo;
import com.garvobex.common.BtsdkManager;
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.ChargeResult;
import com.garvobex.onesdk.frame.eneity.SdkLoginCallBack;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.listener.OnTargetsdkListener;
import com.garvobex.paysdk.eneity.GameChargeData;
import com.garvobex.paysdk.paychannel.OnPayResultListener;
import com.garvobex.sdk.util.BtsdkLog;
import com.garvobex.sdk.util.DebugUtils;

public class JalsaniaSdkRequest extends BtSdkBusiness {

    public JalsaniaSdkRequest() {
        int debugconfig = BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "debugconfig");
        switch (debugconfig) {
            case 1:
//                测试
                DebugUtils.getInstance().setLogFalg(true);
                DebugUtils.getInstance().setDebug(RunningType.Test);
                break;
            case 2:
//                正式
                DebugUtils.getInstance().setLogFalg(true);
                DebugUtils.getInstance().setDebug(RunningType.Official);
                break;
            case 9999:
                DebugUtils.getInstance().setDebug(RunningType.CopyRightCode);
                break;
            default:
                DebugUtils.getInstance().setDebug(RunningType.Released);
                break;
        }
    }

    @Override
    public void sdkInited(OnSDKListener listener) {
        super.sdkInited(listener);
    }

    @Override
    public String getSDKVersionName() {
        // Returned as a constant; it is not read from BtsdkManager.
        return "v1.0.0";
    }

    @Override
    public void showUI(int offset) {

    }

    @Override
    public void showToolFloat(Activity activity) {

    }

    @Override
    public void removeToolFloat(Activity activity) {

    }

    @Override
    public boolean isexitbyExitView() {
        return false;
    }

    @Override
    public void targetsdkLogin(final OnTargetsdkListener listener) {
        // The listener argument is not used; the login result comes back through
        // btaccountListener, which reaches the manager only in btinit, so results depend on
        // targetSdkInit having run.
        BtsdkManager.getInstance(ContextUtil.getContext()).btlogin();
    }

    @Override
    public void targetsdkLogout(OnTargetsdkListener listener) {
        BtsdkManager.getInstance(ContextUtil.getContext()).btlogout();
    }

    @Override
    public void targetSdkInit(final OnTargetsdkListener listener) {
        BtsdkManager.getInstance(ContextUtil.getContext()).btinit(btaccountListener);
    }

    @Override
    public void targetSDkPay(SDKPaymentInfo sdkPayInfo, ChargeResult result, final OnTargetsdkListener listener) {

        // Without extData the payment stops at once; the message goes into the order-id slot of
        // onPayFail, with code -34.
        if (result.extData == null) {
            listener.onPayFail("extData is null", -34);
            return;
        }
        BtsdkLog.d("extData = " + result.extData.toString());
        GameChargeData gameChargeData = new GameChargeData();
        gameChargeData.roleId = sdkPayInfo.getRoleId();
        // Role name and server come from getRoleInfo of the base class, while the role id comes
        // from the payment info itself.
        gameChargeData.roleName = getRoleInfo().getRoleName();
        gameChargeData.serverId = getRoleInfo().getServerId();
        gameChargeData.serverName = getRoleInfo().getServerName();
        // The amount is multiplied by 100 and turned into text by joining it to an empty string,
        // so an int 6 becomes "600".
        gameChargeData.money = "" + sdkPayInfo.getMoney() * 100;
        gameChargeData.productName = sdkPayInfo.getProductName();
        gameChargeData.callBackInfo = sdkPayInfo.getCallBackStr();
        // notify_url and partnerOrderId come from the order result that the framework passes into
        // this call.
        gameChargeData.notify_url = result.notifyUrl;
        gameChargeData.partnerOrderId = result.orderId;
        Args argsFromOneSdk = result.extData;
        // Links the manager's pay result to the listener of this particular call, passing the
        // order id and code through unchanged.
        OnPayResultListener onPayResultListener = new OnPayResultListener() {
            @Override
            public void onSuccess(String orderId) {
                listener.onPaySuccess(orderId);
            }

            @Override
            public void onFail(String orderId, int code) {
                listener.onPayFail(orderId, code);
            }
        };
        BtsdkManager.getInstance(ContextUtil.getContext()).btpay(gameChargeData, argsFromOneSdk, onPayResultListener);
    }

    @Override
    public void targetsdkExit(OnTargetsdkListener listener) {
        BtsdkManager.getInstance(ContextUtil.getContext()).btexit();
    }


    @Override
    public void showUserCenter() {
        BtsdkManager.getInstance(ContextUtil.getContext()).btUserCenter();
    }


    @Override
    public void showBBSpage() {
        BtsdkManager.getInstance(ContextUtil.getContext()).btbbs();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The base class gets the result first, then the manager.
        super.onActivityResult(activity, requestCode, resultCode, data);
        BtsdkManager.getInstance(ContextUtil.getContext()).onActivityResult(activity, requestCode, resultCode, data);
    }

    private SDKDialog payloading;

    /**
     * Receives the manager's account events for every call made through this adapter and forwards
     * them to the framework's target listener.
     */
    BtsdkListener btaccountListener = new BtsdkListener() {
        @Override
        public void onInit(int code) {
            // Any nonzero code counts as an init failure and is passed on as the error code.
            if (code != 0) {
                getTargetsdkListener().onInitFail("初始化失败", code);
            } else {
                getTargetsdkListener().onInitSuccess();
            }
        }

        @Override
        public void onLogin(BtUserInfo userInfo, int code) {
            if (code == 0) {
                BtsdkLog.d("onLogin i = 0");
                SdkLoginCallBack loginCallBack = new SdkLoginCallBack();
                // Only code 0 counts as success; userId is the jalsaniaId field of the user info.
                loginCallBack.userId = userInfo.jalsaniaId;
                loginCallBack.token = userInfo.getToken();
                Args args = new Args();
                // arg1 carries the integer "garvobexId" meta-data value as text.
                args.arg1 = String.valueOf(BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "garvobexId"));
                getTargetsdkListener().onLoginSuccess(loginCallBack, args);
            } else {
                BtsdkLog.d("onLogin i != 200  i=" + code);
                // The manager's own code is not passed on; every failure reports CODE_LOGIN_FAIL.
                getTargetsdkListener().onLoginFail("登录失败", CODE_LOGIN_FAIL);
            }
        }

        @Override
        public void onLogout(int code) {
            // Logout and exit report success whatever code the manager gives.
            getTargetsdkListener().onLogoutSuccess();
        }

        @Override
        public void onExit(int code) {
            getTargetsdkListener().onExitSuccess();
        }

        @Override
        public void onPay(int code) {

        }
    };
}
