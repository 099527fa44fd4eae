/*
 * Builds a title-less dialog on a transparent window, with its layout and tip view found by name
 * in the host app's resources; touching outside does not close it.
 */
package com.jalsania.datasdk.loadingui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jalsania.datasdk.util.ResourceUtil;

/**
 * The SDK's waiting dialog: a spinner with an optional tip.
 */
public class SDKDialog extends Dialog {
    private final TextView tips;

    public SDKDialog(Context context) {
        super(context);
        // The feature must be requested before setContentView adds content, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(ResourceUtil.getLayoutId(context, "sdk_loading_dialog"));
        tips = (TextView) findViewById(ResourceUtil.getId(context, "sdk_loading_tips"));
        setCanceledOnTouchOutside(false);
    }

    public void showDialog(String tip) {
        tips.setText(tip);
        // A null or empty tip hides the text view.
        tips.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        show();
    }
}
