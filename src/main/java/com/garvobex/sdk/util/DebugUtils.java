package com.garvobex.sdk.util;

import com.jalsania.datasdk.util.RunningType;

/**
 * The OneSDK's debug settings: code flag, custom server domain and running type, beside the
 * data-sdk's log switch that it shares.
 */
public class DebugUtils extends com.jalsania.datasdk.util.DebugUtils {
    /**
     * A separate singleton from the data-sdk one. The log flag is static in the parent, so both
     * see the same value.
     */
    private static DebugUtils instance;
    private boolean codeFlag;
    private String customDomain;
    /**
     * Released until setDebug is called.
     */
    private RunningType debug = RunningType.Released;

    /**
     * Hides the parent's getInstance. Calls through this class return this subclass's instance.
     */
    public static DebugUtils getInstance() {
        if (instance == null) {
            instance = new DebugUtils();
        }
        return instance;
    }

    public boolean isCodeFlag() {
        return codeFlag;
    }

    public void setCodeFlag(boolean codeFlag) {
        this.codeFlag = codeFlag;
    }

    public String getCustomDomain() {
        return customDomain;
    }

    public void setCustomDomain(String customDomain) {
        this.customDomain = customDomain;
    }

    public RunningType getDebug() {
        return debug;
    }

    public void setDebug(RunningType debug) {
        this.debug = debug;
    }
}
