/*
 * Shows the user's paid and free wallet balances in a dialog. Loading starts as soon as the dialog
 * is constructed. The constructor gets the shared VseBusiness from the SDK manager, inflates the
 * layout with a custom font, and calls vseGetBalance with this dialog as the IBalance callback.
 * The success and failure callbacks can arrive on any thread, so each one posts its UI work to the
 * main thread through ThreadProxy. On success both amounts are formatted into string templates
 * with the amount text coloured. On failure the first line shows a network error and the second
 * line is hidden.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.business.VseBusiness;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.vse.bean.VseWalletBalanceRespData;

/**
 * 显示余额弹窗
 */
public class VseBalanceDialog extends Dialog implements VseBusiness.IBalance{


    private Context mContext;

    private Typeface face;

    private Resources resources;

    private VseBusiness business;

    private TextView title;
    private TextView title2;

    private TextView balance_payed;
    private TextView balance_free;

    public VseBalanceDialog(Context context) {
        super(context);
        mContext = context;
        // The cast throws ClassCastException if the SDK's request object is not a VseBusiness.
        business = (VseBusiness) BtOneSDKManager.getInstance().getSdkReuqest();
        face = Typeface.createFromAsset(mContext.getAssets(), "fonts/KozGoPr6N-Heavy.ttf");
        resources = mContext.getResources();
        init();
    }

    private void init(){
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "vse_balance"), null);
        setContentView(v);
        title = (TextView) findViewById(ResourceUtil.getId(mContext, "title"));
        title2 = (TextView) findViewById(ResourceUtil.getId(mContext, "title2"));
        balance_payed = (TextView) findViewById(ResourceUtil.getId(mContext, "vse_balance_payed"));
        balance_payed.setTypeface(face);
        balance_free = (TextView) findViewById(ResourceUtil.getId(mContext, "vse_balance_free"));
        balance_free.setTypeface(face);
        title.setTypeface(face);
        title2.setTypeface(face);

        // The request is sent at the end of init, before show() has been called, so the response
        // can come back before the dialog is visible.
        business.vseGetBalance(this);
    }

    private void setBalance(String pay,String free){
        // The result is discarded while the dialog is not showing, whether it has not yet been
        // shown or has already been closed.
        if(isShowing() == false){
            return;
        }
        balance_free.setVisibility(View.VISIBLE);
        balance_payed.setVisibility(View.VISIBLE);
        // A null amount becomes an empty string. indexOf("") then returns 0, which gives a
        // zero-length span at position 0 that colours nothing.
        if(pay == null){
            pay = "";
        }
        if(free == null){
            free = "";
        }

        int id = ResourceUtil.getColorId(mContext,"vse_title");
        int color = resources.getColor(id);

        // The string resource is a format template that has the amount inserted into it.
        String strPay = String.format(resources.getString(ResourceUtil.getStringId(mContext, "vse_balance_payed")), pay);
        SpannableString payBalance = new SpannableString(strPay);
        // Only the first occurrence of the amount text is coloured. For example, if the template
        // formats to "Paid 120", indexOf gives start 5, end is 8, and "120" alone gets the colour.
        int start = strPay.indexOf(pay);
        int end = start + pay.length();
        payBalance.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        balance_payed.setText(payBalance);

        String strFree = String.format(resources.getString(ResourceUtil.getStringId(mContext, "vse_balance_free")), free);
        SpannableString freeBalance = new SpannableString(strFree);
        start = strFree.indexOf(free);
        end = start + free.length();
        freeBalance.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        balance_free.setText(freeBalance);
    }

    @Override
    public void cancel() {
        super.cancel();
        mContext = null;
    }

    @Override
    public void sccess(final VseWalletBalanceRespData data) {
        // A null result leaves the views as they are and posts no UI work.
        if(data == null){
            return;
        }
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                setBalance(data.getPayedBalance(), data.getFreeBalance());
            }
        });
    }

    @Override
    public void fail(int code, final String msg) {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This uses the global context from ContextUtil instead of mContext, so it still
                // works after cancel() has set mContext to null.
                Context context = ContextUtil.getContext();
                String error = context.getResources().getString(ResourceUtil.getStringId(context, "vse_net_err"));
                balance_payed.setText(error);
                // Only the error line stays visible, and the free-balance line is removed from the
                // layout.
                balance_free.setVisibility(View.GONE);
            }
        });
    }


}
