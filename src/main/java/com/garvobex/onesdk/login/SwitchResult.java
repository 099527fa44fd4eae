/*
 * Reads a switch reply's retCode; only the value 1 counts as success.
 */
package com.garvobex.onesdk.login;

/**
 * 结果
 */
public class SwitchResult {
    //此接口返回的result的code
    private static final int SUCCESS = 1;
    /**
     * Stays 0 when the reply has no retCode, so result() then returns false.
     */
    private int retCode;

    public boolean result() {
        return retCode == SUCCESS;
    }
}
