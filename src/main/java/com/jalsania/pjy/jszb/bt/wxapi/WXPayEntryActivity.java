/*
 * Receives the WeChat SDK's callback intent and turns a pay response's error code into a result
 * passed to BtsdkManager before closing. onCreate and onNewIntent both hand the current intent to
 * handleIntent, which calls back onReq or onResp on this activity.
 */
package com.jalsania.pjy.jszb.bt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.garvobex.common.BtsdkManager;
import com.garvobex.paysdk.paychannel.WeChatPay;
import com.garvobex.sdk.util.BtsdkLog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    private IWXAPI api;


    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // The app id comes from WeChatPay; onNewIntent reuses this same api.
        api = WXAPIFactory.createWXAPI(this, WeChatPay.getWXAppId());
        api.handleIntent(getIntent(), this);
    }
    
    private View getContentView() {
        LinearLayout linearLayout = new LinearLayout(this);
        // A plain white view fills the screen while the response is handled.
        linearLayout.setBackgroundColor(Color.parseColor("#ffffffff"));
        return linearLayout;
    }

    @Override
    protected void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored.
     */
    @Override
    public void onReq( BaseReq req ) {
    }

    @Override
    public void onResp( BaseResp resp ) {
        // type 5 is the WeChat pay response
        if( resp.getType() == 5 ) {
            BtsdkLog.d("微信支付结果：" + resp.errStr + "," + resp.errCode);
            // 0 reports success with code 0, -2 reports cancel with -35, and -1 or any other code
            // reports failure with -36.
            switch( resp.errCode ) {
                case 0:
                    BtsdkManager.getInstance(this).btpayresult(true, "支付成功", 0);
                    break;
                case -1:
                    BtsdkManager.getInstance(this).btpayresult(false, "支付失败", -36);
                    break;
                case -2:
                    BtsdkManager.getInstance(this).btpayresult(false, "支付取消", -35);
                    break;
                default:
                    BtsdkManager.getInstance(this).btpayresult(false, "支付失败", -36);
                    break;
            }
            // Only pay responses close the activity.
            finish();
        }

    }
}
