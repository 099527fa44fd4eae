/**
 * Stand-in for ShareSDK's one-key-share customize callback (not served by any registry): may
 * change the parameters for the platform the user picked before they are shared.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
