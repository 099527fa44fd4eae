package com.garvobex.onesdk.frame.constants;

import android.text.TextUtils;

import com.jalsania.datasdk.util.RunningType;
import com.garvobex.sdk.util.DebugUtils;

/**
 * The OneSDK server base address: the custom domain a channel set, else the release or test
 * server by running type.
 */
public class Constants {
    public static final String URL_RELEASED = "https://onesdk.gameserver.example";
    public static final String URL_TEST = "https://test-onesdk.gameserver.example";

    private static Constants instance;

    public static Constants getInstance() {
        // Created on first use and kept for the process.
        if (instance == null) {
            instance = new Constants();
        }
        return instance;
    }

    public String getURL() {
        // A custom domain wins over the running type. Null or empty counts as unset. Paths such as
        // "/user/login" are appended to the result.
        String customDomain = DebugUtils.getInstance().getCustomDomain();
        if (!TextUtils.isEmpty(customDomain)) {
            return customDomain;
        }
        return DebugUtils.getInstance().getDebug() == RunningType.Test ? URL_TEST : URL_RELEASED;
    }
}
