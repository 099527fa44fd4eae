package com.jalsania.datasdk.util;

/**
 * The data-sdk's log switch, kept once for this class and its subclasses, so the OneSDK's
 * DebugUtils sets the same flag that BtsdkLog reads.
 */
public class DebugUtils {
    private static DebugUtils instance;
    /**
     * Static, so every instance, subclass instances included, reads and writes one flag.
     */
    private static boolean logFlag;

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
        // Writes the static field, whichever instance this is called on.
        DebugUtils.logFlag = logFlag;
    }
}
