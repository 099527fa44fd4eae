package com.jalsania.datasdk.util;

import android.util.Log;

/**
 * The SDK's log, written only while the data-sdk DebugUtils log flag is on. Subclasses may replace
 * TAG.
 */
public class BtsdkLog {
    /**
     * Public and not final, so any assignment changes the tag of every later log line.
     */
    public static String TAG = "BtSDK";

    public static void d(String msg) {
        if (DebugUtils.getInstance().isLogFlag()) {
            // String.valueOf turns a null message into "null", so a null message still logs.
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        if (DebugUtils.getInstance().isLogFlag()) {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}
