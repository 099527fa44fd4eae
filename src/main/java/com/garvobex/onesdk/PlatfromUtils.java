package com.garvobex.onesdk;

import android.app.Activity;
import android.content.Context;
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
        // BtUtils.getMetaData may give null when the app has no meta-data bundle, and a missing
        // key gives null as well.
        Bundle metaData = BtUtils.getMetaData(context);
        // Meta-data values can be numbers or booleans, so String.valueOf turns them into text. An
        // integer entry 42 comes back as "42".
        return metaData != null && metaData.get(key) != null ? String.valueOf(metaData.get(key)) : null;
    }

    /**
     * Reads the same garvobexId key that getplatformInfo reads.
     */
    public int getplatformId(Activity activity) {
        return BtUtils.getIntNoXMeTaData(activity, "garvobexId");
    }
}
