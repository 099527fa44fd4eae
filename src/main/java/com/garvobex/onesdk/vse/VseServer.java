/*
 * Sends signed JSON POST requests to the VSE endpoint for this game through a shared OkHttp
 * client. The constructor fixes the URL from the debugconfig metadata. Each public request method
 * sets a module code on one reused VseParams. The private enqueue then stamps the function name, a
 * Japan-time jsttime if none is set, the MD5 token and the listener's reqdata. createBody
 * serializes these into the shared body field, and the request is posted asynchronously. Results
 * reach the IReqListener on OkHttp's callback thread, and setSecretKey has to be called before any
 * request.
 */
package com.garvobex.onesdk.vse;

import android.text.TextUtils;

import androidx.annotation.StringDef;

import com.jalsania.datasdk.util.BtUtils;
import com.jalsania.datasdk.util.ContextUtil;
import com.garvobex.onesdk.vse.bean.IReqData;
import com.garvobex.onesdk.vse.bean.IRespData;
import com.garvobex.onesdk.vse.bean.VseChargeCheckReqData;
import com.garvobex.onesdk.vse.bean.VseChargeCheckRespData;
import com.garvobex.onesdk.vse.bean.VseChargeResultReqData;
import com.garvobex.onesdk.vse.bean.VseGetChargeTicketRespData;
import com.garvobex.onesdk.vse.bean.VseGetReadPolicyReqData;
import com.garvobex.onesdk.vse.bean.VseInitStartReqData;
import com.garvobex.onesdk.vse.bean.VseInitStartRespData;
import com.garvobex.onesdk.vse.bean.VseJoinpassSetReqData;
import com.garvobex.onesdk.vse.bean.VseRestoreReqData;
import com.garvobex.onesdk.vse.bean.VseSetReadPolicyReqData;
import com.garvobex.onesdk.vse.bean.VseWalletBalanceReqData;
import com.garvobex.onesdk.vse.bean.VseWalletBalanceRespData;
import com.garvobex.onesdk.vse.bean.VseWalletBuyReqdata;
import com.garvobex.onesdk.vse.bean.VseWalletBuyRespData;
import com.garvobex.onesdk.vse.callback.IReqListener;
import com.garvobex.sdk.http.OkHttpUtil;
import com.garvobex.sdk.util.BtsdkLog;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VseServer {
    /**
     * VSE测试服
     */
    public static final String VSE_TEST_DOMIAN_URL = "https://vse.example:8443/";
    public static final String VSE_RELEASE_DOMIAN_URL = "https://vse-title.example/";

    /**
     * ABYSS的游戏Code
     */
    public static final String GAME_CODE = "abyss";
    /**
     * Data Sync on Vector 帮助地址
     */
    public static final String HELP_URL = "https://title.example/support/datasync/";



    public static final String TOPICS_URL = "https://title.example/topics/?app";
    public static final String TOPICS_TEST_URL = "https://title.example:8444/topics/?app";
    public static final String READ_POLICY_URL = "https://title.example/support/rule_app.html";
    public static final String PROTECT_INFORMATION_POLICY = "https://www.publisher.example/privacy/";
    public static final String PROTECT_INFORMATION_NOTIFY = "https://title.example/";
    public static final String PROTECT_INFORMATION_RULE = "https://title.example/support/rule_app.html";
    public static final String PROTECT_INFORMATION_APRICATION = "https://title.example/support/privacy_detail_app.html";
    public static final String PROTECT_INFORMATION_HELP = "https://title.example/support/help/";
    public static final String PROTECT_INFORMATION_FAQ = "https://title.example/support/faq/?app";
    public static final String PROTECT_INFORMATION_TWITTER = "https://twitter.com/exampletitle";
    public static final String PROTECT_INFORMATION_INFO = "https://portal.example/support/gamedata/detail.php?gamecode=abyss";
    public static final String PROTECT_INFORMATION_INDEX = "https://title.example/support/tokusyo/index_app.html";

    /**
     * 個人情報に関するお問い合わせ
     */
    public static final String PERSONAL_HELP_PAGE = "https://title.example/topics/event/detail.php?id=151&app";


    /**
     * A 14-digit stamp: four-digit year, then two digits each for month, day, 24-hour hour, minute
     * and second. This matches the jsttime format VseParams expects.
     */
    private static final String SIMPLE_DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Holds the URL and Content-Type header set in the constructor. Each send calls post(body) on
     * it again, replacing the previous body before build.
     */
    private Request.Builder requestBuilder;
    private OkHttpClient okHttpClient;
    /**
     * Written by createBody and read by the Callback-taking enqueue, so createBody must run before
     * each send.
     */
    private RequestBody body;
    private Request request;
    /**
     * Cached by getVseParams and reused by every request on this instance. Module, jsttime and
     * reqdata therefore carry over between calls unless overwritten.
     */
    private VseParams params;
    /**
     * Appended last to the token input by builldToken at send time. It stays null until
     * setSecretKey is called.
     */
    private String secretKey;
    /**
     * Source-retention lint constraint limiting the function argument of enqueue to the ten
     * function-name constants below. It has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({FUNCTION_SP_INIT_START, FUNCTION_WALLET_GET_BALANCE, FUNCTION_WALLET_BUY,
            FUNCTION_CHARGE_CHECK, FUNCTION_CHARGE_RESULT, FUNCTION_CHARGE_GET_TICKET,
            FUNCTION_SP_RESTORE_REQUEST, FUNCTION_SP_JOINPASS_SET,
            VSE_CORE_GET_READ_POLICY, VSE_CORE_SET_READ_POLICY})
    public @interface function {
    }

    /**
     * 初期設定に関わるパラメータセット
     */
    private final static String FUNCTION_SP_INIT_START = "sp_init_start";

    /**
     * チャージポイント取得
     */
    private final static String FUNCTION_WALLET_GET_BALANCE = "wallet_get_balance";

    /**
     * 購入処理
     */
    private final static String FUNCTION_WALLET_BUY = "wallet_buy";

    /**
     * チャージ処理チェック機能
     */
    private final static String FUNCTION_CHARGE_CHECK = "charge_check";

    /**
     * チャージ処理結果報告機能
     */
    private final static String FUNCTION_CHARGE_RESULT = "charge_result";


    /**
     * チャージ可能金額取得機能
     */
    private final static String FUNCTION_CHARGE_GET_TICKET = "charge_get_ticket";


    /**
     * データ復元申請機能
     */
    private final static String FUNCTION_SP_RESTORE_REQUEST = "sp_restore_request";

    /**
     * 再同期コード設定
     */
    private final static String FUNCTION_SP_JOINPASS_SET = "sp_joinpass_set";

    /**
     * 読み取りポリシー取得機能
     */
    private final static String VSE_CORE_GET_READ_POLICY = "get_read_policy";

    /**
     * 読み取りポリシー設定機能
     */
    private final static String VSE_CORE_SET_READ_POLICY = "set_read_policy";


    /**
     * Reads the integer metadata entry debugconfig. Values 1 and 2 select the test domain; 3 and
     * every other value keep the release domain. The game code and a slash are appended, so
     * release gives the release base URL followed by abyss/. Every function posts to this same
     * path and is told apart only by the function field in the JSON.
     */
    public VseServer() {
        String domainUrl = VSE_RELEASE_DOMIAN_URL;
        requestBuilder = new Request.Builder();
        okHttpClient = OkHttpUtil.getInstance(ContextUtil.getContext()).getClient();
        switch (BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "debugconfig")) {
            case 1:
            case 2:
                domainUrl = VSE_TEST_DOMIAN_URL;
                break;
            case 3:
                domainUrl = VSE_RELEASE_DOMIAN_URL;
                break;
            default:
                break;
        }
        BtsdkLog.d("vse_url = " + domainUrl);
        requestBuilder.url(new StringBuilder(domainUrl)
                .append(GAME_CODE).append("/").toString())
                .addHeader("Content-Type", "application/json");
    }

    /**
     * Serializes params with VseParams.toJson and stores the result in the body field as well as
     * returning it. No media type is passed, so the content type comes only from the header added
     * to the builder.
     */
    public RequestBody createBody(VseParams params) {
        String json = params.toJson(ContextUtil.getContext());
        body = RequestBody.create(null, json);
        return body;
    }


    /**
     * Builds a POST from the shared builder and the current body, then queues it on the client's
     * dispatcher. The private caller does not use the returned Call.
     */
    private Call enqueue(Callback callback) {
        request = requestBuilder.post(body)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Prepares and sends one request for the given function, in this order: set the function, fill
     * jsttime only if it is empty, and build the token from the now-complete module, function and
     * jsttime. Then take reqdata from impl, make the body and post it. Building the token before
     * function or jsttime are set would sign stale values.
     */
    private void enqueue(@VseServer.function String function, final IReqListener impl) {

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // A network-level failure with no HTTP response reports code 0 with the exception
                // message.
                BtsdkLog.d("VSE----onFailure." + e.getMessage());
                if (impl == null)
                    return;
                impl.onFail(0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BtsdkLog.d("VSE----onResponse" + response.toString());
                try {
                    // Even with no listener, the finally block still closes the response.
                    if (impl == null)
                        return;
                    // isSuccessful covers HTTP status 200 through 299. Any other status reports
                    // code 1 with the HTTP reason message, and a null response reports the text
                    // response=null.
                    if (response != null && response.isSuccessful()) {
                        // The response is closed right after onSuccess returns, so the listener
                        // must read the body inside that call.
                        impl.onSuccess(response);
                    } else {
                        impl.onFail(1, response != null ? response.message() : "response=null");
                    }
                } finally {
                    if (response != null)
                        response.close();
                }
            }
        };


        params = getVseParams();
        params.setFunction(function);
        // The first request on this instance stamps the current Japan time. Later requests keep
        // that value because params is shared, unless a caller clears or replaces it.
        if (TextUtils.isEmpty(params.getJsttime())) {
            params.setJsttime(getJPTime());
        }
        // Example input for a balance request: abyss, then 2, then wallet_get_balance, then the
        // 14-digit jsttime, then secretKey, joined and hashed.
        params.builldToken(secretKey);
        // With a null listener, reqdata is not replaced, so the previous request's reqdata is sent
        // again.
        if (impl != null) {
            params.setReqdata(impl.getReqData());
        }
        createBody(params);
        enqueue(callback);
        BtsdkLog.d("VSE----"+"enqueue.");
    }

    /**
     * Creates the shared VseParams lazily with module 1; later calls return the same object. That
     * is why each public request method sets the module before sending.
     */
    public VseParams getVseParams() {
        if (params != null) {
            return params;
        }
        params = new VseParams();
        params.setModule("1");
        return params;
    }

    /**
     * Must be set before any request, since the token is computed on each send.
     */
    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    /**
     * Sends an init-start request with mode 1 and a fixed uuid. The parsed result is discarded and
     * failures are ignored.
     */
    @Deprecated
    public void test() {

        enqueue(FUNCTION_SP_INIT_START, new IReqListener<VseInitStartReqData, VseInitStartRespData>() {
            @Override
            public VseInitStartReqData getReqData() {
                return new VseInitStartReqData().setMode("1").setUuid("ec36c43ad47e4cedada8107f2b339a7ci");
            }

            @Override
            public VseInitStartRespData onSuccess(Response response) {
                return VseInitStartRespData.parse(response);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * FUNCTION_WALLET_GET_BALANCE
     */

    public void getWalletGetBalance(IReqListener<VseWalletBalanceReqData, VseWalletBalanceRespData> impl) {
        // Wallet and charge functions use module 2, overriding whatever module the shared params
        // held.
        getVseParams().setModule("2");
        enqueue(FUNCTION_WALLET_GET_BALANCE, impl);
    }

    /**
     * FUNCTION_WALLET_BUY
     */
    public void getWalletBuy(IReqListener<VseWalletBuyReqdata, VseWalletBuyRespData> impl) {
        getVseParams().setModule("2");
        enqueue(FUNCTION_WALLET_BUY, impl);
    }

    /**
     * Takes a raw-typed listener and sends wallet_get_balance with module 2, the same function
     * getWalletGetBalance sends.
     */
    public void walletCharge(IReqListener impl) {
        getVseParams().setModule("2");
        enqueue(FUNCTION_WALLET_GET_BALANCE, impl);
    }

    /**
     * チャージ処理チェック機能
     */
    public void chargeCheck(IReqListener<VseChargeCheckReqData, VseChargeCheckRespData> impl) {
        getVseParams().setModule("2");
        enqueue(FUNCTION_CHARGE_CHECK, impl);
    }

    /**
     * チャージ処理結果報告機能
     */
    public void chargeResult(IReqListener<VseChargeResultReqData, IRespData> impl) {

        getVseParams().setModule("2");
        enqueue(FUNCTION_CHARGE_RESULT, impl);
    }

    /**
     * チャージ可能金額取得機能
     */
    public void getChargeTicket(IReqListener<IReqData, VseGetChargeTicketRespData> impl) {

        getVseParams().setModule("2");
        enqueue(FUNCTION_CHARGE_GET_TICKET, impl);
    }

    /***
     * データ復元申請機能
     */
    public void restoreRequest(IReqListener<VseRestoreReqData, IRespData> impl) {

        // Restore and joinpass requests use module 1.
        getVseParams().setModule("1");
        enqueue(FUNCTION_SP_RESTORE_REQUEST, impl);

    }

    /***
     * 再同期コード設定
     */
    public void joinpassSet(IReqListener<VseJoinpassSetReqData, IRespData> impl) {

        getVseParams().setModule("1");
        enqueue(FUNCTION_SP_JOINPASS_SET, impl);

    }
    public void getReadPolicy(IReqListener<VseGetReadPolicyReqData, IRespData> impl) {

        // Both read-policy functions use module 99.
        getVseParams().setModule("99");
        enqueue(VSE_CORE_GET_READ_POLICY, impl);

    }
    public void setReadPolicy(IReqListener<VseSetReadPolicyReqData, IRespData> impl) {

        getVseParams().setModule("99");
        enqueue(VSE_CORE_SET_READ_POLICY, impl);

    }


    /**
     * Uses a fixed GMT+9:00 zone rather than the device zone, so the stamp is Japan time wherever
     * the device is. A new formatter is made on each call, so none is shared between threads.
     */
    public String getJPTime() {
        TimeZone timeZone = TimeZone.getTimeZone("GMT+9:00");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SIMPLE_DATE_FORMAT);
        simpleDateFormat.setTimeZone(timeZone);
        return simpleDateFormat.format(new Date());
    }

}
