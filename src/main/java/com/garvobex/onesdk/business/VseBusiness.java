/*
 * Adapts the shared SDK business flow to the VSE platform, with Google Play billing for payments.
 * Login reads a saved actid and uuid. When either is missing it asks the user server for them from
 * device data, then passes a session token built from the uuid to the target-SDK listener. After
 * the shared login step it fetches the user's terms-of-use status and may hold the user at a
 * policy dialog. Payments first retry lost orders saved in the billing database, then may run an
 * age-and-limit charge check whose result picks a dialog or starts billing. Account switching,
 * wallet balance, web pages, the advertising-id lookup and Adjust level events all use the mActId,
 * mUuid and current user info that login sets up.
 */
package com.garvobex.onesdk.business;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.aobi.common.utils.MD5Util;
import com.jalsania.datasdk.http.HttpDataUtil;
import com.jalsania.datasdk.http.OkHttpCallBack;
import com.jalsania.datasdk.loadingui.SDKDialog;
import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.BtUtils;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;
import com.jalsania.datasdk.util.RunningType;
import com.jalsania.datasdk.util.SharedPreferencesUtils;
import com.garvobex.onesdk.PlatfromUtils;
import com.garvobex.onesdk.common.VseConstants;
import com.garvobex.onesdk.frame.BtSdkBusiness;
import com.garvobex.onesdk.frame.PromotionWebListener;
import com.garvobex.onesdk.frame.eneity.AppChannelDefine;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.ChargeResult;
import com.garvobex.onesdk.frame.eneity.DeviceProperties;
import com.garvobex.onesdk.frame.eneity.OneUserInfo;
import com.garvobex.onesdk.frame.eneity.SdkLoginCallBack;
import com.garvobex.onesdk.frame.eneity.SessionRespData;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.listener.OnTargetsdkListener;
import com.garvobex.onesdk.google.GooglePayOperation;
import com.garvobex.onesdk.google.OrderChecker;
import com.garvobex.onesdk.google.db.DBOrderInfo;
import com.garvobex.onesdk.google.entity.CheckOrderRespData;
import com.garvobex.onesdk.google.entity.ConsumeData;
import com.garvobex.onesdk.login.DentityRespData;
import com.garvobex.onesdk.login.DeviceLoginReqData;
import com.garvobex.onesdk.login.SwitchBbsid;
import com.garvobex.onesdk.login.SwitchResult;
import com.garvobex.onesdk.partydata.PartyEventDataManager;
import com.garvobex.onesdk.vse.VseParams;
import com.garvobex.onesdk.vse.VseServer;
import com.garvobex.onesdk.vse.bean.IRespData;
import com.garvobex.onesdk.vse.bean.VseChargeCheckReqData;
import com.garvobex.onesdk.vse.bean.VseChargeResultReqData;
import com.garvobex.onesdk.vse.bean.VseGetReadPolicyReqData;
import com.garvobex.onesdk.vse.bean.VseGetReadPolicyRespData;
import com.garvobex.onesdk.vse.bean.VseJoinpassSetReqData;
import com.garvobex.onesdk.vse.bean.VseSetReadPolicyReqData;
import com.garvobex.onesdk.vse.bean.VseWalletBalanceReqData;
import com.garvobex.onesdk.vse.bean.VseWalletBalanceRespData;
import com.garvobex.onesdk.vse.callback.IReqListener;
import com.garvobex.onesdk.vse.dialog.VseAlertDialog;
import com.garvobex.onesdk.vse.dialog.VseBalanceDialog;
import com.garvobex.onesdk.vse.dialog.VseDialog;
import com.garvobex.onesdk.vse.dialog.VseMsgAndBtnDialog;
import com.garvobex.onesdk.vse.dialog.VseMsgDialog;
import com.garvobex.onesdk.vse.dialog.VseProtectedInformationDialog;
import com.garvobex.onesdk.vse.dialog.VseReadPolicyDialog;
import com.garvobex.onesdk.vse.web.VseWebActivity;
import com.garvobex.sdk.http.OkHttpUtil;
import com.garvobex.sdk.util.BtsdkLog;
import com.garvobex.sdk.util.DebugUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class VseBusiness extends BtSdkBusiness {

    /**
     * Built by getDeviceProperties on first use and then reused, so the SDK version is written
     * into it only once.
     */
    protected DeviceProperties mDeviceProperties; // 设备属性
    /**
     * Filled from preferences in targetsdkLogin or from the identity response. getJoinCode,
     * getActId24, every VSE request and the web page extras read it, so login must have run first.
     */
    protected String mActId;
    /**
     * Device uuid paired with mActId. getSession hashes it into the login token, so it must be
     * non-null whenever getSession runs.
     */
    protected String mUuid;

    /**
     * Set by showPromotionWeb only when the listener passed in is non-null. promotionWebClose
     * calls through it.
     */
    private PromotionWebListener promotionWebListener;
    /**
     * Captured in targetsdkLogin. It is then used by the identity callbacks, googlePay and the
     * billing results, so payment reporting assumes a login has set it.
     */
    private OnTargetsdkListener mTargetsdkListener;

    /**
     * Boolean manifest meta-data key. When true, targetSDkPay runs the server charge check before
     * billing.
     */
    private static final String META_YEAR_LIMIT_KEY = "bt_year_limit";

    // ====================本地保存信息=======================
    private static final String SP_NAME = "bt_vse";
    /**
     * The preferences file named by SP_NAME holds the uuid, the actid and the last accepted policy
     * version under these keys. saveUuid and saveActid never write an empty value into it.
     */
    private static final String SP_KEY_UUID = "uuid";
    private static final String SP_KEY_ACTID = "actid";
    /**
     * Written only after the server accepts setReadPolicy. judge2ReadPolicy parses it as an
     * integer and compares it with the version the server returns.
     */
    private static final String SP_KEY_LATEST_POLICY_VER = "latest_policy_ver";     // 最新读过的政策版本号
    // ===================渠道类型==========================
    private static final String VSE_PAY_TYPE_GOOGLE = "2";

    /**
     * Fallback advertising id sent as the AAID web extra. It is used until the background lookup
     * delivers a non-empty id through aaIdHandler.
     */
    private String googleAAId = "00000000-0000-0000-0000-000000000000";
    /**
     * What-code checked by aaIdHandler, so any other message posted to that handler is ignored.
     */
    private static final int AAID_MESSAGE_KEY = 20001;
    /**
     * Created once by showSdkDialog and reused. Login shows it before the policy request, and
     * judge2ReadPolicy or the policy-failure path dismisses it.
     */
    private SDKDialog sdkDialog;

    /**
     * Hold the dialog currently shown so its button listener can dismiss it. The age-limit dialogs
     * clear the field after dismissing, and a new dialog replaces any earlier reference.
     */
    private VseAlertDialog vseAlertDialog;
    private VseMsgAndBtnDialog vseMsgAndBtnDialog;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object. The
     * lookup runs in the background, but googleAAId is written on that thread. An empty id leaves
     * the current value in place.
     */
    @SuppressLint("HandlerLeak")
    Handler aaIdHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == AAID_MESSAGE_KEY){
                    String googleAAId = (String) msg.obj;
                    Log.d(BtsdkLog.TAG, "Get the googleAaId =" + googleAAId);
                if(!TextUtils.isEmpty(googleAAId)){
                    VseBusiness.this.googleAAId = googleAAId;
                }
            }
        }
    };

    /**
     * Indexed directly by role level in upgradRole, so level 7 reads index 7 and level 19 reads
     * index 19. Entries 0 to 6 are never read, because upgradRole returns for levels up to 6
     * before indexing.
     */
    private String[] eventRole_LowLevels = {
            "0",//默认lv值，不向服务器
            "1",//默认lv值，不向服务器
            "2",//默认lv值，不向服务器
            "3",//默认lv值，不向服务器
            "4",//默认lv值，不向服务器
            "5",//默认lv值，不向服务器
            "6",//默认lv值，不向服务器
            "pbcpdq", // lv7
            "hv9fo6", // lv8
            "fuh7w1", // lv9
            "qzwf5y", // lv10
            "c3aa3t", // lv11
            "eupcop", // lv12
            "t6o4w0", // lv13
            "wgdt7a", // lv14
            "nxvcbj", // lv15
            "t1hs1h", // lv16
            "yx1vi2", // lv17
            "edat3m", // lv18
            "pzkm9d" // lv19
    };
    /**
     * Indexed by role level divided by ten, for multiples of ten from 20: level 20 reads index 2
     * and level 70 reads index 7, the last entry. Entries 0 and 1 are never read, because lower
     * levels use the other table.
     */
    private String[] eventRole_HighLevels = {
            "0",//默认lv值，不向服务器
            "1",//默认lv值，不向服务器
            "ovjtcd", // lv20
            "q22rls", // lv30
            "supwkt", // lv40
            "najywq", // lv50
            "cu29lv", // lv60
            "irfb4r" // lv70
    };
    /**
     * The integer manifest meta-data debugconfig picks the server domain: 1 selects a local host,
     * 2 the test host, and 0 or any other value the production host. Cases 1 and 2 also turn both
     * loggers on.
     */
    public VseBusiness() {
        DebugUtils.getInstance().setCodeFlag(false);
        int debugConfig = BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "debugconfig");
        switch (debugConfig) {
            case 1:
                DebugUtils.getInstance().setLogFalg(true);
                com.jalsania.datasdk.util.DebugUtils.getInstance().setLogFalg(true);
                DebugUtils.getInstance().setCustomDomain("http://10.18.6.128:8084");
                break;
            case 2:
                DebugUtils.getInstance().setLogFalg(true);
                com.jalsania.datasdk.util.DebugUtils.getInstance().setLogFalg(true);
                DebugUtils.getInstance().setCustomDomain("https://test-sdk.game-portal.example");
                break;
            case 0:
            default:
                DebugUtils.getInstance().setCustomDomain("https://sdk.game-portal.example");
                break;
        }

        // 关闭日志
        DebugUtils.getInstance().setLogFalg(false);
        // Together with the line above, this turns both loggers off after the switch. Debugconfig
        // 1 and 2 therefore end with logging disabled, and only their domain choice remains in
        // effect.
        com.jalsania.datasdk.util.DebugUtils.getInstance().setLogFalg(false);
        DebugUtils.getInstance().setDebug(RunningType.YangCaoServer);
    }

    /**
     * Initialises Google billing, then starts the advertising-id lookup on a worker thread,
     * because the advertising-id client blocks.
     */
    @Override
    protected void sdkOncreate() {
        super.sdkOncreate();
        // 初始化Google支付
        GooglePayOperation.getInstance(ContextUtil.getContext()).initPay();

        //  初始化AAId
        newThreadToGetAaId();
    }

    @Override
    public void enterGame(GameRoleInfo gameUserInfo) {
        // Lost orders are retried before each enter-game and each payment. Purchases that were
        // billed but not confirmed earlier are checked again as soon as the player is active.
        supportOrder();
        super.enterGame(gameUserInfo);
    }

    @Override
    public void sdkPay(SDKPaymentInfo paymentInfo) {
        // Runs the same lost-order retry as enterGame before handing the payment to the shared
        // flow.
        supportOrder();
        super.sdkPay(paymentInfo);
    }

    /**
     * 对数据库中保存的丢失订单进行补单，补单成功后删除该订单
     */
    public void supportOrder() {
        // Each stored order gets its own asynchronous check, so several orders are checked
        // concurrently. An order is deleted from the database only when its response has a
        // non-null result. A failed or empty check leaves the order for the next retry.
        for (final DBOrderInfo dbOrderInfo : GooglePayOperation.getInstance(ContextUtil.getContext()).getDBOrder()) {
            try {
                // Round-trips the stored JSON through JSONObject to serialize it again. If the
                // text does not parse, the exception is printed and the original string is sent
                // unchanged.
                dbOrderInfo.checkOrderReqJson = new JSONObject(dbOrderInfo.checkOrderReqJson).toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            BtsdkLog.d("对数据库中保存的丢失订单进行补单，订单信息：" + dbOrderInfo.toString());
            OrderChecker.getInstance(ContextUtil.getContext()).checkOrder(dbOrderInfo.checkOrderReqJson,
                    new OkHttpCallBack<CheckOrderRespData>() {
                        @Override
                        public void onFailure() {
                            BtsdkLog.d("补单失败");
                        }

                        @Override
                        public void onResponse(CheckOrderRespData respData) {
                            if (respData != null && respData.getResult() != null) {
                                BtsdkLog.d("补单成功：" + respData.toString());
                                GooglePayOperation.getInstance(ContextUtil.getContext()).deleteDBOrder(dbOrderInfo);
                            }
                        }
                    });
        }
    }

    @Override
    public void onStart(Activity activity) {
        super.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        super.onStop(activity);
    }

    @Override
    public void sdkInited(OnSDKListener sdkListener) {
        super.sdkInited(sdkListener);
    }

    @Override
    public void onResume(Activity activity) {
        // Adjust.onResume here and Adjust.onPause in onPause bracket each foreground period, which
        // gives Adjust the time the app spends in the foreground.
        super.onResume(activity);
        // 计入app有多少分钟在前台
        Adjust.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        // Ends the foreground period that onResume opened for Adjust.
        Adjust.onPause();
    }

    /**
     * 登录流程是：接口通过设备信息登录获取uuid  -> uuid去换sessionId
     */
    @Override
    public void targetsdkLogin(OnTargetsdkListener targetsdkListener) {
        // Kept in a field because the asynchronous identity callbacks and the later payment
        // callbacks report through it.
        this.mTargetsdkListener = targetsdkListener;
            // Both ids are read again from preferences on every login. hasIdentity needs both to
            // be non-empty, so one missing value sends the flow through the device request again.
            mActId = getLocalActid();
            mUuid = getLocalUuid();
        if (hasIdentity()) {
            getSession(mTargetsdkListener);
        } else {//没有账号，进行登录
            getIdentity();
        }
    }

    /**
     * 判断本地是否缓存有登录才有的唯一标识信息
     *
     * @return
     */
    protected boolean hasIdentity() {
        return !TextUtils.isEmpty(mActId) && !TextUtils.isEmpty(mUuid);
    }


    /**
     * 本地没有账号时，通过设备信息请求账号
     *
     */
    private void getIdentity() {
        // Every failure on this path is reported through onLoginFail with code -21.
        OkHttpCallBack callBack = new OkHttpCallBack<DentityRespData>() {
            @Override
            public void onFailure() {
                BtsdkLog.d("onFailure ");

                mTargetsdkListener.onLoginFail("请求设备登录失败", -21);
            }

            @Override
            public void onResponse(DentityRespData response) {
                BtsdkLog.d("onResponse ");

                // A null body means parsing failed or nothing came back. The login ends there and
                // nothing is saved.
                if (response == null) {
                    mTargetsdkListener.onLoginFail("登录后返回数据错误", -21);
                    return;
                }

                BtsdkLog.d(response.uuid + "--" + response.actid + "");

                // The fields are assigned before the emptiness check. A response missing one id
                // therefore leaves that partial state in memory, while the preferences keep their
                // earlier values.
                mActId = response.actid;
                mUuid = response.uuid;
                if (TextUtils.isEmpty(mActId) || TextUtils.isEmpty(mUuid)) {
                    // 服务器出错
                    mTargetsdkListener.onLoginFail("服务器出错，登录失败", -21);
                    return;
                }

                // Saving must come before getSession, because getSession reads arg1 and arg2 back
                // from preferences rather than from the fields.
                saveActid(mActId);
                saveUuid(mUuid);
                BtsdkLog.d("服务器返回[ActId：" + mActId + ",UuId:" + mUuid + "]");

                getSession(mTargetsdkListener);
            }
        };

        // The device request carries the device properties, the oneId and extra args: the Android
        // id in arg1, the download source in arg3 ("GPF" when the meta-data is empty), then
        // language, country and currency code in arg4 to arg6.
        DeviceLoginReqData reqData = new DeviceLoginReqData();
        reqData.deviceProperties = getDeviceProperties();
        reqData.oneId = getOneId();
        Args extArgs = new Args();
        extArgs.arg1 = BtUtils.getAndroidId(ContextUtil.getContext());
        String downloadSource = PlatfromUtils.getMetaData(ContextUtil.getContext(), "DownloadSource");
        extArgs.arg3 = TextUtils.isEmpty(downloadSource) ? "GPF" : downloadSource;

        // 获取Local信息
        Resources resources = ContextUtil.getContext().getResources();
        Locale locale = resources.getConfiguration().locale;
        extArgs.arg4 = locale.getLanguage();
        extArgs.arg5 = locale.getCountry();
        // Currency.getInstance(Locale) needs a locale whose country has a currency. A
        // language-only locale makes it throw IllegalArgumentException.
        extArgs.arg6 = Currency.getInstance(locale).getCurrencyCode();
        reqData.extArgs = extArgs;

        String url = VseConstants.getUserServerUrl(VseConstants.GET_IDENTITY);
        BtsdkLog.d("url = " + url);
        String postData = reqData.toJson(ContextUtil.getContext());
        // A null serialization is posted as an empty body, so the request is still sent.
        postData = postData != null ? postData : "";
        BtsdkLog.d("postData = " + postData);
        OkHttpUtil.getInstance(ContextUtil.getContext()).postJsonDataAsyn(url, postData, callBack, DentityRespData.class);
    }


    /**
     * uuid去换取sdk登录必须的sessionID
     *
     * @param targetsdkListener
     */
    private void getSession(OnTargetsdkListener targetsdkListener) {
        // Makes no network call: it builds the callback and args locally and reports login success
        // at once.
        SdkLoginCallBack callBack = new SdkLoginCallBack();
        // The token is the decimal text of the uuid's String.hashCode, which can be negative.
        // mUuid is non-null here because hasIdentity or the identity-response check came first.
        callBack.token = "" + mUuid.hashCode(); // 伪造
        // arg1 holds the uuid and arg2 the actid, both read back from preferences. arg3 to arg6
        // repeat the download source and locale fields of the device request.
        Args extArgs = new Args();
        extArgs.arg1 = getLocalUuid();
        extArgs.arg2 = getLocalActid();
        String downloadSource = PlatfromUtils.getMetaData(ContextUtil.getContext(), "DownloadSource");
        extArgs.arg3 = TextUtils.isEmpty(downloadSource) ? "GPF" : downloadSource;
        // 获取Local信息
        Resources resources = ContextUtil.getContext().getResources();
        Locale locale = resources.getConfiguration().locale;
        extArgs.arg4 = locale.getLanguage();
        extArgs.arg5 = locale.getCountry();
        extArgs.arg6 = Currency.getInstance(locale).getCurrencyCode();
        targetsdkListener.onLoginSuccess(callBack, extArgs);
    }

    @Override
    protected void afterLoginSuccess() {
        super.afterLoginSuccess();
    }


    @Override
    public void targetsdkLogout(OnTargetsdkListener targetsdkListener) {
        // Logout makes no server request and reports success at once.
        BtsdkLog.d("VSE.targetsdkLogout");
        getTargetsdkListener().onLogoutSuccess();
    }

    @Override
    public void targetSdkInit(OnTargetsdkListener listener) {
        // 不做任何操作，本身没有任何请求
        listener.onInitSuccess();
    }

    @Override
    public void targetSDkPay(SDKPaymentInfo payInfo, final ChargeResult chargeResult, OnTargetsdkListener listener) {
        BtsdkLog.d("targetSDkPay");
        // A payment needs a ticket id in args.arg1. Null args or an empty arg1 fail at once with
        // -31, before any billing or server call.
        if (payInfo.getArgs() == null || "".equals(payInfo.getArgs().arg1)) {
            listener.onPayFail("ticketId 需要在额外字段中传入", -31);
            return;
        }

        // Without the bt_year_limit meta-data flag, the age and charge check is skipped and
        // googlePay is called with an empty charge id, as there is no server charge.
        boolean yearLimit = BtUtils
                .getbooleanMeTaData(ContextUtil.getContext(),
                        META_YEAR_LIMIT_KEY);
        // 不需要年龄检查，则直接跳转google支付
        if (!yearLimit) {
            BtsdkLog.d("Go To googlepay without yaerLimit");
            googlePay(payInfo, chargeResult, "");
            return;
        }

        BtsdkLog.d("jp's ticketId = " + payInfo.getArgs().arg1);
        // The user info is read once and used for the bbsid and the login token. Its userId is
        // used before the null check further down, so a logged-in user is a precondition.
        final OneUserInfo extqUserInfo = getCurrentUserInfo();
        BtsdkLog.d("检查是否可以充值:" + getCurrentUserInfo().userId);
        // The charge-check request carries the actid, the bbsid, the ticket id, the user mode, pay
        // type "2" for Google, and the price as the decimal text of payInfo.getMoney().
        VseChargeCheckReqData chargeCheckReqData = new VseChargeCheckReqData();
        chargeCheckReqData.setActid(getLocalActid());
        chargeCheckReqData.setBbsid(extqUserInfo.userId);
        chargeCheckReqData.setTicket_id(payInfo.getArgs().arg1);
        chargeCheckReqData.setUser_mode("0"); // 玩家自己点击充值
        chargeCheckReqData.setPay_type(VSE_PAY_TYPE_GOOGLE);
        chargeCheckReqData.setTicket_price(String.valueOf(payInfo.getMoney()));
        // Each VSE call builds a new VseServer with the channel secret key, takes its server time
        // once, and puts the login token, the actid and that time into its params. The same
        // pattern repeats in every VSE request below.
        VseServer vseServer = new VseServer();
        vseServer.setSecretKey(getSecretKey());
        String time = vseServer.getJPTime();
        VseParams vseParams = vseServer.getVseParams();
        if (extqUserInfo != null && extqUserInfo.extArgs != null) {
            vseParams.setLogintoken(extqUserInfo.extArgs.arg1);
        }
        vseParams.setActid(mActId);
        vseParams.setJsttime(time);
        VseYearLimit yearLimitChargeCheck = new VseYearLimit(ContextUtil.getContext(), chargeCheckReqData, vseServer);
        yearLimitChargeCheck.charge_check(extqUserInfo.userId,
                new VseYearLimit.ChargeCheckListener() {
                    @Override
                    public void chargeCheckResult(final int userMode,
                                                  final int permitMode, final String chargeId) {
                        // VseYearLimit results are moved to the main thread, because every outcome
                        // either shows a dialog or starts the billing flow.
                        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                handlerPermitMode(userMode, permitMode, chargeId,
                                        payInfo, chargeResult);
                            }
                        });
                    }

                    @Override
                    public void chargeFail(final int errorCode) {
                        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed check reports an empty message with the server's error
                                // code.
                                getTargetsdkListener()
                                        .onPayFail("", errorCode);
                            }
                        });
                    }
                });
    }

    /**
     * Permit mode 0 starts billing when the user mode is 0, and asks for confirmation when it is 2
     * or 3. Modes 840 and 843 show the unknown-reason dialog, 844 the under-seven dialog, and 845
     * the limit dialog for user modes 2 and 3. Any other combination, such as permit 0 with user
     * mode 1, shows nothing and calls no listener.
     */
    private void handlerPermitMode(int userMode, int permitMode,
                                   String chargeId, SDKPaymentInfo payInfo,
                                   ChargeResult chargeResult) {
        switch (permitMode) {
            case 0: // 默认OK
                if (userMode == 0) { // 没有制限(0):继续充值支付
                    googlePay(payInfo, chargeResult, chargeId);
                } else if (userMode == 2 || userMode == 3) { // H,M类
                    showYearLimitDialog2(payInfo, chargeResult, chargeId);
                }
                break;
            case 840:
            case 843:
                showYearLimitDialog6();
                break;
            case 844: // 未满7岁->不能购买
                showYearLimitDialog5();
                break;
            case 845: // 达到上限->无法储值
                if (userMode == 2 || userMode == 3) { // H,M类
                    showYearLimitDialog3();
                }
                break;
            default:

                break;
        }
    }

    /**
     * Confirmation dialog. Yes dismisses it and starts billing with the checked charge id. No
     * dismisses it and shows the guardian-consent message, which ends the payment with -35.
     */
    private void showYearLimitDialog2(final SDKPaymentInfo payInfo,
                                      final ChargeResult chargeResult, final String charge_id) {
        vseAlertDialog = new VseAlertDialog(ContextUtil.getCurrentActivity());
        vseAlertDialog.setNoBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vseAlertDialog.dismiss();
                vseAlertDialog = null;
                showYearLimitDialog4();
            }
        });
        vseAlertDialog.setYesBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vseAlertDialog.dismiss();
                vseAlertDialog = null;
                googlePay(payInfo, chargeResult, charge_id);
            }
        });
        vseAlertDialog.show();
    }

    /**
     * Each of the message dialogs below has one button that dismisses it and fails the payment
     * with -35, so the game learns the outcome only after the user taps it. Only the message
     * resource and the failure text differ between them.
     */
    private void showYearLimitDialog3() { // msg3
        vseMsgAndBtnDialog = new VseMsgAndBtnDialog(
                ContextUtil.getContext());
        vseMsgAndBtnDialog.setBtnBackground(ResourceUtil.getDrawableId(
                ContextUtil.getContext(), "vse_msg_okbtn"));
        vseMsgAndBtnDialog
                .setMsgView(ContextUtil
                        .getContext()
                        .getResources()
                        .getString(
                                ResourceUtil
                                        .getStringId(ContextUtil.getContext(),
                                                "vse_year_purchaselimit")));
        vseMsgAndBtnDialog.setMsgBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vseMsgAndBtnDialog.dismiss();
                vseMsgAndBtnDialog = null;
                getTargetsdkListener()
                        .onPayFail("到达充值上限，无法储值", -35);
            }
        });
        vseMsgAndBtnDialog.show();
    }

    /**
     * Reached from the no button of showYearLimitDialog2.
     */
    private void showYearLimitDialog4() {
        vseMsgAndBtnDialog = new VseMsgAndBtnDialog(
                ContextUtil.getContext());
        vseMsgAndBtnDialog.setBtnBackground(ResourceUtil.getDrawableId(
                ContextUtil.getContext(), "vse_msg_okbtn"));
        vseMsgAndBtnDialog
                .setMsgView(ContextUtil
                        .getContext()
                        .getResources()
                        .getString(
                                ResourceUtil
                                        .getStringId(ContextUtil.getContext(),
                                                "vse_year_yearsoldlimit")));
        vseMsgAndBtnDialog.setMsgBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vseMsgAndBtnDialog.dismiss();
                vseMsgAndBtnDialog = null;
                getTargetsdkListener()
                        .onPayFail("需要监护人同意方可购买", -35);
            }
        });
        vseMsgAndBtnDialog.show();
    }

    /**
     * Shown for permit mode 844.
     */
    private void showYearLimitDialog5() {
        vseMsgAndBtnDialog = new VseMsgAndBtnDialog(
                ContextUtil.getContext());
        vseMsgAndBtnDialog.setBtnBackground(ResourceUtil.getDrawableId(
                ContextUtil.getContext(), "vse_msg_okbtn"));
        vseMsgAndBtnDialog
                .setMsgView(ContextUtil
                        .getContext()
                        .getResources()
                        .getString(
                                ResourceUtil
                                        .getStringId(ContextUtil.getContext(),
                                                "vse_year_7yearsoldlimit")));
        vseMsgAndBtnDialog.setMsgBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vseMsgAndBtnDialog.dismiss();
                vseMsgAndBtnDialog = null;
                getTargetsdkListener().onPayFail("未满7岁，无法购买", -35);
            }
        });
        vseMsgAndBtnDialog.show();
    }

    /**
     * Shown for permit modes 840 and 843.
     */
    private void showYearLimitDialog6() {
        vseMsgAndBtnDialog = new VseMsgAndBtnDialog(
                ContextUtil.getContext());
        vseMsgAndBtnDialog.setBtnBackground(ResourceUtil.getDrawableId(
                ContextUtil.getContext(), "vse_msg_okbtn"));
        vseMsgAndBtnDialog
                .setMsgView(ContextUtil
                        .getContext()
                        .getResources()
                        .getString(
                                ResourceUtil
                                        .getStringId(ContextUtil.getContext(),
                                                "vse_year_unknowreason")));
        vseMsgAndBtnDialog.setMsgBtnOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vseMsgAndBtnDialog.dismiss();
                vseMsgAndBtnDialog = null;
                getTargetsdkListener().onPayFail("因未知原因，无法购买", -35);
            }
        });
        vseMsgAndBtnDialog.show();
    }

    private void googlePay(SDKPaymentInfo payInfo, ChargeResult chargeResult,
                           final String charge_id) {
        // A missing charge id fails the payment with -36 before Google Play billing is started;
        // the empty one of a payment without the year-limit check goes on to billing.
        if (charge_id == null) {
            BtsdkLog.d("charge_Id is null");
            mTargetsdkListener.onPayFail("charge_Id is null", -36);
        } else {
            // The charge id goes with the purchase into GooglePayOperation.pay as product type
            // "inapp". Success and failure both report through mTargetsdkListener, failure with
            // -36.
            GooglePayOperation.getInstance(ContextUtil.getContext())
                    .pay("inapp", payInfo, chargeResult, getCurrentUserInfo(), charge_id,
                            new GooglePayOperation.OnPayListener() {
                                @Override
                                public void onPaySuccess(ConsumeData consumeData) {
                                    VseBusiness.this.mTargetsdkListener
                                            .onPaySuccess("google支付完成");
                                }

                                @Override
                                public void onPayFail() {
                                    mTargetsdkListener.onPayFail("google支付失败", -36);
                                }
                            });
        }
    }

    // 通过谷歌支付结果上报
    private void vseChargeResult(ConsumeData consumeData){
        // Builds a result report from the purchase data of a consumed Google order and sends it
        // through doVseChargeResult.
        final OneUserInfo userInfo = getCurrentUserInfo();

        // userInfo is dereferenced here without a null check, so a user must be logged in.
        VseChargeResultReqData reqData = new VseChargeResultReqData().setBbsid(userInfo.userId);
        reqData.setCharge_id("2017092615424527bv3hA0000986379105"); // stub data
        reqData.setResult_code(consumeData.getPurchaseData());
        doVseChargeResult(userInfo, reqData);
    }

    /**
     * 调用chargeResult成功以后，立即删除本地保存的充值结果数据
     *
     */
    private void doVseChargeResult(OneUserInfo userInfo, final VseChargeResultReqData vseChargeResultReqData) {
        // On success the whole "vse_charge_result" preferences file is cleared, so one successful
        // report also drops every other saved result. On failure this request is saved under a new
        // timestamp key for UploadVSEChargeResultFromSP.
        VseServer vseServer = new VseServer();
        vseServer.setSecretKey(getSecretKey());
        String jpTime = vseServer.getJPTime();
        VseParams vseParams = vseServer.getVseParams();
        if (userInfo != null && userInfo.extArgs != null) {
            vseParams.setLogintoken(userInfo.extArgs.arg1);
        }
        vseParams.setActid(mActId);
        vseParams.setJsttime(jpTime);
        vseServer.chargeResult(new IReqListener<VseChargeResultReqData, IRespData>() {

            @Override
            public VseChargeResultReqData getReqData() {
                return vseChargeResultReqData;
            }

            @Override
            public IRespData onSuccess(Response response) {
                SharedPreferences checkSp = ContextUtil.getContext().getSharedPreferences("vse_charge_result", Context.MODE_APPEND);
                checkSp.edit().clear().commit(); // 发送接口成功后，删除本地数据
                BtsdkLog.d("doVseChargeResult response = "
                        + HttpDataUtil.readJsonData(response.body().byteStream()));
                return null;
            }

            @Override
            public void onFail(int code, String error) {
                BtsdkLog.d("code = " + code
                        + " , msg = " + error);
                // Only a failed report is kept, so the file holds just the results still waiting
                // to be sent.
                saveVSEChargeResultToSP(vseChargeResultReqData); // 只有失败后才需要保存到本地
            }
        });
    }

    // 上报失败后将数据(VseChargeResultReqData)保存到本地，以当前毫秒时间为键
    private void saveVSEChargeResultToSP(VseChargeResultReqData vseChargeResultReqData){
        SharedPreferences checkSp = ContextUtil.getContext().getSharedPreferences("vse_charge_result", Context.MODE_APPEND);
        String vseDateString = OkHttpUtil.getInstance(ContextUtil.getContext()).getGson()
                .toJson(vseChargeResultReqData);
        // The key is the millisecond time of the save. Two failures in the same millisecond share
        // a key, and the later write replaces the earlier one.
        checkSp.edit().putString(String.valueOf(System.currentTimeMillis()), vseDateString).commit();
    }

    // 重新上报本地保存的充值结果
    private void UploadVSEChargeResultFromSP(){
        // Every saved entry is sent again with the current user info. A success clears the file. A
        // failure writes the entry again under a new key while its old key stays, so the same
        // result can then appear twice.
        List<String> vseChargeResultString = new ArrayList<>();
        SharedPreferences checkSp = ContextUtil.getContext().getSharedPreferences("vse_charge_result", Context.MODE_APPEND);
        Set<String> keyList= checkSp.getAll().keySet();
        for(String key:keyList){
            String vseDateResultString = (String) checkSp.getAll().get(key);
            VseChargeResultReqData reqData = OkHttpUtil.getInstance(ContextUtil.getContext()).getGson().fromJson(vseDateResultString,
                    VseChargeResultReqData.class);
            doVseChargeResult(getCurrentUserInfo(), reqData);
        }
    }


    @Override
    public void targetsdkExit(OnTargetsdkListener targetsdkListener) {

        // 退出 GooglePay SDK
        GooglePayOperation.getInstance(ContextUtil.getContext()).recycle();

        targetsdkListener.onExitSuccess();
    }

    @Override
    public void showDeviceTransfer() {
        super.showDeviceTransfer();
        // 显示VSE设备转移界面
        Activity activity = ContextUtil.getCurrentActivity();
        // The transfer dialog and the balance dialog below both need a current activity; without
        // one nothing is shown.
        if (activity != null) {
            VseDialog vseDialog = new VseDialog(activity);
            vseDialog.show();
        }
    }

    @Override
    public void showWalletBalance() {
        super.showWalletBalance();
        Activity activity = ContextUtil.getCurrentActivity();
        if (activity != null) {
            // VSE余额界面
            VseBalanceDialog vseBalanceDialog = new VseBalanceDialog(activity);
            vseBalanceDialog.show();
        }
    }

    @Override
    public void showUserCenter() {
    }

    @Override
    public void showBBSpage() {
    }

    @Override
    public void showToolFloat(Activity activity) {
    }

    @Override
    public void removeToolFloat(Activity activity) {
    }


    @Override
    public void showUI(final int flag) {
        // Runs on the main thread because every branch builds dialogs or starts activities. Flags
        // 1 and 3 call showUserCenter and flag 2 calls showBBSpage, whose bodies are empty here.
        // Flag 4 opens the balance dialog, 5 the information menu, 6 an event page with the
        // current user id, and any other flag does nothing.
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                switch (flag) {
                    case 1:
                        showUserCenter();
                        break;
                    case 2:
                        showBBSpage();
                        break;
                    case 3:
                        showUserCenter();
                        break;
                    case 4: // VSE余额界面
                        Activity activity = ContextUtil.getCurrentActivity();
                        if (activity != null) {
                            VseBalanceDialog vseBalanceDialog = new VseBalanceDialog(activity);
                            vseBalanceDialog.show();
                        }
                        break;
                    case 5:
                        Activity activity1 = ContextUtil.getCurrentActivity();
                        if (activity1 != null) {
                            VseProtectedInformationDialog vseProtectedInformationDialog = new VseProtectedInformationDialog(activity1);
                            // Each menu entry opens either the system browser or VseWebActivity.
                            // Only the VseWebActivity pages receive the account extras such as
                            // ActID, BBSID and AAID.
                            vseProtectedInformationDialog.setProtectInformationListener(new VseProtectedInformationDialog.ProtectInformationClickListener() {
                                @Override
                                public void onNotify() {
                                    BtsdkLog.d("onNotify");
                                    //　最新公式情報
                                    startBrowseActivity("https://www.game-portal.example/");
                                }

                                @Override
                                public void onTwitter() {
                                    BtsdkLog.d("onTwitter");
                                    //　公式Twitter
                                    startBrowseActivity("https://twitter.com/example_official");
                                }

                                @Override
                                public void onHelp() {
                                    BtsdkLog.d("onHelp");
                                    //　ﾍﾙﾌﾟ
                                    startVseWebActivity("https://www.game-portal.example/support/help/", getCurrentUserId(), false);
                                }

                                @Override
                                public void onFaq() {
                                    BtsdkLog.d("onFaq");
                                    //　FAQ
                                    startVseWebActivity("https://www.game-portal.example/support/faq/?app", getCurrentUserId(), false);
                                }

                                @Override
                                public void onRule() {
                                    BtsdkLog.d("onRule");
                                    //　VSE会員利用規約
                                    startVseWebActivity("https://www.game-portal.example/support/rule_app.html", getCurrentUserId(), false);
                                }

                                @Override
                                public void onIndex() {
                                    BtsdkLog.d("onIndex");
                                    //　特定商取引法に基づく表示
                                    startVseWebActivity("https://www.game-portal.example/support/tokusyo/index_app.html", getCurrentUserId(), false);
                                }

                                @Override
                                public void onPolicy() {
                                    BtsdkLog.d("onPolicy");
                                    //　プライバシーポリシー　
                                    startBrowseActivity("https://www.publisher.example/privacy/");
                                }

                                @Override
                                public void onAprication() {
                                    BtsdkLog.d("onAprication");
                                    //　オプションから利用可能な権限
                                    startVseWebActivity("https://www.game-portal.example/support/privacy_detail_app.html", getCurrentUserId(), false);
                                }

                                @Override
                                public void onInfo() {
                                    BtsdkLog.d("onInfo");
                                    startBrowseActivity("https://support.publisher.example/support/gamedata/detail.php?gamecode=sample");
                                }
                            });
                            vseProtectedInformationDialog.show();
                        }
                        break;

                    case 6:
                        startVseWebActivity("https://www.game-portal.example/topics/event/detail.php?id=151&app", getCurrentUserId(), false);
                        break;
                }
            }
        });
    }

    @Override
    public boolean isexitbyExitView() {
        // Returning false tells the shared framework that exit is not driven by an exit view of
        // this SDK.
        return false;
    }


    /**************************非登录相关******************************/
    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Forwards activity results to GooglePayOperation, which is how the billing flow receives
        // the purchase result.
        GooglePayOperation.getInstance(ContextUtil.getContext())
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void sdkDestroy() {
        // SDK结束
        BtsdkLog.d("sdkDestroy---->");
        super.sdkDestroy();
    }


    public String getLocalUuid() {
        // hasIdentity treats a null and an empty result the same way, so a missing key counts as
        // having no identity.
        return SharedPreferencesUtils.getString(ContextUtil.getContext(), SP_NAME, SP_KEY_UUID);
    }

    public void saveUuid(String uuid) {
        // An empty id is never stored, so a failed or partial response cannot erase a value saved
        // earlier.
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        SharedPreferencesUtils.setString(ContextUtil.getContext(), SP_NAME, SP_KEY_UUID, uuid);
    }

    public String getLocalActid() {
        return SharedPreferencesUtils.getString(ContextUtil.getContext(), SP_NAME, SP_KEY_ACTID);
    }

    public void saveActid(String actid) {
        if (TextUtils.isEmpty(actid)) {
            return;
        }
        SharedPreferencesUtils.setString(ContextUtil.getContext(), SP_NAME, SP_KEY_ACTID, actid);
    }

    @Override
    protected void afterLoginSuccess(final SessionRespData sessionRespData) {
        // After the shared login step, result code 2005 shows a login-error message on the main
        // thread and stops. Otherwise a user with a known id goes on to the policy check behind
        // the waiting dialog.
        super.afterLoginSuccess(sessionRespData);
        // 异常处理
        if (sessionRespData == null) {
            return;
        }
        if (sessionRespData.result != null
                && sessionRespData.result.getResultCode() == 2005) {
            ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    final Activity activity = ContextUtil.getCurrentActivity();
                    if (activity != null) {
                        VseMsgDialog dialog = new VseMsgDialog(activity);
                        dialog.setMsgView(activity.getString(
                                ResourceUtil.getStringId(activity, "vse_login_err_msg")));
                        dialog.show();
                    }
                }
            });
            return;

        }

        // Without a user id no policy check runs and the waiting dialog is never shown.
        if (sessionRespData.oneUserInfo == null || sessionRespData.oneUserInfo.userId == null) {
            return;
        }
        //对于登录成功的用户，需要检查是否同意VSE的利用规约，如果需要的话，展示规约Dialog
        showSdkDialog(ContextUtil.getContext(), null);
        // The waiting dialog stays up until judge2ReadPolicy or the policy-failure path dismisses
        // it.
        getReadPolicy(ContextUtil.getContext(), sessionRespData.oneUserInfo.userId);
    }

    private void showSdkDialog(Context context, String tips){
        // Created with the first context passed in and reused for later calls, whatever context
        // those calls pass.
        if(sdkDialog == null){
            sdkDialog = new SDKDialog(context);
        }
        sdkDialog.showDialog(tips);
    }

    private void dismissSdkDialog(){
        if(sdkDialog != null){
            sdkDialog.dismiss();
        }
    }

    /**
     * The channel definition takes priority, and the garvobexId meta-data is used only when no
     * channel definition is present.
     */
    private int getOneId(){
        AppChannelDefine channelDefine = getplatformInfo();
        int oneId = 0 ;
        if (channelDefine != null) {
            oneId = channelDefine.oneId;
        } else {
            oneId = BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "garvobexId");
        }
        return oneId;
    }

    private String getSecretKey(){
        // The channel's appExt1 is the secret key given to every VseServer built here. Without a
        // channel definition, VseServer receives null.
        AppChannelDefine channelDefine = getplatformInfo();
        if (channelDefine != null) {
            return channelDefine.appExt1;
        } else {
            return null;
        }
    }

    private DeviceProperties getDeviceProperties() {
        if (mDeviceProperties == null) {
            mDeviceProperties = new DeviceProperties(ContextUtil.getContext());
            mDeviceProperties.setothersdkVersion(getSDKVersionName());
        }
        return mDeviceProperties;
    }

    @Override
    public String getSDKVersionName() {
        // Also written into DeviceProperties as the other-SDK version sent with the device
        // request.
        return "v1.2.0";
    }

    public String getJoinCode() {
        // The join code is at most the first 10 characters of mActId.
        return subActId(10);
    }


    public String getActId24() {
        return subActId(24);
    }

    /**
     * Returns null for an empty actid, the whole id when it is no longer than num, and otherwise
     * its prefix. With a 30-character actid, num 10 gives characters 0 to 9 and num 24 gives
     * characters 0 to 23. An 8-character actid comes back whole for either.
     */
    private String subActId(int num) {
        if (TextUtils.isEmpty(mActId)) {
            return null;
        } else if (mActId.length() <= num) {
            return mActId;
        } else {
            return mActId.substring(0, num);
        }
    }

    /**
     * Callbacks for vseSet, vseUp and vseGetBalance. sccess is called only on a confirmed success,
     * and some outcomes call neither method.
     */
    public interface IVseSet {
        void sccess();
        void fail(int code, String error);
    }
    public interface IVseUp {
        void sccess();
        void fail(String error);
    }

    public interface IBalance {
        void sccess(VseWalletBalanceRespData walletBalanceRespData);
        void fail(int error, String msg);
    }

    public void vseUp(String joinCode, String password, final IVseUp iVseUp) {
        OkHttpCallBack callBack = new OkHttpCallBack<SwitchResult>() {
            // A network failure reports the vse_net_err text. A null response reports nothing. A
            // false result reports the vse_up_fail text.
            @Override
            public void onFailure() {
                BtsdkLog.d("切换失败");

                if(iVseUp != null) {
                    String errMsg = ContextUtil.getContext().getResources().getString(ResourceUtil.getStringId(ContextUtil.getContext(), "vse_net_err"));
                    iVseUp.fail(errMsg);
                }
            }

            @Override
            public void onResponse(SwitchResult response) {
                BtsdkLog.d("onResponse ");

                if (response == null) {
                    return;
                }

                if (response.result() == true) {
                    // sdkLogout is called before sccess, so the logout has already started when
                    // the game's success handler runs.
                    sdkLogout();
                    if(iVseUp != null) {
                        iVseUp.sccess();
                    }
                    BtsdkLog.d("切换成功，重新登录... ");
                } else {
                    if(iVseUp != null) {
                        String errMsg = ContextUtil.getContext().getResources().getString(ResourceUtil.getStringId(ContextUtil.getContext(), "vse_up_fail"));
                        iVseUp.fail(errMsg);
                    }
                    BtsdkLog.d("切换失败");
                }
            }
        };
        // The switch request carries the oneId, the join code and password the user entered, and
        // the current uuid and actid. The log line below reads the current user info, so a login
        // must have run.
        SwitchBbsid reqData = new SwitchBbsid();
        reqData.setOneId(getOneId());
        reqData.setJoinCode(joinCode);
        reqData.setUuid(mUuid);
        reqData.setActid(mActId);
        reqData.setPassword(password);
        BtsdkLog.d("切换设备：入[ActId：" + mActId + ",UuId:" + mUuid + ",BbsId:"+getCurrentUserInfo().userId+"]");


        String url = VseConstants.getUserServerUrl(VseConstants.VECTOR_SWITCH);
        BtsdkLog.d("url = " + url);
        String postData = reqData.toJson(ContextUtil.getContext());
        postData = postData != null ? postData : "";
        BtsdkLog.d("postData = " + postData);
        OkHttpUtil.getInstance(ContextUtil.getContext()).postJsonDataAsyn(url, postData, callBack, SwitchResult.class);
    }

    public void vseSet(String password, final IVseSet iVseSet) {

        final OneUserInfo userInfo = getCurrentUserInfo();
        // userInfo is dereferenced before the null check below, so a user must be logged in.
        BtsdkLog.d("BBSID:" + userInfo.userId);
        BtsdkLog.d("切换设备：出[ActId：" + mActId + ",UuId:" + mUuid + ",BbsId:"+getCurrentUserInfo().userId+"]");

        VseServer vseServer = new VseServer();
        vseServer.setSecretKey(getSecretKey());
        final String time = vseServer.getJPTime();
        // vCode is the MD5 hex of the 24-character actid prefix, the uuid and the time. The same
        // time value goes into both the params and the request body, so it is taken once and
        // reused.
        final String vCode = MD5Util.md5Hex(getActId24() + mUuid + time);
        VseParams vseParams = vseServer.getVseParams();
        if (userInfo != null && userInfo.extArgs != null) {
            vseParams.setLogintoken(userInfo.extArgs.arg1);
        }
        vseParams.setActid(mActId);
        vseParams.setJsttime(time);
        vseServer.joinpassSet(new IReqListener<VseJoinpassSetReqData, IRespData>() {

            @Override
            public VseJoinpassSetReqData getReqData() {
                VseJoinpassSetReqData setReqData = new VseJoinpassSetReqData();
                setReqData.setActid(mActId);
                setReqData.setJsttime(time);
                setReqData.setVcode(vCode);
                setReqData.setPassword(password);
                return setReqData;
            }

            @Override
            public IRespData onSuccess(Response response) {
                BtsdkLog.d("追加设备set：成功");
                // Success is reported only for HTTP 200. Any other code that reaches onSuccess
                // calls neither callback.
                if(response.code() == HttpURLConnection.HTTP_OK) {
                    if(iVseSet != null) {
                        iVseSet.sccess();
                    }
                }
                return null;
            }

            @Override
            public void onFail(int code, String error) {
                BtsdkLog.d("追加设备set：失败");
                if(iVseSet != null) {
                    iVseSet.fail(code, error);
                }
            }
        });
    }

    public void vseGetBalance(final IBalance iBalance) {
        final OneUserInfo userInfo = getCurrentUserInfo();
        BtsdkLog.d("查询VSE余额:" + userInfo.userId);
        VseServer vseServer = new VseServer();
        vseServer.setSecretKey(getSecretKey());
        String time = vseServer.getJPTime();
        VseParams vseParams = vseServer.getVseParams();
        if (userInfo != null && userInfo.extArgs != null) {
            vseParams.setLogintoken(userInfo.extArgs.arg1);
        }
        vseParams.setActid(mActId);
        vseParams.setJsttime(time);
        vseServer
                .getWalletGetBalance(new IReqListener<VseWalletBalanceReqData, VseWalletBalanceRespData>() {

                    @Override
                    public VseWalletBalanceReqData getReqData() {
                        VseWalletBalanceReqData walletBalanceReqData = new VseWalletBalanceReqData();
                        // userInfo is captured when vseGetBalance is called, so the bbsid is the
                        // user who was logged in at that moment.
                        walletBalanceReqData.setBbsid(userInfo.userId);
                        return walletBalanceReqData;
                    }

                    @Override
                    public VseWalletBalanceRespData onSuccess(Response response) {
                        // The body is parsed with a new Gson. An empty body leaves the result
                        // null, and then neither callback runs.
                        VseWalletBalanceRespData walletBalanceRespData = null;
                        final String msg = HttpDataUtil.readJsonData(response.body()
                                .byteStream());
                        if (!TextUtils.isEmpty(msg)) {
                            Gson gson = new Gson();
                            walletBalanceRespData = gson.fromJson(msg,
                                    VseWalletBalanceRespData.class);
                        }
                        if (iBalance != null && walletBalanceRespData != null) {
                            iBalance.sccess(walletBalanceRespData);
                        }
                        return walletBalanceRespData;
                    }

                    @Override
                    public void onFail(int code, String error) {
                        if(iBalance != null) {
                            iBalance.fail(code, error);
                        }
                    }
                });
    }


    @Override
    public void showPromotionWeb(PromotionWebListener promotionWebListener) {
        super.showPromotionWeb(promotionWebListener);
        if(promotionWebListener == null){
            BtsdkLog.d("回调listener为空，无法打开页面");
            return;
        }
        this.promotionWebListener = promotionWebListener;
        BtsdkLog.d("展示推广页面");

        // 启动WebActivity
        int debugConfig = BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "debugconfig");
        // debugconfig 3 selects the first page address; any other value selects the second, which
        // names an explicit port.
        String url = debugConfig == 3 ? "https://www.game-portal.example/topics/?app" : "https://www.game-portal.example:8444/topics/?app";
        startVseWebActivity(url, getCurrentUserId(), true);
    }

     private void startVseWebActivity(String url, String bbsId, boolean showPromotion) {
        // Collects app and device data and passes it to VseWebActivity as extras.
        // packageVersionName stays empty if the package lookup throws. A current activity must
        // exist to start the page.
        String strOSver = TextUtils.isEmpty(Build.VERSION.RELEASE) ? "" : Build.VERSION.RELEASE;
        String packageName = ContextUtil.getContext().getPackageName();
        String packageVersionName = "";
        try {
            PackageInfo packageInfo = ContextUtil.getContext().getPackageManager().getPackageInfo(packageName, 0);
            packageVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
         Intent intent = VseWebActivity.getUrlIntent(ContextUtil.getContext(), url, showPromotion);
         Bundle bundle = VseWebActivity.getUrlBundle(intent);
         bundle.putString("ActID", mActId);
         bundle.putString("APPver", packageVersionName);
         bundle.putString("OS", "Android");
         bundle.putString("OSver", strOSver);
         bundle.putString("BBSID", bbsId);
         // Holds the field's fallback id until the background lookup has delivered a non-empty
         // one.
         bundle.putString("AAID", googleAAId);// google Advertising Id
         ContextUtil.getCurrentActivity().startActivity(intent);
    }

    /**
     * 打开系统浏览器
     *
     * @param url
     */
    private void startBrowseActivity(String url) {
        // Opens the URL with ACTION_VIEW in whichever app handles it. This also needs a current
        // activity.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        ContextUtil.getCurrentActivity().startActivity(intent);

    }

    /**
     * 启动线程获取 google Advertising Id
     */
    private void newThreadToGetAaId(){
        // getAdvertisingIdInfo must not run on the main thread, so the lookup runs on a
        // ThreadProxy worker and the result comes back through aaIdHandler. getAAId is called
        // twice here, once for the log and once for the message, and each call is a separate
        // lookup.
        ThreadProxy.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                Log.d(BtsdkLog.TAG, "googleAaId from getAaId() = "+ getAAId());
                msg.obj = getAAId();
                msg.what = AAID_MESSAGE_KEY;
                aaIdHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 获取AAID，限制广告跟踪或获取失败时返回全零ID
     * @return
     */
    private String getAAId() {
        // Limited ad tracking and each of the four caught exceptions return the same fixed
        // fallback id. Any other exception type propagates to the worker thread.
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ContextUtil.getContext());
            String aaId;
            if (adInfo.isLimitAdTrackingEnabled()) {
                aaId = "00000000-0000-0000-0000-000000000000";
            } else {
                aaId = adInfo.getId();
            }
            return aaId;
        } catch (GooglePlayServicesNotAvailableException e) {
            return "00000000-0000-0000-0000-000000000000";
        } catch (GooglePlayServicesRepairableException e) {
            return "00000000-0000-0000-0000-000000000000";
        } catch (IOException e) {
            return "00000000-0000-0000-0000-000000000000";
        } catch (IllegalStateException e) {
            return "00000000-0000-0000-0000-000000000000";
        }
    }

    public void promotionWebClose(){// 推广页面关闭回调
        // Valid only after showPromotionWeb has stored a listener; until then the field is null.
        promotionWebListener.actionClose();
    }

    @Override
    public void upgradRole(GameRoleInfo gameRoleInfo) {
        super.upgradRole(gameRoleInfo);
        // Worked cases: level 6 returns at once, 12 reads eventRole_LowLevels[12], 40 reads
        // eventRole_HighLevels[4], 80 indexes past the table and is caught and logged, and 25
        // falls to the last branch and is logged without an event.
        int roleLevel = gameRoleInfo.getRoleLevel();

        String eventToken = "";
        boolean isBetween7To19 = roleLevel > 6 & roleLevel < 20;
        String debugErrMsg = "roleLevel is higher than the defaultvalue";
        if (roleLevel <= 6) {
            return;
        } else if (isBetween7To19) {
            eventToken = eventRole_LowLevels[roleLevel];
        } else if (roleLevel >= 20 && roleLevel % 10 == 0) {
            try {
                eventToken = eventRole_HighLevels[roleLevel/10];
            }catch (Exception e){
                e.printStackTrace();
                BtsdkLog.d(debugErrMsg);
                return;
            }
        } else {
            BtsdkLog.d(debugErrMsg);
            return;
        }
        BtsdkLog.d("roleLevel = " + roleLevel + ", eventToken = " + eventToken);
        // Requires ContextUtil.getContext to return an Activity, because it is cast for
        // PartyEventDataManager.
        PartyEventDataManager.getInstance((Activity)ContextUtil.getContext())
                .adJustEvenTrackWithToken(eventToken);
    }

    private void getReadPolicy(final Context context, final String bbsId){
        // Called only from afterLoginSuccess while the waiting dialog is up. Every outcome either
        // hands the data to judge2ReadPolicy on the main thread or takes the onFail path.
        BtsdkLog.d("获取利用规约bbsId: " + bbsId);
        VseServer vseServer = new VseServer();
        vseServer.setSecretKey(getSecretKey());
        VseParams vseParams = vseServer.getVseParams();
        final OneUserInfo userInfo = getCurrentUserInfo();
        if (userInfo != null && userInfo.extArgs != null) {
            vseParams.setLogintoken(userInfo.extArgs.arg1);
        }
        vseParams.setActid(mActId);
        vseParams.setJsttime(vseServer.getJPTime());

        vseServer.getReadPolicy(new IReqListener<VseGetReadPolicyReqData, IRespData>() {
            @Override
            public VseGetReadPolicyReqData getReqData() {
                return new VseGetReadPolicyReqData().setBbsid(bbsId);
            }

            @Override
            public IRespData onSuccess(Response response) {
                final String msg = HttpDataUtil.readJsonData(response.body().byteStream());
                if(!TextUtils.isEmpty(msg)){
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The policy data sits as a JSON string under "rows". A body without that
                        // key throws JSONException.
                        String resString = jsonObject.getString("rows");
                        if(!TextUtils.isEmpty(resString)){
                            // The "rows" string is parsed again as the policy object. A null
                            // result falls through to the failure path below.
                            final VseGetReadPolicyRespData vseGetReadPolicyRespData = new Gson().fromJson(resString, VseGetReadPolicyRespData.class);
                            if(vseGetReadPolicyRespData != null){
                                BtsdkLog.d("VseGetReadPolicyRespData: " + OkHttpUtil.getInstance(context).getGson().toJson(vseGetReadPolicyRespData));
                                ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        judge2ReadPolicy(context, bbsId, vseGetReadPolicyRespData);
                                    }
                                });
                                return null;
                            }
                        }
                    } catch (JSONException | JsonSyntaxException e) {
                        BtsdkLog.d(e.getMessage());
                    }
                }
                // An answer without usable policy data ends as a failed request does.
                onFail(1, msg);
                return null;
            }

            @Override
            public void onFail(int code, String error) {
                // A failed lookup is treated as fatal. The waiting dialog is dismissed and a
                // one-button message is shown, and tapping it kills the app process.
                BtsdkLog.d("获取必读URL状态失败，建议用户重启游戏");
                ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // 消除等待框
                        dismissSdkDialog();

                        // 如果获取失败就直接弹窗提示，点击后结束进程
                        vseMsgAndBtnDialog = new VseMsgAndBtnDialog(context);
                        vseMsgAndBtnDialog.setMsgView(context.getString(ResourceUtil.getStringId(context,
                                "vse_get_read_policy_fail_advice")));
                        vseMsgAndBtnDialog.setBtnBackground(ResourceUtil.getDrawableId(context,
                                "vse_msg_okbtn"));
                        vseMsgAndBtnDialog
                                .setMsgBtnOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        vseMsgAndBtnDialog.dismiss();
                                        int id = android.os.Process.myPid();
                                        if (id != 0) {
                                            android.os.Process.killProcess(id);
                                        }
                                    }
                                });
                        vseMsgAndBtnDialog.show();

                    }
                });
            }
        });
    }

    /**
     * 判断是否需要展示VSE的利用规约，并停止sdkDialog展示
     * 1、对于本地未保存利用规约
     *    展示规约信息
     *    停止展示等待框
     * 2、对于接口返回的利用规约版本号高于保存的版本号
     *    展示规约信息
     *    停止展示等待框
     * 3、利用规约版本号没有更改
     *    停止展示等待框
     *
     */
    private void judge2ReadPolicy(Context context, String bbsId, VseGetReadPolicyRespData vseGetReadPolicyRespData){

        // 本地最新保存的规约版本号
        String localPolicyVerStr = SharedPreferencesUtils.getString(context, SP_NAME, SP_KEY_LATEST_POLICY_VER);
        BtsdkLog.d("本地保存的规约版本：" + localPolicyVerStr);
        // Worked cases: with no stored version the dialog always shows, and a null server version
        // only dismisses. Otherwise both values are parsed: stored 3 with server 4 shows the
        // dialog, stored 4 with server 4 only dismisses, and stored 0 only dismisses because both
        // must be positive. A non-numeric value throws NumberFormatException, which is caught
        // below and also only dismisses.
        if(TextUtils.isEmpty(localPolicyVerStr)){ // 模式1
            // 停止sdkDialogText展示
            dismissSdkDialog();
            // 展示规约保密信息
            showReadPolicy(context, bbsId, vseGetReadPolicyRespData);
        }else{
            String policy_ver = vseGetReadPolicyRespData.getPolicy_ver(); // 新的VSE规约版本号
            BtsdkLog.d("接口获取的规约版本：" + policy_ver);
            if (policy_ver == null) { // 接口返回的规约版本为null，不处理停止sdkDialog展示即可

                dismissSdkDialog();

            } else {
                try {
                    int localPolicyVer = Integer.valueOf(localPolicyVerStr);
                    int cloudPolicyVer = Integer.valueOf(vseGetReadPolicyRespData.getPolicy_ver());
                    // 模式二
                    if (cloudPolicyVer > localPolicyVer && localPolicyVer > 0 && cloudPolicyVer > 0) {

                        // 停止sdkDialogText展示
                        dismissSdkDialog();
                        // 展示规约保密信息
                        showReadPolicy(context, bbsId, vseGetReadPolicyRespData);
                    } else { // 模式三

                        dismissSdkDialog();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BtsdkLog.d("judge2ReadPolicy Exception: " + e.getMessage());

                    // 停止sdkDialogText展示
                    dismissSdkDialog();

                }
            }
        }
    }

    /**
     *
     * @param context
     * @param bbsId
     * @param vseGetReadPolicyRespData
     */
    private void showReadPolicy(final Context context, final String bbsId, final VseGetReadPolicyRespData vseGetReadPolicyRespData){
        BtsdkLog.d("展示规约窗口: " + vseGetReadPolicyRespData.getPolicy_url());
        // If no activity is current, the dialog is not shown and no acceptance is saved, so the
        // check runs again at the next login.
        Activity activity = ContextUtil.getCurrentActivity();
        if(activity != null){
            VseReadPolicyDialog vseReadPolicyDialog = new VseReadPolicyDialog(activity);
            vseReadPolicyDialog.setReadPolicyListener(new VseReadPolicyDialog.ReadPolicyListener() {
                @Override
                public void readPolicy() {
                    // 如果没有返回地址就采用默认的地址
                    String defaultPolicyUrl = "https://www.game-portal.example/support/rule_app.html";
                    String finalPolicyUrl = vseGetReadPolicyRespData.getPolicy_url();
                    // An empty policy URL falls back to the default rule page. The read button can
                    // be tapped any number of times before the user agrees.
                    finalPolicyUrl = TextUtils.isEmpty(finalPolicyUrl) ? defaultPolicyUrl: finalPolicyUrl;
                    // 读取利用规约
                    startVseWebActivity(finalPolicyUrl, bbsId, false);
                }

                @Override
                public void agreePolicy() {
                    // 设置为已读
                    setReadPolicy(context, bbsId, vseGetReadPolicyRespData);
                }

                @Override
                public void disagreePolicy() {
                    int id = android.os.Process.myPid();
                    if (id != 0) {
                        android.os.Process.killProcess(id);
                    }
                }
            });
            vseReadPolicyDialog.show();
        }
    }


    /**
     * 设置VSE利用规约已读，服务器返回成功时存储本地的最新已读版本
     *
     * @param context
     * @param bbsId
     * @param vseGetReadPolicyRespData
     */
    private void setReadPolicy(final Context context, final String bbsId, final VseGetReadPolicyRespData vseGetReadPolicyRespData){
        // 调用接口
        VseServer vseServer = new VseServer();
        vseServer.setSecretKey(getSecretKey());
        VseParams vseParams = vseServer.getVseParams();
        final OneUserInfo userInfo = getCurrentUserInfo();
        if (userInfo != null && userInfo.extArgs != null) {
            vseParams.setLogintoken(userInfo.extArgs.arg1);
        }
        vseParams.setActid(mActId);
        vseParams.setJsttime(vseServer.getJPTime());
        // The version to save is fixed when the request is built. It is stored only when the
        // server succeeds, and a failure does nothing, so the policy dialog comes back at the next
        // login.
        final String savePolicyVer = vseGetReadPolicyRespData.getPolicy_ver();
        vseServer.setReadPolicy(new IReqListener<VseSetReadPolicyReqData, IRespData>() {

            @Override
            public VseSetReadPolicyReqData getReqData() {
                VseSetReadPolicyReqData reqData = new VseSetReadPolicyReqData();
                reqData.setBbsid(bbsId);
                reqData.setPolicy_ver(savePolicyVer);
                return reqData;
            }

            @Override
            public IRespData onSuccess(Response response) {
                BtsdkLog.d("设置利用规约已读接口回调成功, policy_ver = " + savePolicyVer);

                // 保存本地的最新保存的已读规约版本号
                SharedPreferencesUtils.setString(context, SP_NAME, SP_KEY_LATEST_POLICY_VER, savePolicyVer);
                return null;
            }

            @Override
            public void onFail(int code, String error) {
            }
        });
    }
}
