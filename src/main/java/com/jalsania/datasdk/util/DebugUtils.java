package com.jalsania.datasdk.util;

/**
 * The data-sdk's log switch.
 */
public class DebugUtils {
    private static DebugUtils instance;
    private boolean logFlag;

    public static DebugUtils getInstance() {
        if (instance == null) {
            instance = new DebugUtils();
        }
        return instance;
    }

    public boolean isLogFlag() {
        return logFlag;
    }

    public void setLogFalg(boolean logFlag) {
        this.logFlag = logFlag;
    }
}
