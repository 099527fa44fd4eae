/**
 * Stand-in for the WeChat SDK's request base type (not served by any registry): only the type
 * the event handler's onReq takes; the stand-in never sends requests.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
