package com.jalsania.datasdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.garvobex.onesdk.PlatfromUtils;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting through Bugly. It starts only when the app names its Bugly app id in the
 * meta-data "BUGLY_APPID"; until then reports are only logged.
 */
public class BuglyHelper {
    private static boolean started;

    public static void initBugly(Context context) {
        String appId = PlatfromUtils.getMetaData(context, "BUGLY_APPID");
        if (started || TextUtils.isEmpty(appId)) {
            return;
        }
        CrashReport.initCrashReport(context, appId, false);
        started = true;
    }

    public static void postCatchedException(String msg) {
        postCatchedException(new Exception(msg));
    }

    public static void postCatchedException(Throwable throwable) {
        BtsdkLog.e(String.valueOf(throwable));
        if (started) {
            CrashReport.postCatchedException(throwable);
        }
    }
}
