/*
 * Shows a message and a single button. The caller fills in the text and configures the button's
 * click handler, visibility and background. The dialog does not make itself non-cancelable, so the
 * back key and outside touches close it with the default Dialog behaviour.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalsania.datasdk.util.ResourceUtil;

/**
 * 通用自定义提示框
 */
public class VseMsgAndBtnDialog extends Dialog {

    public static final String FONT_PATH = "fonts/KozGoPr6N-Heavy.ttf";
    private Context mContext;
    private TextView msgView;
    private Button msgBtn;
    private Typeface face;

    public VseMsgAndBtnDialog(Context context){
        super(context);
        mContext = context;
        face = Typeface.createFromAsset(mContext.getAssets(), FONT_PATH);
        init();
    }

    private void init() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,
                "vse_msg_btn"), null);
        setContentView(v);
        msgView = (TextView) findViewById(ResourceUtil.getId(mContext,
                "vse_msg"));
        msgView.setTypeface(face);
        msgBtn = (Button) findViewById(ResourceUtil.getId(mContext,
                "vse_msg_btn"));
    }

    public void setMsgBtnOnClickListener(View.OnClickListener onClickListener) {
        // findViewById returns null when the layout has no view with the given id. In that case
        // the button setters silently do nothing.
        if (null != msgBtn) {
            msgBtn.setOnClickListener(onClickListener);
        }
    }

    /**
     * Takes the View constants VISIBLE, INVISIBLE or GONE.
     */
    public void setMsgBtnVisibility(int visibility) {
        if (null != msgBtn) {
            msgBtn.setVisibility(visibility);
        }
    }

    /**
     * Takes a drawable resource id, which replaces the button's current background.
     */
    public void setBtnBackground(int resId) {
        if (null != msgBtn) {
            msgBtn.setBackgroundResource(resId);
        }
    }

    public void setMsgView(String message) {
        // Null or empty text is shown as an empty string.
        msgView.setText(TextUtils.isEmpty(message) ? "" : message);
    }

    @Override
    public void cancel() {
        super.cancel();
        mContext = null;
    }
}
