/**
 * Stand-in for the WeChat SDK's API factory (not served by any registry): makes an IWXAPI that
 * turns the extras of an intent (see the EXTRA_ keys) into a response for the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    /**
     * int: the response type (5 is a pay response). An intent without it carries no response.
     */
    public static final String EXTRA_RESP_TYPE = "wx_resp_type";

    /**
     * int: the response error code; a response without it counts as failed (-1).
     */
    public static final String EXTRA_RESP_ERRCODE = "wx_resp_errcode";

    /**
     * String: the response error text, may be absent.
     */
    public static final String EXTRA_RESP_ERRSTR = "wx_resp_errstr";

    private WXAPIFactory() {
    }

    /**
     * The stand-in talks to no WeChat app, so neither the context nor the app id is needed to
     * read responses.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IntentWXAPI();
    }

    private static class IntentWXAPI implements IWXAPI {

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                return false;
            }
            // Only this stub's EXTRA_ keys are read, not the extras the WeChat app puts in a real
            // response intent.
            IntentResp resp = new IntentResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0));
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERRCODE, -1);
            resp.errStr = intent.getStringExtra(EXTRA_RESP_ERRSTR);
            handler.onResp(resp);
            return true;
        }
    }

    private static class IntentResp extends BaseResp {

        private final int type;

        IntentResp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }
}
