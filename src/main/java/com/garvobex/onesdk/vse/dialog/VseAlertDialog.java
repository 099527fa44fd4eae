/*
 * Builds a modal yes/no prompt from a layout that is looked up by name at runtime. The layout
 * holds a title, two message lines and two buttons. The constructor inflates the layout and finds
 * each view, and callers then attach click handlers to the two buttons before showing it. Outside
 * touches, the back key and back-key cancellation are all blocked, so only a button handler can
 * close it. Closing through cancel or dismiss clears the stored context afterwards.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalsania.datasdk.util.ResourceUtil;

public class VseAlertDialog extends Dialog {

    /**
     * Layout name that ResourceUtil resolves to a layout id at runtime, so the dialog does not
     * depend on generated R constants.
     */
    private static final String CONTENT_LAYOUT_NAME = "vse_year_purchasetip";

    private Context mContext;

    private Typeface face;

    private TextView title;

    private TextView message1;

    private TextView message2;

    private Button leftButton;

    private Button rightButton;

    private int leftButtonId;

    private int rightButtonId;

    private DialogInterface.OnClickListener leftButtonOnClick;

    private DialogInterface.OnClickListener rightButtonOnClick;



    public VseAlertDialog(Context context) {
        super(context);
        mContext = context;
        face = Typeface.createFromAsset(context.getAssets(), "fonts/KozGoPr6N-Heavy.ttf");
        init();
    }

    private void init() {
        // These two calls together with the empty onBackPressed leave the button handlers as the
        // only way to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Android requires requestFeature before setContentView and throws if the order is
        // reversed.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background means only the layout's own drawables are visible around
        // the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View contentView = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayoutId(mContext, CONTENT_LAYOUT_NAME), null);
        setContentView(contentView);
        title = (TextView) contentView.findViewById(ResourceUtil.getId(mContext,
                "vse_alter_title"));
        message1 = (TextView) contentView.findViewById(ResourceUtil.getId(mContext,
                "vse_alter_message1"));
        message2 = (TextView) contentView.findViewById(ResourceUtil.getId(mContext,
                "vse_alter_message2"));
        leftButtonId = ResourceUtil.getId(mContext,
                "vse_alter_yesbtn");
        leftButton = (Button) contentView.findViewById(leftButtonId);
        rightButtonId = ResourceUtil.getId(mContext,
                "vse_alter_nobtn");
        rightButton = (Button) contentView.findViewById(rightButtonId);
    }

    /**
     * The left button is the layout's yes button. The listener receives a View rather than a
     * DialogInterface, so it must dismiss the dialog itself.
     */
    public void setYesBtnOnClickListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setNoBtnOnClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    @Override
    public void onBackPressed() {
        //屏蔽back功能
    }

    @Override
    public void cancel() {
        super.cancel();
        // The context reference is dropped only after the superclass has closed the window.
        mContext = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mContext = null;
    }
}
