package com.garvobex.onesdk.nativemanager;

import android.app.Activity;

import com.jalsania.datasdk.util.ContextUtil;
import com.garvobex.onesdk.frame.BtOneSDKManager;

/**
 * The game engine's native side calls the SDK through these statics.
 */
public class SDKNativeManager {

    public static void init(Activity activity) {
        // ContextUtil must be set up before any SDK call that reads the context or the current
        // activity.
        ContextUtil.init(activity);
    }

    public static String getDevJson() {
        return BtOneSDKManager.getInstance().getDevJson();
    }
}
