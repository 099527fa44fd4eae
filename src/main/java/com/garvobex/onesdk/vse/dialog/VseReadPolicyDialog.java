/*
 * Asks the user to accept a privacy policy in a dialog that cannot be cancelled. Tapping the
 * underlined link text calls readPolicy and leaves the dialog open. The agree and disagree buttons
 * each dismiss the dialog and then call agreePolicy or disagreePolicy on an optional
 * ReadPolicyListener. All three views share one click listener that tells them apart by object
 * identity.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.business.VseBusiness;
import com.garvobex.onesdk.frame.BtOneSDKManager;

/**
 * 同意隐私政策弹窗
 */
public class VseReadPolicyDialog extends Dialog {

    private Context mContext;

    private Resources resources;

    private VseBusiness business;

    private Typeface face;

    private TextView read;

    private Button agree;

    private Button disagree;

    private static final String FONT_PATH = "fonts/KozGoPr6N-Heavy.ttf";

    private ReadPolicyListener readPolicyListener;

    public VseReadPolicyDialog(Context context) {
        super(context);
        mContext = context;
        business = (VseBusiness) BtOneSDKManager.getInstance().getSdkReuqest();
        face = Typeface.createFromAsset(context.getAssets(), FONT_PATH);
        resources = mContext.getResources();
        init();
        // These are applied after init, so neither the back key nor an outside touch can close the
        // dialog. Only agree or disagree closes it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void init() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayoutId(mContext, "vse_read_policy"), null);
        // The views are looked up on contentView directly because setContentView is not called
        // until the end of init(), and Dialog.findViewById would find nothing before that.
        read = (TextView) contentView.findViewById(ResourceUtil.getId(mContext,
                "vse_read_policy_show_tv"));
        // setFlags replaces every paint flag with underline alone, which clears antialiasing. The
        // next line switches antialiasing back on.
        read.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        read.getPaint().setAntiAlias(true);//抗锯齿
        // The field initializer for onClickListener has already run before the constructor calls
        // init(), so the listener is not null here.
        read.setOnClickListener(onClickListener);
        agree = (Button) contentView.findViewById(ResourceUtil.getId(mContext,
                "vse_read_policy_agree_bt"));
        agree.setOnClickListener(onClickListener);
        disagree = (Button) contentView.findViewById(ResourceUtil.getId(mContext,
                "vse_read_policy_disagree_bt"));
        disagree.setOnClickListener(onClickListener);
        // Setting the content last is safe because every view above was found on contentView
        // itself.
        setContentView(contentView);
    }

    @Override
    public void cancel() {
        super.cancel();
        mContext = null;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reading the policy calls back without closing the dialog, so the user can still
            // agree or disagree afterwards.
            if (view == read) {
                if (readPolicyListener != null) {
                    readPolicyListener.readPolicy();
                }
            } else if (view == agree) {
                // The dialog is dismissed before the callback runs, so it is already closed even
                // if the callback throws. dismiss() bypasses the overridden cancel(), so mContext
                // is kept.
                dismiss();
                if (readPolicyListener != null) {
                    readPolicyListener.agreePolicy();
                }
            } else if (view == disagree) {
                dismiss();
                if (readPolicyListener != null) {
                    readPolicyListener.disagreePolicy();
                }
            }
        }
    };

    public interface ReadPolicyListener {
        void readPolicy();
        void agreePolicy();
        void disagreePolicy();
    }

    /**
     * The listener may be null. In that case the link does nothing, and the buttons still dismiss
     * the dialog.
     */
    public void setReadPolicyListener(ReadPolicyListener listener) {
        readPolicyListener = listener;
    }

}
