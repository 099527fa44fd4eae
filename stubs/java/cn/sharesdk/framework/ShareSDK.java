/**
 * Stand-in for ShareSDK's entry point (not served by any registry): the stand-in's platforms
 * need no set-up, so init keeps nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
