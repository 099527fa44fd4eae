package com.jalsania.datasdk.util;

/**
 * Which server environment the SDK talks to.
 */
public enum RunningType {
    Test,
    Official,
    /**
     * The default of the OneSDK's DebugUtils.
     */
    Released,
    YangCaoServer,
    CopyRightCode
}
