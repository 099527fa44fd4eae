/*
 * Acts as the process-wide front for a channel SDK. It loads the concrete ISDKInterface
 * implementation named in the app's manifest meta-data, then forwards account, payment, role and
 * Activity lifecycle calls to it. sdkInit must run first: it prepares the thread pool, the shared
 * context and crash reporting, then creates the delegate and hands it the listener. The static
 * instance and the sdkReuqest delegate are the shared state. sdkDestroy clears the delegate, after
 * which the calls that check for it return without effect. A later onPause or onStop then also
 * clears the instance, so getInstance builds a fresh manager.
 */
package com.garvobex.onesdk.frame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.BtUtils;
import com.jalsania.datasdk.util.BuglyHelper;
import com.jalsania.datasdk.util.ContextUtil;
import com.garvobex.onesdk.frame.eneity.onesdk.GameRoleInfo;
import com.garvobex.onesdk.frame.eneity.onesdk.SDKPaymentInfo;
import com.garvobex.onesdk.frame.listener.OnSDKListener;
import com.garvobex.onesdk.frame.permission.AbsPermissionChecker;
import com.garvobex.sdk.util.BtsdkLog;

import java.lang.reflect.Constructor;

/**
 * T is the delegate type that every forwarded call goes to; subclasses fix it, while getInstance
 * hands out the raw type.
 */
public class BtOneSDKManager<T extends ISDKInterface> implements ISDKOpenInterface {

    /**
     * Channel delegate that receives the forwarded calls; getSdkReuqest sets it lazily and
     * sdkDestroy clears it.
     */
    protected T sdkReuqest;
    /**
     * Process-wide singleton shared by all static and instance paths, including getInstance and
     * the teardown in onPause and onStop.
     */
    protected static BtOneSDKManager instance;

    /**
     * Every construction, including a subclass's, replaces the singleton with the new object, so
     * building a subclass is enough to make it the manager getInstance returns.
     */
    protected BtOneSDKManager() {
        instance = this;
    }

    /**
     * Creates a plain BtOneSDKManager only when no instance exists yet; a subclass must be
     * constructed before the first call here to take its place.
     */
    public static BtOneSDKManager getInstance() {
        if (instance == null) {
            instance = new BtOneSDKManager();
        }
        return instance;
    }

    /**
     * Returns without error when no delegate can be built or when the listener is null; in the
     * second case the delegate already exists but never receives sdkInited.
     */
    public void sdkInit(Context context, OnSDKListener sdkListener) {
        //子线程池 init
        ThreadProxy.getInstance();
        // Must come before getSdkReuqest, which reads the package manager and the meta-data
        // through ContextUtil.getContext().
        ContextUtil.init(context);
        BuglyHelper.initBugly(context.getApplicationContext());
        Log.d(BtsdkLog.TAG, "sdkInit");
        sdkReuqest = getSdkReuqest();
        if (sdkReuqest == null) {
            Log.d(BtsdkLog.TAG, "sdkReuqest == null ");
            return;
        }
        if (sdkListener == null) {
            BuglyHelper.postCatchedException("sdkListener == null");
            Log.d(BtsdkLog.TAG, "sdkListener == null ");
            return;
        }
        if (sdkReuqest != null) {
            sdkReuqest.sdkInited(sdkListener);
        } else {
            BuglyHelper.postCatchedException("sdkReuqest is  null");
            throw new NullPointerException("sdkReuqest == null because  please newinstance sdkReqest in XXwanManager()");
        }
    }


    /**
     * 登陆
     * <p>
     * 参数：无
     */
    @Override
    public void sdkLogin() {
        // There is no null check on sdkReuqest here, so this requires a delegate created by
        // sdkInit and not yet cleared by sdkDestroy.
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.sdkLogin();
    }

    /**
     * 支付
     * <p>
     * 参数：SDKPaymentInfo
     */
    @Override
    public void sdkPay(SDKPaymentInfo sdkPaymentInfo) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.sdkPay(sdkPaymentInfo);
    }

    /**
     * 账号注销
     * <p>
     * 参数：无
     */
    @Override
    public void sdkLogout() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.sdkLogout();
    }

    /**
     * 退出
     * <p>
     * 参数：无
     */
    @Override
    public void sdkExit() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        // Exit does nothing once sdkDestroy has cleared the delegate or when sdkInit never built
        // one.
        if (sdkReuqest == null) {
            return;
        }
        sdkReuqest.sdkExit();
    }

    /**
     * 销毁渠道SDK对象
     * <p>
     * 参数：无
     */
    @Override
    public void sdkDestroy() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }
        sdkReuqest.sdkDestroy();
        // Clearing the field makes later lifecycle calls return early, and lets getSdkReuqest
        // build a new delegate on the next sdkInit.
        sdkReuqest = null;
    }

    /**
     * 显示个人信息界面
     * 参数：无
     * 备注：使用前请先调用sdkLogin，在调用次接口
     */
    @Override
    public void showUserCenter() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.showUserCenter();
    }

    /**
     * 展示社区
     */
    @Override
    public void showBBSpage() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.showBBSpage();
    }

    @Override
    public void onResume(Activity activity) {
        // Lifecycle entry points only log and return when no singleton exists, instead of throwing
        // like the account and payment calls.
        if (instance == null) {
            Log.d(BtsdkLog.TAG, "instance == null");
            return;
        }
        if (sdkReuqest == null) {
            return;
        }
        sdkReuqest.onResume(activity);

    }

    @Override
    public void onPause(Activity activity) {
        // A null delegate here means sdkDestroy has run or init never built one; dropping the
        // singleton makes the next getInstance create a new manager.
        if (sdkReuqest == null) {
            Log.d(BtsdkLog.TAG, "onPause---- After sdkDestroy ");
            instance = null;
            return;
        }

        sdkReuqest.onPause(activity);

    }

    @Override
    public void onStart(Activity activity) {
        if (instance == null) {
            Log.d(BtsdkLog.TAG, "instance == null");
            return;
        }
        if (sdkReuqest == null) {
            return;
        }

        sdkReuqest.onStart(activity);

    }

    @Override
    public void onStop(Activity activity) {
        // Same teardown as onPause, so whichever of the two runs first after sdkDestroy clears the
        // singleton.
        if (sdkReuqest == null) {
            Log.d(BtsdkLog.TAG, "onStop---- After sdkDestroy ");
            instance = null;
            return;
        }

        sdkReuqest.onStop(activity);

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }

        sdkReuqest.onActivityResult(activity, requestCode, resultCode, data);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }
        sdkReuqest.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }

        sdkReuqest.onNewIntent(activity, intent);
    }

    @Override
    public void setcurrentmCtx(Activity activity) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.setcurrentmCtx(activity);
    }

    @Override
    public void upgradRole(GameRoleInfo gameRoleInfo) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }

        sdkReuqest.upgradRole(gameRoleInfo);
    }

    @Override
    public void createRole(GameRoleInfo gameRoleInfo) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }

        sdkReuqest.createRole(gameRoleInfo);
    }

    @Override
    public void enterGame(GameRoleInfo gameRoleInfo) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }

        sdkReuqest.enterGame(gameRoleInfo);
    }

    @Override
    public boolean isShowUserCenterButton() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        // Reports false when there is no delegate.
        if (sdkReuqest == null) {
            return false;
        }
        return sdkReuqest.isShowUserCenterButton();
    }

    @Override
    public void showPromotionWeb(PromotionWebListener promotionWebListener) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.showPromotionWeb(promotionWebListener);
    }

    @Override
    public void showUI(int offset) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.showUI(offset);
    }

    @Override
    public String getDevJson() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        return sdkReuqest.getDevJson();
    }

    public int getRunningType() {
        // Reads the int meta-data value under the key "debugconfig" through BtUtils; -1 is mapped
        // to 3, and any other value is returned as is, e.g. 1 gives 1.
        int debugMode = BtUtils.getIntNoXMeTaData(ContextUtil.getContext(), "debugconfig");
        if (debugMode == -1) {
            return 3;
        }
        return debugMode;
    }


    /**
     * Builds the dialog on the current Activity, or on the stored context when none is in front.
     */
    public static void showNetSettingAlert() {
        // Static and independent of the delegate; the dialog and its buttons rely only on
        // ContextUtil for an Activity or a context.
        Activity activity = ContextUtil.getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity != null ? activity : ContextUtil.getContext());
        builder.setMessage("\u7f51\u7edc\u672a\u8fde\u63a5,\u8bf7\u8bbe\u7f6e\u7f51\u7edc");
        builder.setPositiveButton("\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                Activity currentActivity = ContextUtil.getCurrentActivity();
                if (currentActivity != null) {
                    // Started for a result with request code 0, so the current Activity is called
                    // back when the user returns from the settings screen.
                    currentActivity.startActivityForResult(intent, 0);
                } else {
                    // Starting an Activity from a non-Activity context needs this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ContextUtil.getContext().startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("\u9000\u51fa", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The second button ends the whole process with status 0 instead of just
                // dismissing the dialog.
                System.exit(0);
            }
        });
        builder.show();
    }


    @Override
    public String getCurrentUserId() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        return sdkReuqest.getCurrentUserId();
    }

    @Override
    public void showDeviceTransfer() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.showDeviceTransfer();
    }

    @Override
    public void showWalletBalance() {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.showWalletBalance();
    }


    @Override
    public void setRestartFlag(boolean isRestarting) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        sdkReuqest.setRestartFlag(isRestarting);
    }

    /**
     * 玩家在切换账号/角色/服，或游戏关卡退出时需调用
     */
    @Override
    public void beforeGameStop(GameRoleInfo gameRoleInfo) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }
        sdkReuqest.beforeGameStop(gameRoleInfo);
    }

    @Override
    public void onRestart(Activity activity) {
        if (instance == null) {
            throw new IllegalStateException("please init instance frist ");
        }
        if (sdkReuqest == null) {
            return;
        }
        sdkReuqest.onRestart(activity);

    }

    @Override
    public void onDestroy(Activity activity) {
        // Both missing cases return quietly, so this lifecycle call never throws, unlike
        // onRestart.
        if (instance == null || sdkReuqest == null) {
            return;
        }
        sdkReuqest.onDestroy(activity);

    }

    /**
     * Without a delegate the checker is told false right away, so the caller still gets an answer
     * through checkCall.
     */
    public void checkCallPermission(AbsPermissionChecker absPermissionChecker) {
        if (sdkReuqest != null) {
            sdkReuqest.checkCallPermission(absPermissionChecker);
        } else {
            absPermissionChecker.checkCall(false);
        }
    }

    /**
     * Returns the cached delegate if there is one. Otherwise it reads a class name from the
     * application meta-data key "onesdk_channel_Business" and creates that class through its
     * no-argument constructor. Missing meta-data or an empty name leave the result null. Any
     * reflection failure is reported to Bugly and also leaves it null.
     */
    public T getSdkReuqest() {
        if (sdkReuqest != null) {
            return sdkReuqest;
        }
        try {
            String className = null;
            PackageManager pm = ContextUtil.getContext().getPackageManager();
            ApplicationInfo applicationInfo = pm.getApplicationInfo(ContextUtil.getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            if (metaData == null) {
                return sdkReuqest;
            }

            try {
                className = metaData.getString("onesdk_channel_Business");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(className)) {
                return sdkReuqest;
            }
            Class<?> businessClass = Class.forName(className);
            Constructor<?> constructor = businessClass.getDeclaredConstructor();
            // Allows a no-argument constructor that is not public to be used.
            constructor.setAccessible(true);
            // T is erased to its bound, so this cast checks only against ISDKInterface; a class
            // that does not implement it throws inside the try block and is reported, not
            // propagated.
            sdkReuqest = (T) constructor.newInstance();
        } catch (Exception e) {
            BuglyHelper.postCatchedException(e);
            e.printStackTrace();
            Log.d(BtsdkLog.TAG, "Exception in init SDKManager");
        }
        return sdkReuqest;
    }

}
