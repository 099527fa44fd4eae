package com.garvobex.onesdk.host;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the phone stand-in: changes the installed app's manifest meta-data, as another build of
 * the manifest would. "key=value" puts an int for a whole number, a boolean for true/false, else
 * the text; "key=" removes the entry.
 */
public final class MetaData {

    private MetaData() {
    }

    public static void apply(Context context, String override) {
        int eq = override.indexOf('=');
        String key = override.substring(0, eq);
        String value = override.substring(eq + 1);
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        for (Bundle metaData : new Bundle[]{info.applicationInfo.metaData, context.getApplicationInfo().metaData}) {
            if (metaData == null) {
                continue;
            }
            if (value.isEmpty()) {
                metaData.remove(key);
            } else if (value.matches("-?\\d+")) {
                metaData.putInt(key, Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                metaData.putBoolean(key, Boolean.parseBoolean(value));
            } else {
                metaData.putString(key, value);
            }
        }
    }
}
