/*
 * Offers two choices, each of which opens a follow-up dialog. The "out" button opens VseSetDialog
 * and the "in" button opens VseUpDialog. Each is attached to the foreground Activity reported by
 * ContextUtil, and this dialog is cancelled once the next one is shown. If there is no current
 * Activity, the click does nothing and this dialog stays open.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;

/**
 * 选择显示余额还是提币
 */
public class VseDialog extends Dialog implements View.OnClickListener{

    private Context mContext;

    private Typeface face;

    private Button out;
    private Button in;

    private TextView title;

    /**
     * Public font asset path used for the title typeface.
     */
    public static final String FONT_PATH = "fonts/KozGoPr6N-Heavy.ttf";

    public VseDialog(Context context) {
        super(context);
        mContext = context;
        face = Typeface.createFromAsset(mContext.getAssets(), FONT_PATH);
        init();
    }

    private void init(){
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext,"vse_operation"),null);
        setContentView(v);
        out = (Button) findViewById(ResourceUtil.getId(mContext, "switch_bbsid_out"));
        in = (Button) findViewById(ResourceUtil.getId(mContext, "switch_bbsid_in"));
        title = (TextView) findViewById(ResourceUtil.getId(mContext, "title"));
        title.setTypeface(face);
        out.setOnClickListener(this);
        in.setOnClickListener(this);
    }

    @Override
    public void cancel() {
        super.cancel();
        mContext = null;
    }


    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing object identity with the stored button references.
        if(v == out){
            // The follow-up dialog uses the current Activity as its context instead of mContext,
            // which cancel() clears.
            Activity activity = ContextUtil.getCurrentActivity();
            if(activity != null){
                VseSetDialog dialog = new VseSetDialog(activity);
                dialog.show();
                // The cancel comes after show() so the next dialog is already on screen when this
                // one closes and drops its context.
                cancel();
            }
        }
        else if(v == in){
            Activity activity = ContextUtil.getCurrentActivity();
            if(activity != null){
                VseUpDialog dialogUp = new VseUpDialog(activity);
                dialogUp.show();
                cancel();
            }
        }
    }
}
