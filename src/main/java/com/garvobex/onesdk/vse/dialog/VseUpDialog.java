/*
 * Runs a three-page upload flow: a main page where the ID and password are checked, two
 * confirmation pages, and finally a call to vseUp on the VseBusiness object from the SDK manager.
 * The page field and the three layouts move together. forward and goBack change page by one and
 * show the matching layout, and the back key is routed through goBack. Leaving the main page makes
 * the dialog non-cancelable, and goBack sets it cancelable again only when it closes the dialog
 * from page 0. The dialog is its own callback: success closes it and failure toasts the returned
 * message, both on the main thread.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsania.datasdk.thread.ThreadProxy;
import com.jalsania.datasdk.util.ContextUtil;
import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.business.VseBusiness;
import com.garvobex.onesdk.frame.BtOneSDKManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VseUpDialog extends Dialog implements View.OnClickListener, VseBusiness.IVseUp {

    private Typeface face;
    private LinearLayout upLayout;// 显示数据主界面
    private LinearLayout upSure1Ly;// 显示提示是否继续
    private LinearLayout upSure2Ly;// 显示用户输入信息
    private Button back;
    private Button setUp;
    private Button sure1Yes;
    private Button sure1No;
    private Button sure2Bt;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private EditText idEt;
    private EditText passwordEt;
    private TextView tip1;
    private TextView tip2;
    private TextView tip3;
    private TextView passwordHint;
    private TextView idHint;
    /**
     * Current page: 0 for upLayout, 1 for upSure1Ly, 2 for upSure2Ly. Only forward and goBack
     * change it, each by one and after showing the matching layout, so it stays within 0 to 2.
     */
    private int page = 0;
    private Context mContext;
    private VseBusiness business;

    public VseUpDialog(Context context) {
        super(context);
        // Outside touches do not close the dialog; it closes through goBack on page 0 or after a
        // successful upload.
        this.setCanceledOnTouchOutside(false);
        this.mContext = context;
        business = (VseBusiness) BtOneSDKManager.getInstance().getSdkReuqest();
        face = Typeface.createFromAsset(mContext.getAssets(), "fonts/KozGoPr6N-Heavy.ttf");
        init();
    }

    private void init() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 背景透明
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayoutId(mContext, "vse_up"), null);

        upLayout = (LinearLayout) view.findViewById(ResourceUtil.getId(mContext, "up_layout"));
        upSure1Ly = (LinearLayout) view.findViewById(ResourceUtil.getId(mContext, "up_sure1_ly"));
        upSure2Ly = (LinearLayout) view.findViewById(ResourceUtil.getId(mContext, "up_sure2_ly"));

        back = (Button) view.findViewById(ResourceUtil.getId(mContext, "back"));
        setUp = (Button) view.findViewById(ResourceUtil.getId(mContext, "vse_bt_up"));
        sure1Yes = (Button) view.findViewById(ResourceUtil.getId(mContext, "sure1_yes"));
        sure1No = (Button) view.findViewById(ResourceUtil.getId(mContext, "sure1_no"));
        sure2Bt = (Button) view.findViewById(ResourceUtil.getId(mContext, "sure2_bt"));

        title1 = (TextView) view.findViewById(ResourceUtil.getId(mContext, "title1"));
        title2 = (TextView) view.findViewById(ResourceUtil.getId(mContext, "title2"));
        title3 = (TextView) view.findViewById(ResourceUtil.getId(mContext, "title3"));
        idEt = (EditText) view.findViewById(ResourceUtil.getId(mContext, "vse_up_id"));
        passwordEt = (EditText) view.findViewById(ResourceUtil.getId(mContext, "vse_up_password"));
        tip1 = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_up_tip1"));
        tip2 = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_up_tip2"));
        tip3 = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_up_tip3"));

        passwordHint = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_up_password_hint"));
        idHint = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_up_id_hint"));

        title1.setTypeface(face);
        title2.setTypeface(face);
        title3.setTypeface(face);
        idEt.setTypeface(face);
        passwordEt.setTypeface(face);
        tip1.setTypeface(face);
        tip2.setTypeface(face);
        tip3.setTypeface(face);
        passwordHint.setTypeface(face);
        idHint.setTypeface(face);

        back.setOnClickListener(this);
        setUp.setOnClickListener(this);
        sure1Yes.setOnClickListener(this);
        sure1No.setOnClickListener(this);
        sure2Bt.setOnClickListener(this);
        // page starts at 0, so the main layout is shown first to match it.
        showMainLy();

        setContentView(view);
    }

    @Override
    public void cancel() {
        super.cancel();
        // mContext is cleared after closing. The toasts here use it, while the server callbacks
        // use ContextUtil instead.
        mContext = null;
    }

    @Override
    public void onBackPressed() {
        // Back is not passed on to Dialog, so it steps one page back instead of closing; goBack
        // closes the dialog only on page 0.
        goBack();
    }

    @Override
    public void onClick(View v) {
        // The back button and the first confirmation's "no" both step back one page.
        if (v == back || v == sure1No) { // 返回
            goBack();
        } else if (v == setUp) { // 上传
            forward();
        } else if (v == sure1Yes) { // 上传
            forward();
        } else if (v == sure2Bt) { // 上传
            // Both checks run before the test, so an empty ID with a bad password shows two
            // toasts; the upload starts only when both return text.
            String id = checkID();
            String password = checkPassWord();
            if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(password))
                business.vseUp(id, password, this);
        }
    }

    /**
     * Each show method hides the other two layouts and shows its own. INVISIBLE keeps the hidden
     * layouts' space in the parent, unlike GONE.
     */
    private void showMainLy() {
        if (upSure1Ly.getVisibility() == View.VISIBLE)
            upSure1Ly.setVisibility(View.INVISIBLE);

        if (upSure2Ly.getVisibility() == View.VISIBLE)
            upSure2Ly.setVisibility(View.INVISIBLE);

        if (upLayout.getVisibility() != View.VISIBLE)
            upLayout.setVisibility(View.VISIBLE);
    }

    private void showSure1Ly() {
        if (upLayout.getVisibility() == View.VISIBLE)
            upLayout.setVisibility(View.INVISIBLE);

        if (upSure2Ly.getVisibility() == View.VISIBLE)
            upSure2Ly.setVisibility(View.INVISIBLE);

        if (upSure1Ly.getVisibility() != View.VISIBLE)
            upSure1Ly.setVisibility(View.VISIBLE);
    }

    private void showSure2Ly() {
        if (upSure1Ly.getVisibility() == View.VISIBLE)
            upSure1Ly.setVisibility(View.INVISIBLE);

        if (upLayout.getVisibility() == View.VISIBLE)
            upLayout.setVisibility(View.INVISIBLE);

        if (upSure2Ly.getVisibility() != View.VISIBLE)
            upSure2Ly.setVisibility(View.VISIBLE);
    }

    /**
     * Page 0 closes the dialog, first making it cancelable again since forward turned that off.
     * Pages 1 and 2 show the previous layout and then lower page; for example, page 2 shows
     * upSure1Ly and becomes page 1.
     */
    private void goBack() {
        if (page == 0) {
            this.setCancelable(true);
            cancel();
        } else if (page == 1) {
            showMainLy();
            page--;
        } else if (page == 2) {
            showSure1Ly();
            page--;
        }
    }

    private void forward() {
        if (page == 0) {
            // Here && stops after a failed ID check, so only one toast appears, unlike the final
            // upload check. Passing both makes the dialog non-cancelable before it moves to page
            // 1.
            if (!TextUtils.isEmpty(checkID()) && !TextUtils.isEmpty(checkPassWord())) {
                this.setCancelable(false);
                showSure1Ly();
                page++;
            }
        } else if (page == 1) {
            showSure2Ly();
            page++;
        }
    }

    /**
     * Only emptiness is checked and the text is not trimmed, so an ID made of spaces passes.
     */
    private String checkID() {
        String id = idEt.getText().toString();

        if (TextUtils.isEmpty(id)) {
            toastEmptyId();
            return null;
        }

        return id;
    }

    private String checkPassWord() {
        String password = passwordEt.getText().toString();

        if (TextUtils.isEmpty(password)) {
            toastWrongPassword();
            return null;
        }

        // at least 8 letters or digits, not only digits, only lowercase or only uppercase
        Pattern p = Pattern.compile("(?!^\\d+$)(?!^[a-z]+$)(?!^[A-Z]+$)[0-9a-zA-Z]{8,}");
        Matcher m = p.matcher(password);
        // "Abcdefgh" and "abc12345" pass. "ABCDEFGH" is all uppercase and "Ab12345" has seven
        // characters, so both fail.
        if (!m.matches()) {
            toastWrongPassword();
        } else {
            return password;
        }
        return null;
    }

    private void toastWrongPassword() {
        // Reuses the vse_set_tip1 string resource for the password toast.
        Toast.makeText(mContext, ResourceUtil.getStringId(mContext, "vse_set_tip1"), Toast.LENGTH_SHORT).show();
    }

    private void toastEmptyId() {
        Toast.makeText(mContext, "ID cannot empty!", Toast.LENGTH_SHORT).show();
    }


    @Override
    public void sccess() {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {

            @Override
            public void run() {
                // Success closes the whole dialog from whatever page it is on, and cancel also
                // clears mContext.
                cancel();
            }
        });
    }

    @Override
    public void fail(final String msg) {
        ThreadProxy.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The message from the business layer is shown as is, through the app-wide context
                // rather than mContext.
                Toast.makeText(ContextUtil.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
