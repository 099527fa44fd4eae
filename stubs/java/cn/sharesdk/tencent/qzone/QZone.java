/**
 * Stand-in for ShareSDK's QQ Zone platform (not served by any registry): the share target named
 * "QZone".
 */
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
