/*
 * Runs the shared SDK flow between a game and one channel SDK. A subclass implements the target
 * hooks and reports their outcome to the single targetsdkListener, which turns it into
 * OnSDKListener calls with 0 for success. Login has two steps: the channel login's token and user
 * id are posted to the OneSDK server's /user/login, and only a result code of 200 stores the
 * session user and tells the game it succeeded. Pay first posts an order to /pay/order and hands
 * the channel the ChargeResult only when it holds an order id. Role reports just keep the latest
 * GameRoleInfo for later order requests, and sdkInited must run first because it sets the game
 * listener that every report uses.
 */
package com.garvobex.onesdk.frame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.jalsania.datasdk.http.OkHttpCallBack;
import com.jalsania.datasdk.util.BtUtils;
import com.jalsania.datasdk.util.ContextUtil;
import com.garvobex.onesdk.PlatfromUtils;
import com.garvobex.onesdk.frame.constants.Constants;
import com.garvobex.onesdk.frame.eneity.AppChannelDefine;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.ChargeResult;
import com.garvobex.onesdk.frame.eneity.DeviceProperties;
import com.garvobex.onesdk.frame.eneity.OneUserInfo;
import com.garvobex.onesdk.frame.eneity.SdkLoginCallBack;
import com.garvobex.onesdk.frame.eneity.SessionRespData;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.LoginReusltInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.listener.OnTargetsdkListener;
import com.garvobex.onesdk.frame.permission.AbsPermissionChecker;
import com.garvobex.sdk.http.OkHttpUtil;
import com.garvobex.sdk.util.BtsdkLog;
import com.google.gson.JsonObject;

/**
 * The flow every channel shares: init, the OneSDK login session, the OneSDK pay order, role
 * reports and the game listener. A channel supplies the target SDK hooks and reports through
 * getTargetsdkListener().
 */
public abstract class BtSdkBusiness implements ISDKInterface {

    /**
     * Success code inside the OneSDK server's answer, not the code the game sees: a 200 answer
     * reaches the game as 0.
     */
    public static final int RESULT_CODE_SUCCESS = 200;
    /**
     * Reported to the game when the session request fails or its answer carries no result.
     */
    public static final int CODE_LOGIN_FAIL = -1;
    /**
     * Reported through onPayFail when no order id comes back, so the game receives onPay(-32).
     */
    public static final int CODE_ORDER_FAIL = -32;
    /**
     * Tags the permission request so that onRequestPermissionsResult can ignore answers to any
     * other request.
     */
    private static final int REQUEST_PERMISSION_CODE = 10001;

    /**
     * Set only by sdkInited, and every channel report is forwarded through it, so it must be set
     * before any other call.
     */
    private OnSDKListener sdkListener;
    /**
     * The logged-in OneSDK user. It is set only on a 200 session answer and cleared on logout or
     * destroy, so null means nobody is logged in.
     */
    private OneUserInfo currentUserInfo;
    /**
     * Last role the game reported; null until one of the role calls runs.
     */
    private GameRoleInfo roleInfo;
    /**
     * Built lazily on first use and reused after that.
     */
    private DeviceProperties deviceProperties;
    /**
     * Holds the checker between the permission request and its answer, one at a time; a later
     * request replaces it.
     */
    private AbsPermissionChecker permissionChecker;
    /**
     * Channel login result, stored just before afterLoginSuccess reads it.
     */
    private SdkLoginCallBack loginCallBack;
    private Args loginArgs;
    private boolean restarting;

    public abstract void targetSdkInit(OnTargetsdkListener listener);

    public abstract void targetsdkLogin(OnTargetsdkListener listener);

    public abstract void targetsdkLogout(OnTargetsdkListener listener);

    public abstract void targetSDkPay(SDKPaymentInfo payInfo, ChargeResult chargeResult, OnTargetsdkListener listener);

    public abstract void targetsdkExit(OnTargetsdkListener listener);

    public abstract void showToolFloat(Activity activity);

    public abstract void removeToolFloat(Activity activity);

    public abstract boolean isexitbyExitView();

    public abstract String getSDKVersionName();

    /**
     * The one bridge from channel results to the game: failures are logged and then forwarded with
     * the channel's own code, while successes map to 0.
     */
    private final OnTargetsdkListener targetsdkListener = new OnTargetsdkListener() {
        @Override
        public void onInitSuccess() {
            sdkListener.onInit(0);
        }

        @Override
        public void onInitFail(String msg, int code) {
            BtsdkLog.d("init fail: " + msg);
            sdkListener.onInit(code);
        }

        @Override
        public void onLoginSuccess(SdkLoginCallBack callBack, Args args) {
            // Both fields must be set before afterLoginSuccess runs, because it reads them to
            // build the session request.
            loginCallBack = callBack;
            loginArgs = args;
            afterLoginSuccess();
        }

        @Override
        public void onLoginFail(String msg, int code) {
            BtsdkLog.d("login fail: " + msg);
            sdkListener.onLogin(null, code);
        }

        @Override
        public void onLogoutSuccess() {
            // The session user is cleared first, so getCurrentUserId already returns null by the
            // time the game hears of the logout.
            currentUserInfo = null;
            removeToolFloat(ContextUtil.getCurrentActivity());
            sdkListener.onLogout(0);
        }

        @Override
        public void onLogoutFail(String msg, int code) {
            BtsdkLog.d("logout fail: " + msg);
            sdkListener.onLogout(code);
        }

        @Override
        public void onPaySuccess(String msg) {
            sdkListener.onPay(0);
        }

        @Override
        public void onPayFail(String msg, int code) {
            BtsdkLog.d("pay fail: " + msg);
            sdkListener.onPay(code);
        }

        @Override
        public void onExitSuccess() {
            sdkListener.onExit(0);
        }
    };

    public OnTargetsdkListener getTargetsdkListener() {
        return targetsdkListener;
    }

    @Override
    public void sdkInited(OnSDKListener sdkListener) {
        // Order matters: the listener is stored before the channel init, which may report at once
        // through targetsdkListener.
        this.sdkListener = sdkListener;
        sdkOncreate();
        targetSdkInit(targetsdkListener);
    }

    /**
     * Runs once when the SDK starts, before the channel's own init.
     */
    protected void sdkOncreate() {
        BtsdkLog.d(getClass().getSimpleName() + " " + getSDKVersionName() + " created");
    }

    @Override
    public void sdkLogin() {
        targetsdkLogin(targetsdkListener);
    }

    /**
     * The channel login succeeded: exchange its token for a OneSDK session.
     */
    protected void afterLoginSuccess() {
        // Needs loginCallBack to be set, as onLoginSuccess does. loginArgs may be null, in which
        // case toJsonTree turns it into JSON null.
        JsonObject reqData = new JsonObject();
        reqData.addProperty("oneId", getOneId());
        reqData.addProperty("token", loginCallBack.token);
        reqData.addProperty("userId", loginCallBack.userId);
        reqData.add("extArgs", getGson().toJsonTree(loginArgs));
        reqData.add("deviceProperties", getGson().toJsonTree(getDeviceProperties()));
        String url = Constants.getInstance().getURL() + "/user/login";
        BtsdkLog.d("session url = " + url);
        OkHttpUtil.getInstance(ContextUtil.getContext()).postJsonDataAsyn(url, reqData.toString(),
                new OkHttpCallBack<SessionRespData>() {
                    @Override
                    public void onFailure() {
                        // The hook still runs, with null, so subclasses can react to a failed
                        // request; then the game receives -1.
                        afterLoginSuccess(null);
                        sdkListener.onLogin(null, CODE_LOGIN_FAIL);
                    }

                    @Override
                    public void onResponse(SessionRespData session) {
                        // A missing body or result counts as -1. For example, result 200 yields
                        // 200, and a null body yields -1.
                        int code = session != null && session.result != null ? session.result.getResultCode() : CODE_LOGIN_FAIL;
                        if (code == RESULT_CODE_SUCCESS) {
                            // Stored before the hook and the game callback run, because
                            // getLoginResultInfo reads it.
                            currentUserInfo = session.oneUserInfo;
                            showToolFloat(ContextUtil.getCurrentActivity());
                        }
                        // Runs for every answer, success or not, after the user has been stored on
                        // success.
                        afterLoginSuccess(session);
                        // A non-200 server code goes to the game unchanged, so 403 reaches onLogin
                        // as 403, while 200 becomes 0.
                        if (code == RESULT_CODE_SUCCESS) {
                            sdkListener.onLogin(getLoginResultInfo(), 0);
                        } else {
                            sdkListener.onLogin(null, code);
                        }
                    }
                }, SessionRespData.class);
    }

    /**
     * The session answer, or null when the request failed.
     */
    protected void afterLoginSuccess(SessionRespData sessionRespData) {
    }

    /**
     * Needs currentUserInfo to be set. The token is the session user's extArgs.arg1, or null when
     * extArgs is absent.
     */
    private LoginReusltInfo getLoginResultInfo() {
        LoginReusltInfo info = new LoginReusltInfo();
        info.userId = currentUserInfo.userId;
        info.oneId = currentUserInfo.oneId;
        info.token = currentUserInfo.extArgs != null ? currentUserInfo.extArgs.arg1 : null;
        return info;
    }

    @Override
    public void sdkLogout() {
        targetsdkLogout(targetsdkListener);
    }

    /**
     * Asks the OneSDK server for an order, then lets the channel pay it.
     */
    @Override
    public void sdkPay(final SDKPaymentInfo paymentInfo) {
        JsonObject reqData = new JsonObject();
        reqData.addProperty("oneId", getOneId());
        // Null when nobody is logged in; addProperty then writes JSON null.
        reqData.addProperty("userId", getCurrentUserId());
        // Role fields are sent only after a role report. roleId always comes from the payment info
        // instead.
        if (roleInfo != null) {
            reqData.addProperty("roleName", roleInfo.getRoleName());
            reqData.addProperty("serverId", roleInfo.getServerId());
            reqData.addProperty("serverName", roleInfo.getServerName());
        }
        reqData.addProperty("roleId", paymentInfo.getRoleId());
        reqData.addProperty("money", paymentInfo.getMoney());
        reqData.addProperty("goodsId", paymentInfo.getPlatformGoodsId());
        reqData.addProperty("productName", paymentInfo.getProductName());
        reqData.addProperty("callBackStr", paymentInfo.getCallBackStr());
        reqData.addProperty("outOrderNo", paymentInfo.getOutOrderNo());
        reqData.add("extArgs", getGson().toJsonTree(paymentInfo.getArgs()));
        reqData.add("deviceProperties", getGson().toJsonTree(getDeviceProperties()));
        String url = Constants.getInstance().getURL() + "/pay/order";
        BtsdkLog.d("order url = " + url);
        OkHttpUtil.getInstance(ContextUtil.getContext()).postJsonDataAsyn(url, reqData.toString(),
                new OkHttpCallBack<ChargeResult>() {
                    @Override
                    public void onFailure() {
                        // Goes through targetsdkListener, so the failure is logged and the game
                        // receives onPay(-32).
                        targetsdkListener.onPayFail("order request failed", CODE_ORDER_FAIL);
                    }

                    @Override
                    public void onResponse(ChargeResult chargeResult) {
                        // An answer without an order id stops here and never reaches the channel.
                        if (chargeResult == null || TextUtils.isEmpty(chargeResult.orderId)) {
                            targetsdkListener.onPayFail("no order id", CODE_ORDER_FAIL);
                            return;
                        }
                        // The channel now pays this order and reports the outcome through the same
                        // listener.
                        targetSDkPay(paymentInfo, chargeResult, targetsdkListener);
                    }
                }, ChargeResult.class);
    }

    @Override
    public void sdkExit() {
        targetsdkExit(targetsdkListener);
    }

    @Override
    public void sdkDestroy() {
        // Hides the float and drops the user, while sdkListener and roleInfo stay set.
        removeToolFloat(ContextUtil.getCurrentActivity());
        currentUserInfo = null;
    }

    @Override
    public void showDeviceTransfer() {
        // Only logs; a channel may override it.
        BtsdkLog.d("showDeviceTransfer");
    }

    @Override
    public void showWalletBalance() {
        BtsdkLog.d("showWalletBalance");
    }

    @Override
    public void showPromotionWeb(PromotionWebListener promotionWebListener) {
        BtsdkLog.d("showPromotionWeb");
    }

    @Override
    public String getCurrentUserId() {
        return currentUserInfo != null ? currentUserInfo.userId : null;
    }

    public OneUserInfo getCurrentUserInfo() {
        return currentUserInfo;
    }

    public GameRoleInfo getRoleInfo() {
        return roleInfo;
    }

    @Override
    public void createRole(GameRoleInfo gameRoleInfo) {
        // Every role report (create, enter, upgrade, register, before stop) just replaces the
        // stored role, and none of them is sent anywhere by this class.
        roleInfo = gameRoleInfo;
    }

    @Override
    public void enterGame(GameRoleInfo gameRoleInfo) {
        roleInfo = gameRoleInfo;
    }

    @Override
    public void upgradRole(GameRoleInfo gameRoleInfo) {
        roleInfo = gameRoleInfo;
    }

    @Override
    public void registerAccount(GameRoleInfo gameRoleInfo) {
        roleInfo = gameRoleInfo;
    }

    @Override
    public void beforeGameStop(GameRoleInfo gameRoleInfo) {
        roleInfo = gameRoleInfo;
    }

    @Override
    public boolean isShowUserCenterButton() {
        return false;
    }

    @Override
    public void setRestartFlag(boolean isRestarting) {
        restarting = isRestarting;
        BtsdkLog.d("restarting = " + restarting);
    }

    @Override
    public void setcurrentmCtx(Activity activity) {
        ContextUtil.setCurrentActivity(activity);
    }

    /**
     * The channel's settings from the meta-data, or null when the app gives no garvobexId.
     */
    public AppChannelDefine getplatformInfo() {
        int oneId = BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "garvobexId");
        // A value of -1 means no channel: the method returns null, and getOneId then falls back to
        // 0.
        if (oneId == -1) {
            return null;
        }
        AppChannelDefine channelDefine = new AppChannelDefine();
        channelDefine.oneId = oneId;
        channelDefine.appExt1 = PlatfromUtils.getMetaData(ContextUtil.getContext(), "appExt1");
        return channelDefine;
    }

    /**
     * Reads the meta-data again on every call, and returns 0 when the app gives no garvobexId.
     */
    private int getOneId() {
        AppChannelDefine channelDefine = getplatformInfo();
        return channelDefine != null ? channelDefine.oneId : 0;
    }

    private DeviceProperties getDeviceProperties() {
        // Built once from the context and tagged with the channel SDK version, so later requests
        // and getDevJson share the same device data.
        if (deviceProperties == null) {
            deviceProperties = new DeviceProperties(ContextUtil.getContext());
            deviceProperties.setothersdkVersion(getSDKVersionName());
        }
        return deviceProperties;
    }

    private com.google.gson.Gson getGson() {
        // Shares OkHttpUtil's Gson, so request bodies use the same serializer as the HTTP layer.
        return OkHttpUtil.getInstance(ContextUtil.getContext()).getGson();
    }

    @Override
    public String getDevJson() {
        return getGson().toJson(getDeviceProperties());
    }

    /**
     * Asks the current activity for the checker's permission; the answer comes back through
     * onRequestPermissionsResult.
     */
    @Override
    public void checkCallPermission(AbsPermissionChecker absPermissionChecker) {
        Activity activity = ContextUtil.getCurrentActivity();
        // Without a current activity, the checker gets false at once and nothing is requested.
        if (activity == null) {
            absPermissionChecker.checkCall(false);
            return;
        }
        // Stored before the request is made, since the answer arrives later through
        // onRequestPermissionsResult.
        permissionChecker = absPermissionChecker;
        activity.requestPermissions(new String[]{absPermissionChecker.permission}, REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores other request codes and answers with no pending checker, such as a second answer
        // arriving after the first cleared it.
        if (requestCode != REQUEST_PERMISSION_CODE || permissionChecker == null) {
            return;
        }
        // Cleared before the callback, so a checker that starts a new check from checkCall is not
        // wiped afterwards.
        AbsPermissionChecker checker = permissionChecker;
        permissionChecker = null;
        // Only the first permission is checked. An empty result, as when the request is
        // interrupted, counts as denied.
        checker.checkCall(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * The lifecycle hooks do nothing here; a channel overrides the ones it needs.
     */
    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }
}
