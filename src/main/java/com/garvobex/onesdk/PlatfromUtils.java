package com.garvobex.onesdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.jalsania.datasdk.util.BtUtils;

/**
 * Reads the app's manifest meta-data.
 */
public class PlatfromUtils {

    /**
     * The meta-data value as text, or null when the app has no such entry.
     */
    public static String getMetaData(Context context, String key) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getplatformId(Activity activity) {
        return BtUtils.getIntNoXMeTaData(activity, "garvobexId");
    }
}
