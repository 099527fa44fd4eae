/*
 * Gives the parent logger's shared static TAG the value BtOneSDK when this class loads.
 */
package com.garvobex.sdk.util;

public class BtsdkLog extends com.jalsania.datasdk.util.BtsdkLog {

    // 覆盖父类的日志标签
    static {
        TAG = "BtOneSDK";
    }
}
