package com.garvobex.onesdk.partydata;

import android.app.Activity;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalsania.datasdk.util.BtsdkLog;
import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;

/**
 * 和数据相关的处理（Adjust）
 *
 */
public class PartyEventDataManager {

    /**
     * Public and mutable, so any caller can replace or clear the shared instance that getInstance
     * hands out.
     */
    public static PartyEventDataManager instance;
    //Purchase type
    public static final String Purchase_MyCard_Type = "0";
    /**
     * Purchase and GameCoin codes reuse the same strings "0" to "4", so a code alone does not tell
     * which table it came from.
     */
    public static final String Purchase_Google_Type = "1";
    public static final String Purchase_Apple_Type = "2";
    public static final String Purchase_GameGift_Type = "3";
    public static final String Purchase_TStore_Type = "4";

    //GameCoin type
    public static final String GameCoin_MyCard_Type = "0";
    public static final String GameCoin_Google_Type = "1";
    public static final String GameCoin_Apple_Type = "2";
    public static final String GameCoin_GameGift_Type = "3";
    public static final String GameCoin_GameGoodsTrade_Type = "4";
    public static final String GameCoin_GameUserTrade_Type = "5";

    //活动状态
    public static final String MISSION_BEGIN_STATUS = "0";
    public static final String MISSION_COMPLETE_STATUS = "1";


    /**
     * The activity is not stored, so the instance holds no reference to it.
     */
    private PartyEventDataManager(Activity context) {
    }

    /**
     * 获取PartyEventData实例对象
     *
     * @param context activity上下文
     * @return
     */
    public static PartyEventDataManager getInstance(Activity context) {
        // Lazily created once. Later calls return the first instance and ignore their context
        // argument.
        if (instance == null) {
            instance = new PartyEventDataManager(context);
        }
        return instance;
    }


    /**
     * 进入游戏事件调用
     *
     * @param gameRoleInfo 角色信息
     */
    public void enterGameEvent(GameRoleInfo gameRoleInfo) {
        //在这里添加实现
    }

    /**
     * 退出游戏
     *
     * @param activity 上下文
     */
    public void exitGameEvent(Activity activity) {
        //在这里添加实现
    }

    /**
     * 创建角色开始事件
     *
     * @param gameRoleInfo 角色信息
     */
    public void beginCreateRoleEvent(GameRoleInfo gameRoleInfo) {
        //在这里添加实现
    }

    /**
     * 创建角色成功
     *
     * @param gameRoleInfo 角色信息
     */
    public void createRoleSuccessEvent(GameRoleInfo gameRoleInfo) {
        //在这里添加实现
    }

    /**
     * 接着游戏
     *
     * @param activity 上下文
     */
    public void resumeGameEvent(Activity activity) {
        //在这里添加实现
    }


    /**
     * 普通任务关卡事件
     *
     * @param missionID 任务ID
     * @param status    任务状态
     */
    @Deprecated
    public void normalMissionEvent(GameRoleInfo gameRoleInfo, String missionID, String status) {
    }

    /**
     * 角色升级事件
     *
     * @param gameRoleInfo 角色信息
     */
    public void upgradRoleEvent(GameRoleInfo gameRoleInfo) {
    }

    /**
     * 获取游戏币
     *
     * @param count    获取金币的数目
     * @param fromWhat 从哪获取
     */
    @Deprecated
    public void getGameGoldEvent(int count, String fromWhat) {
    }

    /**
     * 新手任务事件
     *
     * @param missionID
     * @param status
     */
    @Deprecated
    public void newbieMissionEvent(GameRoleInfo gameRoleInfo, String missionID, String status) {
    }

    public void adJustEvenTrackWithToken(String adjustToken) {
        // A null or empty token sends nothing, and no log entry is written.
        if (TextUtils.isEmpty(adjustToken)) {
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(adjustToken);
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 当玩家一次充值成功后调用
     *
     * @param amount        充值金额（按JPY上报给adjust）
     * @param paymentAmount 充值点数
     * @param args          额外参数，主要传adjust的token进来
     */
    public void trackPurchase(String amount, String paymentAmount, Args args) {
        // args.arg1 carries the Adjust event token. Without it an error is logged and no event is
        // sent.
        if (args == null || TextUtils.isEmpty(args.arg1)) {
            BtsdkLog.e("额外参数不能为空。");
            return;
        }
        BtsdkLog.d("jsp token = " + args.arg1);
        AdjustEvent adjustEvent = new AdjustEvent(args.arg1);
        // The amount string is parsed as a double and always reported in JPY. For example,
        // "1200" becomes revenue 1200.0 JPY. A non-numeric string throws NumberFormatException,
        // and null throws NullPointerException.
        adjustEvent.setRevenue(Double.valueOf(amount), "JPY");
        Adjust.trackEvent(adjustEvent);
    }

    /**
     * 累计充值点数
     *
     * @param currency 货币单位
     * @param payment  充值点数
     */
    public void getStoreCoinsByPurchaseEvent(double currency, int payment) {

    }

    /**
     *  分支hook
     *  分区
     * @param nextmv
     */
    public void nextmvEventHook(String nextmv){

    }
}
