/*
 * Shows a menu of ten buttons related to information protection. The close button dismisses the
 * dialog. Each of the other nine buttons forwards to its own method on an optional
 * ProtectInformationClickListener. A single shared click listener is attached to every button and
 * tells them apart by object identity. Forwarded clicks leave the dialog open, so the callback has
 * to close it if needed.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.business.VseBusiness;
import com.garvobex.onesdk.frame.BtOneSDKManager;

/**
 * 信息保护相关入口弹窗
 */
public class VseProtectedInformationDialog extends Dialog {

    private Context mContext;

    private Resources resources;

    private VseBusiness business;

    private Typeface face;

    private Button close;
    private Button notify;
    private Button twitter;
    private Button help;
    private Button faq;
    private Button rule;
    private Button index;
    private Button policy;
    private Button aprication;
    private Button info;

    private static final String FONT_PATH = "fonts/KozGoPr6N-Heavy.ttf";

    /**
     * May be null, in which case the nine forwarding buttons do nothing. It is read at click time,
     * so it can be set before or after show().
     */
    private ProtectInformationClickListener protectInformationListener;

    public VseProtectedInformationDialog(Context context){
        super(context);
        mContext = context;
        // The cast throws ClassCastException if the SDK's request object is not a VseBusiness.
        business = (VseBusiness) BtOneSDKManager.getInstance().getSdkReuqest();
        face = Typeface.createFromAsset(mContext.getAssets(), FONT_PATH);
        resources = mContext.getResources();
        init();
    }

    private void init(){
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,
                "vse_protect_information"),null);
        // setContentView must come before these lookups because Dialog.findViewById searches the
        // content that has already been set.
        setContentView(v);
        close = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_close"));
        // Instance field initializers run before the constructor body, so onClickListener already
        // exists when init() attaches it here.
        close.setOnClickListener(onClickListener);
        notify = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_notify"));
        notify.setOnClickListener(onClickListener);
        twitter = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_twitter"));
        twitter.setOnClickListener(onClickListener);
        help = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_help"));
        help.setOnClickListener(onClickListener);
        faq = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_faq"));
        faq.setOnClickListener(onClickListener);
        rule = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_rule"));
        rule.setOnClickListener(onClickListener);
        index = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_index"));
        index.setOnClickListener(onClickListener);
        policy = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_policy"));
        policy.setOnClickListener(onClickListener);
        aprication = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_aprication"));
        aprication.setOnClickListener(onClickListener);
        info = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_protect_information_info"));
        info.setOnClickListener(onClickListener);
    }

    @Override
    public void cancel() {
        super.cancel();
        mContext = null;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // dismiss() does not go through the overridden cancel(), so closing with this button
            // keeps mContext and does not trigger an OnCancelListener.
            if (view == close) {
                dismiss();
            } else if (view == notify) {
                // Each forwarding branch checks for a null listener separately, and none of them
                // closes the dialog.
                if (protectInformationListener != null) {
                    protectInformationListener.onNotify();
                }
            } else if (view == twitter) {
                if (protectInformationListener != null) {
                    protectInformationListener.onTwitter();
                }
            } else if (view == help) {
                if (protectInformationListener != null) {
                    protectInformationListener.onHelp();
                }
            } else if (view == faq) {
                if (protectInformationListener != null) {
                    protectInformationListener.onFaq();
                }
            } else if (view == rule) {
                if (protectInformationListener != null) {
                    protectInformationListener.onRule();
                }
            } else if (view == index) {
                if (protectInformationListener != null) {
                    protectInformationListener.onIndex();
                }
            } else if (view == policy) {
                if (protectInformationListener != null) {
                    protectInformationListener.onPolicy();
                }
            } else if (view == aprication) {
                if (protectInformationListener != null) {
                    protectInformationListener.onAprication();
                }
            } else if (view == info) {
                if (protectInformationListener != null) {
                    protectInformationListener.onInfo();
                }
            }
        }
    };

    /**
     * Has one callback for each button except close, in the same order in which init() wires the
     * buttons.
     */
    public interface ProtectInformationClickListener {
        void onNotify();
        void onTwitter();
        void onHelp();
        void onFaq();
        void onRule();
        void onIndex();
        void onPolicy();
        void onAprication();
        void onInfo();
    }

    public void setProtectInformationListener(ProtectInformationClickListener listener) {
        protectInformationListener = listener;
    }
}
