package com.jalsania.datasdk.util;

import android.content.Context;

/**
 * Text values kept in a named preferences file.
 */
public class SharedPreferencesUtils {

    /**
     * The stored text, or null when nothing is stored under the key.
     */
    public static String getString(Context context, String spName, String key) {
        // A missing file or key gives null.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void setString(Context context, String spName, String key, String value) {
        // commit writes to disk before returning, blocking the caller. Its success result is not
        // used.
        context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
