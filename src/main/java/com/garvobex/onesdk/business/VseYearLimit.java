/*
 * Runs an age and purchase-limit check before a charge. charge_check looks up the user's birth
 * value in the "vse_year" SharedPreferences file under the given bbsid. When none is stored, it
 * shows VseYearInputDialog, saves what the user confirms and only then continues. checkYearLimit
 * puts the birth value into the shared request data, shows a loading dialog on the main thread and
 * sends the request through VseServer.chargeCheck. The server callbacks close both dialogs. They
 * then report to the ChargeCheckListener either the parsed user mode, permit mode and charge id,
 * or one of the ErrorCode_VSE_YEAR codes.
 */
package com.garvobex.onesdk.business;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalsania.datasdk.http.HttpDataUtil;
import com.jalsania.datasdk.loadingui.SDKDialog;
import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;
import com.jalsania.datasdk.util.SharedPreferencesUtils;
import com.garvobex.onesdk.vse.VseServer;
import com.garvobex.onesdk.vse.bean.VseChargeCheckReqData;
import com.garvobex.onesdk.vse.bean.VseChargeCheckRespData;
import com.garvobex.onesdk.vse.callback.IReqListener;
import com.garvobex.onesdk.vse.dialog.VseYearInputDialog;
import com.garvobex.sdk.util.BtsdkLog;
import com.google.gson.Gson;

import okhttp3.Response;

public class VseYearLimit {

    private Context mCtx;
    private VseServer server;
    private SDKDialog sdkLoadingDialog;
    public static final String VSE_YEAR_SPFILE = "vse_year";
    /**
     * Request object shared by every check; setBirth overwrites its birth value on each call, so
     * this one instance carries the latest birth value to the server.
     */
    private VseChargeCheckReqData vseChargeCheckReqData;

    public static final int USER_MODE_0 = 0;   //不是vse游戏用户
    public static final int USER_MODE_1 = 1;   //用户未知或未鉴定
    public static final int USER_MODE_2 = 2;   //13岁以上用户
    public static final int USER_MODE_3 = 3;   //13岁~15岁的用户

    /**
     * Known permit_mode values the listener may receive, after getNum has stripped every non-digit
     * from the permit_mode string in the response.
     */
    public static final int permit_mode_OK = 0; //允许购买
    public static final int permit_mode_BLOCKED_USER = 843;  //禁止不满15岁的玩家购买
    public static final int permit_mode_USER_TOO_YOUNG = 844; //禁止不满13岁的玩家购买
    public static final int permit_mode_CHARGE_LIMIT_OVER = 845; //禁止超过本月充值限额的玩家购买
    public static final int permit_mode_TEMPORARILY_ERROR = 840; //系统错误(收到的可能性十分小)

    private VseYearInputDialog yearInputDialog;




    /**
     * Failure codes passed to chargeFail: 4001 from any server onFail, 4002 when the birth dialog
     * is cancelled, and 4003 when the response is empty, has a nonzero code or cannot be parsed.
     */
    public static final int ErrorCode_VSE_YEAR_NOTCONNETIONTOVSESERVER = 4001;
    public static final int ErrorCode_VSE_YEAR_NOINPUTBIRTH = 4002;
    public static final int ErrorCode_VSE_YEAR_DATAERROR = 4003;


    public VseYearLimit(Context mCtx, VseChargeCheckReqData vseChargeCheckReqData, VseServer server) {
        this.mCtx = mCtx;
        this.vseChargeCheckReqData = vseChargeCheckReqData;
        this.server = server;
        // Built from the activity that is current at construction; checkYearLimit tries again to
        // build it when this is null and an activity is available by then.
        sdkLoadingDialog = new SDKDialog(ContextUtil.getCurrentActivity());
    }


    /**
     * Set by each charge_check call and read by the server callbacks, so a second call made before
     * the first one answers sends the first result to the newer listener.
     */
    private ChargeCheckListener chargeCheckListener;

    //permit_mode  / userMode
    public interface ChargeCheckListener {

        /**
         * Called only for a response with code 0; permit_mode is the number getNum extracts from
         * the server's string.
         */
        void chargeCheckResult(int userMode, int permit_mode, String charge_id);

        void chargeFail(int errorcode);
    }




    /**
     * 生日缓存在sp中，取不到时弹出输入框让用户输入
     *
     * @param bbsid  用户的id 作为缓存的key
     * @param chargeCheckListener
     */
    public void charge_check(final String bbsid , final ChargeCheckListener chargeCheckListener) {
        this.chargeCheckListener = chargeCheckListener;



        // The bbsid is the key inside the vse_year file, so each user id keeps its own birth
        // value; an empty or absent entry leads to the input dialog.
        String userBirth = SharedPreferencesUtils.getString(ContextUtil.getContext(), VSE_YEAR_SPFILE, bbsid);  //获取用户的生日

        BtsdkLog.d("user's bitrhday get from the sp = " + userBirth);


        if (TextUtils.isEmpty(userBirth)) {  // 如果用户不存在缓存当中
            yearInputDialog = new VseYearInputDialog(ContextUtil.getContext(), new VseYearInputDialog.SendMsgSureListener() {
                @Override
                public void onYearSure(String birth) {
                    // Saving before the check means the dialog is not shown again for this bbsid,
                    // even if the server call then fails.
                    SharedPreferencesUtils.setString(mCtx, VSE_YEAR_SPFILE, bbsid, birth);
                    vseChargeCheckReqData.setBirth(birth);
                    checkYearLimit(vseChargeCheckReqData);
                }

                @Override
                public void onYearCancel() {
                    // Cancel uses the listener passed to this call, and no server request is made.
                    chargeCheckListener.chargeFail(ErrorCode_VSE_YEAR_NOINPUTBIRTH);
                }
            });

            yearInputDialog.show();
        } else {
            BtsdkLog.d("userBirth = " + userBirth);
            vseChargeCheckReqData.setBirth(userBirth);
            checkYearLimit(vseChargeCheckReqData);
        }
    }


    private void checkYearLimit(final VseChargeCheckReqData vseChargeCheckReqData) {
        if (server == null) {
            BtsdkLog.d("server is null , can not requset to Jp");
            return;
        }




        // Creating and showing the loading dialog is posted to the main thread, while the request
        // itself is issued right after from the calling thread.
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Activity currentActivity = ContextUtil.getCurrentActivity();
                if (sdkLoadingDialog == null && currentActivity != null) {
                    sdkLoadingDialog = new SDKDialog(currentActivity);
                }


                if (sdkLoadingDialog != null) {
                    sdkLoadingDialog.showDialog("");
                }

            }
        });


        server.chargeCheck(new IReqListener<VseChargeCheckReqData, VseChargeCheckRespData>() {

            @Override
            public VseChargeCheckReqData getReqData() {
                return vseChargeCheckReqData;
            }

            @Override
            public void onFail(int errorType, String errorinfo) {
                // The birth dialog, if it is still showing, is closed here rather than when the
                // birth value is confirmed.
                sdkLoadingDialog.dismiss();
                dismissThebirthInputDialog();
                BtsdkLog.d("code = " + errorType + " fail msg = " + errorinfo);
                // A network toast is shown only for errorType 0, but every failure, whatever its
                // type, still reports 4001.
                if (errorType == 0) {
                    ThreadProxy.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mCtx, mCtx.getResources().getString(ResourceUtil.getStringId(mCtx, "vse_year_nonetworktips")), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                chargeCheckListener.chargeFail(ErrorCode_VSE_YEAR_NOTCONNETIONTOVSESERVER);
            }


            @Override
            public VseChargeCheckRespData onSuccess(Response response) {
                sdkLoadingDialog.dismiss();
                dismissThebirthInputDialog();
                // An empty body leaves the parsed response null, which leads to the DATAERROR
                // branch.
                String jsonData = HttpDataUtil.readJsonData(response.body().byteStream());
                VseChargeCheckRespData vseChargeCheckRespData = null;
                BtsdkLog.d("VseChargeCheckRespData jsonData = " + jsonData);
                if (!TextUtils.isEmpty(jsonData)) {
                    vseChargeCheckRespData = new Gson().fromJson(jsonData, VseChargeCheckRespData.class);
                }
                try {
                    // For code 0 the permit string is cut down to its digits, so "E845" gives 845.
                    // A string with no digits gives "", and parseInt then throws; the catch
                    // reports this as 4003, as it does for missing rows.
                    if (vseChargeCheckRespData != null && vseChargeCheckRespData.getCode() == 0) {
                        String permit_modstr = vseChargeCheckRespData.getRows().getPermit_mode();
                        int permit_mode = Integer.parseInt(VseYearLimit.getNum(permit_modstr));
                        int user_mode = vseChargeCheckRespData.getRows().getUser_mode();
                        String charge_id = vseChargeCheckRespData.getRows().getCharge_id();
                        chargeCheckListener.chargeCheckResult(user_mode, permit_mode, charge_id);
                        return vseChargeCheckRespData;
                    } else {
                        chargeCheckListener.chargeFail(ErrorCode_VSE_YEAR_DATAERROR);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    chargeCheckListener.chargeFail(ErrorCode_VSE_YEAR_DATAERROR);
                }
                // Reached after chargeFail has been sent; it returns null, or the parsed object
                // that has a nonzero code.
                return vseChargeCheckRespData;
            }
        });
    }


    /**
     * Keeps only the digits 0-9, in their order, so "a8b4c3" becomes "843"; null gives an empty
     * string instead of throwing.
     */
    public static String getNum(String str) {
        String resu = "";

        if (str != null) {
            resu = str.replaceAll("[^0-9]", "");
        }

        return resu;
    }

    /**
     * Clears the reference after dismissing, so a later callback finds nothing to close; a dialog
     * that is not showing keeps its reference.
     */
    private void dismissThebirthInputDialog() {
        if (yearInputDialog != null && yearInputDialog.isShowing()) {
            yearInputDialog.dismiss();
            yearInputDialog = null;
        }
    }
}
