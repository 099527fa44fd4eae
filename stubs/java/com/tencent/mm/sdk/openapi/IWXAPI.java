/**
 * Stand-in for the WeChat SDK's API handle (not served by any registry): reads a WeChat
 * response out of an intent and hands it to a handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

    /**
     * @return true when the intent carried a response and the handler was told about it
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
