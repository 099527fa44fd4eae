package com.jalsania.datasdk.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * Crash reporting through Bugly. It starts only when the app names its Bugly app id in the
 * meta-data "BUGLY_APPID"; until then reports are only logged.
 */
public class BuglyHelper {
    private static boolean started;

    public static void initBugly(Context context) {
        Bundle metaData = BtUtils.getMetaData(context);
        // Read as Object and turned to text, because the manifest may store the id as a number or
        // as a string.
        Object appId = metaData == null ? null : metaData.get("BUGLY_APPID");
        // Once started, later calls do nothing. A missing or empty id leaves reporting off.
        if (started || appId == null || TextUtils.isEmpty(appId.toString())) {
            return;
        }
        // The last argument turns Bugly's own debug mode off.
        CrashReport.initCrashReport(context, appId.toString(), false);
        started = true;
    }

    public static void postCatchedException(String msg) {
        postCatchedException(new Exception(msg));
    }

    public static void postCatchedException(Throwable throwable) {
        // Always logged, even when Bugly never started.
        BtsdkLog.e(String.valueOf(throwable));
        if (started) {
            CrashReport.postCatchedException(throwable);
        }
    }
}
