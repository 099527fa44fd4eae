/*
 * Holds the billing success code, the item types passed as purchaseType, and shared key names.
 */
package com.garvobex.onesdk.google;

public class GpConstant {

    /** Purchase was successful */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int SDK_LOGIN_FAIL = -1;

    /** in-app type: no subscription */
    public final static String PAY_TYPE_INAPP = "inapp";

    /** item subscription */
    public final static String PAY_TYPE_SUBS = "subs";

    public static final String KEY_USER_ID = "userId";
    public static final String KEY_TOKEN = "token";

}
