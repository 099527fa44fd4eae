/**
 * Stand-in for the WeChat SDK's response base type (not served by any registry): a response's
 * type, error code (0 success, -1 failure, -2 cancelled) and error text.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public String errStr;

    public abstract int getType();
}
