package com.jalsania.datasdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Manifest meta-data and device id lookups.
 */
public class BtUtils {

    /**
     * The app's manifest meta-data, or null when it has none.
     */
    public static Bundle getMetaData(Context context) {
        try {
            // metaData is null when the manifest declares no meta-data for the application.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The integer meta-data value, or -1 when the app has none under that key.
     */
    public static int getIntNoXMeTaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // Also -1 when the value is not stored as an int. A stored -1 cannot be told apart from a
        // missing key.
        return metaData == null ? -1 : metaData.getInt(key, -1);
    }

    public static boolean getbooleanMeTaData(Context context, String key) {
        Bundle metaData = getMetaData(context);
        // False when there is no meta-data, no such key, or a value that is not a boolean.
        return metaData != null && metaData.getBoolean(key, false);
    }

    public static String getAndroidId(Context context) {
        // The platform's ANDROID_ID for this device. Since Android 8 it differs per app signing
        // key and user.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
