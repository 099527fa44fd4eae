/*
 * Looks up resource ids by name and type in the context's own package, so the SDK's layouts, ids
 * and strings must be merged into the host app.
 */
package com.jalsania.datasdk.util;

import android.content.Context;

/**
 * Finds the app's resources by name, so the SDK's code needs no generated R class.
 */
public class ResourceUtil {

    public static int getIdentifier(Context context, String name, String type) {
        // Returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }
}
