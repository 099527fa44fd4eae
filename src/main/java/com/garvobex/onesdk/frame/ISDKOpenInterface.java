package com.garvobex.onesdk.frame;

import android.app.Activity;

import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;

/**
 * The calls a game makes on the SDK: account and lifecycle calls plus pay, roles and the SDK's own
 * screens.
 */
public interface ISDKOpenInterface extends IAccount, IActivityLifecycle {

    /**
     * The outcome arrives through OnSDKListener.onPay, not as a return value. 0 means paid.
     */
    void sdkPay(SDKPaymentInfo sdkPaymentInfo);

    void sdkExit();

    void sdkDestroy();

    void setcurrentmCtx(Activity activity);

    void upgradRole(GameRoleInfo gameRoleInfo);

    void createRole(GameRoleInfo gameRoleInfo);

    void enterGame(GameRoleInfo gameRoleInfo);

    boolean isShowUserCenterButton();

    void showPromotionWeb(PromotionWebListener promotionWebListener);

    void showUI(int offset);

    String getDevJson();

    /**
     * Only stored at the frame level.
     */
    void setRestartFlag(boolean isRestarting);

    void beforeGameStop(GameRoleInfo gameRoleInfo);
}
