/*
 * Shows the join code as a fixed, disabled ID and asks for a password. The password must pass a
 * letters-and-digits pattern before it is sent through vseSet on the VseBusiness object taken from
 * the SDK manager. The dialog is also the callback. sccess switches it to a read-only state with a
 * two-colour tip, and fail shows a network-error toast, both posted to the main thread. cancel
 * clears mContext, and sccess takes that as the sign the dialog is gone and skips the view update.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.business.VseBusiness;
import com.garvobex.onesdk.frame.BtOneSDKManager;
import com.garvobex.onesdk.frame.activity.BrowserActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VseSetDialog extends Dialog implements View.OnClickListener, VseBusiness.IVseSet {

    private Typeface face;
    private Button backBt;
    private Button helpBt;
    private Button setBt;
    private EditText idEt;
    private EditText passwordEt;
    private TextView tip;
    private TextView title;
    private TextView passwordHint;
    private TextView idHint;
    private Context mContext;
    private VseBusiness business;
    private Resources resources;
    /**
     * Read once in the constructor and shown in the disabled ID field; vseSet is given only the
     * password, never this code.
     */
    private String joinCode;

    public VseSetDialog(Context context) {
        super(context);
        this.mContext = context;
        // The manager's request object is cast to VseBusiness, so any other type there fails here
        // with a ClassCastException.
        business = (VseBusiness) BtOneSDKManager.getInstance().getSdkReuqest();
        face = Typeface.createFromAsset(mContext.getAssets(), "fonts/KozGoPr6N-Heavy.ttf");
        resources = mContext.getResources();
        joinCode = business.getJoinCode();
        // init must run last, because it inflates through mContext and uses face and joinCode, so
        // these have to be set first.
        init();
    }

    @Override
    public void cancel() {
        super.cancel();
        // Clearing the context once the dialog closes is what lets a late sccess reply see that
        // there is nothing left to update.
        mContext = null;
    }

    private void init() {
        // The window feature has to be requested before setContentView further down, since Android
        // rejects it once content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayoutId(mContext, "vse_set"), null);

        backBt = (Button) view.findViewById(ResourceUtil.getId(mContext, "back"));
        helpBt = (Button) view.findViewById(ResourceUtil.getId(mContext, "vse_set_help"));
        setBt = (Button) view.findViewById(ResourceUtil.getId(mContext, "vse_set"));

        idEt = (EditText) view.findViewById(ResourceUtil.getId(mContext, "vse_set_id"));
        passwordEt = (EditText) view.findViewById(ResourceUtil.getId(mContext, "vse_set_password"));

        tip = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_tip"));
        title = (TextView) view.findViewById(ResourceUtil.getId(mContext, "title"));

        passwordHint = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_set_password_hint"));
        idHint = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_set_id_hint"));

        title.setTypeface(face);
        tip.setTypeface(face);
        idEt.setTypeface(face);
        passwordEt.setTypeface(face);
        idHint.setTypeface(face);
        passwordHint.setTypeface(face);


        setContentView(view);
        backBt.setOnClickListener(this);
        setBt.setOnClickListener(this);
        helpBt.setOnClickListener(this);
        idEt.setText(joinCode);
        // The ID is display-only; the password field is the only input the set button reads.
        idEt.setEnabled(false);
    }


    @Override
    public void onClick(View v) {
        if (v == backBt) { // 返回
            // For a cancelable dialog the default back handling calls cancel, which here also
            // clears mContext.
            onBackPressed();
        } else if (v == setBt) { // 设置
            // checkPassWord has already shown a toast when it returns null, so a failed check ends
            // here without another message.
            String password = checkPassWord();
            if (!TextUtils.isEmpty(password))
                business.vseSet(password, this);
        } else if (v == helpBt) { // 帮助
            // The help page opens in the SDK's browser activity, started from the dialog's
            // context.
            Intent intent = BrowserActivity.getUrlIntent(mContext, "https://help.example/support/datasync/");
            mContext.startActivity(intent);
        }
    }

    /**
     * Switches between the entry state and the set state. With false it hides the help and set
     * buttons so the password cannot be sent again, disables the password field, recolours both
     * fields and stops cancel by outside touch. The true branch does not turn outside-touch cancel
     * back on. In this class it is only called with false, from sccess.
     */
    private void setEditable(boolean editable) {
        if (editable) {
            helpBt.setVisibility(View.VISIBLE);
            setBt.setVisibility(View.VISIBLE);
            passwordEt.setEnabled(true);
            // Restores the entry title and the single-colour tip.
            setTipText(true);

            int color = resources.getColor(ResourceUtil.getColorId(mContext, "vse_set_edit1"));
            idEt.setTextColor(color);
            passwordEt.setTextColor(color);
        } else {
            helpBt.setVisibility(View.GONE);
            setBt.setVisibility(View.GONE);
            passwordEt.setEnabled(false);

            int color = resources.getColor(ResourceUtil.getColorId(mContext, "vse_set_edit2"));
            idEt.setTextColor(color);
            passwordEt.setTextColor(color);
            setTipText(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * When not editable, the tip is built from two strings, each coloured separately. With tip1 of
     * length 5 and tip2 of length 4, the spans cover indices 0 to 5 and 5 to 9, both
     * end-exclusive, so each part is coloured whole.
     */
    private void setTipText(boolean editable) {
        if (editable) {
            title.setText(ResourceUtil.getStringId(mContext, "vse_set_tilte"));
            tip.setText(ResourceUtil.getStringId(mContext, "vse_set_tip1"));
        } else {
            title.setText(ResourceUtil.getStringId(mContext, "vse_seted_tilte"));

            int color1 = resources.getColor(ResourceUtil.getColorId(mContext, "vse_set_tip1"));
            int color2 = resources.getColor(ResourceUtil.getColorId(mContext, "vse_set_tip2"));

            String tip1 = resources.getString(ResourceUtil.getStringId(mContext, "vse_set_tip2"));
            String tip2 = resources.getString(ResourceUtil.getStringId(mContext, "vse_set_tip3"));

            SpannableString string = new SpannableString(tip1 + tip2);
            string.setSpan(new ForegroundColorSpan(color1), 0, tip1.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            string.setSpan(new ForegroundColorSpan(color2), tip1.length(), (tip1 + tip2).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tip.setText(string);
        }

    }

    /**
     * Returns the password when it passes, or null after a toast. The empty case is handled first,
     * so an empty field gets the same toast without running the pattern.
     */
    private String checkPassWord() {
        String password = passwordEt.getText().toString();

        if (TextUtils.isEmpty(password)) {
            toastWrongPassword();
            return null;
        }

        // at least 8 letters or digits, not only digits, only lowercase or only uppercase
        Pattern p = Pattern.compile("(?!^\\d+$)(?!^[a-z]+$)(?!^[A-Z]+$)[0-9a-zA-Z]{8,}");
        Matcher m = p.matcher(password);
        // matches() needs the whole text to fit, and each lookahead is anchored to the whole
        // string. "abcd1234" passes, while "12345678" (all digits), "abcdefgh" (all lowercase) and
        // "abc123" (six characters) fail.
        if (!m.matches()) {
            toastWrongPassword();
        } else {
            return password;
        }
        return null;
    }

    private void toastWrongPassword() {
        // The failure toast reuses the vse_set_tip1 string, the same one setTipText(true) shows as
        // the tip.
        Toast.makeText(mContext, ResourceUtil.getStringId(mContext, "vse_set_tip1"), Toast.LENGTH_SHORT).show();
    }


    /**
     * This may be called off the main thread, so the view changes are posted to the main thread.
     * A dialog cancelled before the reply came has no context left and is not updated.
     */
    @Override
    public void sccess() {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mContext != null) {
                    setEditable(false);
                }
            }
        });
    }

    @Override
    public void fail(int code, String msg) {
        // The error code and message are not used; the toast always shows the vse_net_err string.
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The app-wide context from ContextUtil is used instead of mContext, so the toast
                // still works after cancel has cleared mContext.
                Context context = ContextUtil.getContext();
                Toast.makeText(context,
                        context.getResources().getString(ResourceUtil.getStringId(context, "vse_net_err")), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
