/*
 * Shows a text-only message dialog with a custom font, and the caller sets the message through
 * setMsgView. It has no buttons, so it closes through the default back-key or outside-touch
 * cancellation, or through code.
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
import android.widget.TextView;

import com.jalsania.datasdk.util.ResourceUtil;

/**
 * 通用自定义提示框
 */
public class VseMsgDialog extends Dialog {

    private Context mContext;
    private TextView msgView;

    private Typeface face;

    public VseMsgDialog(Context context){
        super(context);
        mContext = context;
        face = Typeface.createFromAsset(mContext.getAssets(), "fonts/KozGoPr6N-Heavy.ttf");
        init();
    }

    private void init() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,"vse_msg"),null);
        setContentView(v);
        msgView = (TextView) findViewById(ResourceUtil.getId(mContext, "vse_msg"));
        msgView.setTypeface(face);
    }

    public void setMsgView(String message) {
        // Null or empty messages are replaced with an empty string before being shown.
        msgView.setText(TextUtils.isEmpty(message)?"":message);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Dropped after closing so the dialog stops referring to the context it was created with.
        mContext = null;
    }
}
