package com.garvobex.sdk.util;

import android.content.Context;

import com.jalsania.datasdk.util.ContextUtil;

/**
 * Prepares the SDK's data folders before anything writes to them.
 */
public class BtFileUtil {

    /**
     * The data-sdk BtFileUtil makes its folders when it is first loaded, and it names them after
     * the package of the context held by ContextUtil, so the context is set first.
     */
    public static void init(Context context) {
        ContextUtil.init(context);
        // The call is made so that the class loads and makes its folders. Its result is not used.
        com.jalsania.datasdk.util.BtFileUtil.isSDKIn();
    }
}
