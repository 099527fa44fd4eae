package com.garvobex.onesdk.frame.listener;

import com.garvobex.onesdk.frame.eneity.Args;
import com.garvobex.onesdk.frame.eneity.SdkLoginCallBack;

/**
 * Results a channel reports to the SDK frame, which turns them into OnSDKListener codes.
 */
public interface OnTargetsdkListener {
    void onInitSuccess();

    void onInitFail(String msg, int code);

    /**
     * callBack must not be null: its token and userId are read right away.
     */
    void onLoginSuccess(SdkLoginCallBack callBack, Args args);

    void onLoginFail(String msg, int code);

    void onLogoutSuccess();

    void onLogoutFail(String msg, int code);

    /**
     * msg is dropped, and the game receives 0.
     */
    void onPaySuccess(String msg);

    void onPayFail(String msg, int code);

    void onExitSuccess();
}
