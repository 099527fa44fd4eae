/*
 * Collects a birth date and hands it on as a yyyyMMdd string. Tapping the date area opens a
 * ChangeBirthDialog, whose choice fills the year, month and day views with month and day
 * zero-padded. The send button checks all three, rebuilds the string and passes it to the
 * listener's onYearSure without closing this dialog. The back key reports onYearCancel only if
 * nothing was sent yet, while the close button just dismisses. cancel and dismiss both clear
 * mContext.
 */
package com.garvobex.onesdk.vse.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.vse.wheel.ChangeBirthDialog;

public class VseYearInputDialog extends Dialog implements View.OnClickListener {

    private static final String CONTENT_LAYOUT_NAME = "vse_year_input_suitable";
    /**
     * Set once a date has been sent and never reset; onBackPressed reads it to decide whether to
     * report a cancel.
     */
    private boolean isInputBirthday;
    private TextView year;
    private TextView month;
    private TextView day;

    /**
     * The view ids are kept in fields so onClick can compare view.getId() against them.
     */
    private int dateeditLayoutId;
    private int sendbtnId;
    private int closebtnId;
    private LinearLayout dateLayout;

    private Button vse_year_sendbtn;
    private Button vse_year_closebtn;

    private Context mContext;

    private Typeface face;

    /**
     * Receives the yyyyMMdd string on send, and the cancel report from the back key.
     */
    private SendMsgSureListener sendMsgSureListener;

    public interface SendMsgSureListener {
        void onYearSure(String birthday);

        void onYearCancel();
    }

    public VseYearInputDialog(@NonNull Context context, SendMsgSureListener sendMsgSureListener) {
        super(context);
        this.mContext = context;
        this.sendMsgSureListener = sendMsgSureListener;
        this.face = Typeface.createFromAsset(mContext.getAssets(), "fonts/KozGoPr6N-Heavy.ttf");
        init();
    }

    private void init() {
        // Outside touches do not close the dialog, but back does, through onBackPressed.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color
                .TRANSPARENT)); // 背景透明
        // The soft keyboard is kept hidden when the window opens.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = LayoutInflater.from(mContext).inflate(
                ResourceUtil.getLayoutId(mContext, CONTENT_LAYOUT_NAME), null);

        year = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_year_input_yeartext"));
        month = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_year_input_monthtext"));
        day = (TextView) view.findViewById(ResourceUtil.getId(mContext, "vse_year_input_daytext"));

        dateeditLayoutId = ResourceUtil.getId(mContext, "vse_year_dateeditLayout");
        dateLayout = (LinearLayout) view.findViewById(dateeditLayoutId);
        dateLayout.setOnClickListener(this);

        sendbtnId = ResourceUtil.getId(mContext, "vse_year_sendbtn");
        vse_year_sendbtn = (Button) view.findViewById(sendbtnId);
        vse_year_sendbtn.setOnClickListener(this);

        closebtnId = ResourceUtil.getId(mContext, "vse_year_input_close");
        vse_year_closebtn = (Button) view.findViewById(closebtnId);
        vse_year_closebtn.setOnClickListener(this);
        setContentView(view);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == sendbtnId) {
            String yearstr = year.getText().toString().trim();
            String monthstr = month.getText().toString().trim();
            String daystr = day.getText().toString().trim();

            // All three values must be non-empty after trimming; otherwise a hint toast appears
            // and nothing is sent.
            if (TextUtils.isEmpty(yearstr) || TextUtils.isEmpty(monthstr) || TextUtils.isEmpty(daystr)) {
                Toast.makeText(mContext, mContext.getResources().getString
                        (ResourceUtil.getStringId(mContext, "vse_year_inputtips")), Toast.LENGTH_SHORT).show();
                return;
            }
            String monthtext;
            String daytext;
            // parseInt throws NumberFormatException for text that is not a whole number, so the
            // views are expected to hold digits.
            int monthnum = Integer.parseInt(monthstr);
            if (monthnum < 10) {
                // Single-digit values get a leading zero on the number, so "3" and the picker's
                // padded "03" both become "03".
                monthtext = "0" + monthnum;
            } else {
                monthtext = monthstr;
            }
            int daynum = Integer.parseInt(daystr);
            if (daynum < 10) {
                daytext = "0" + daynum;
            } else {
                daytext = daystr;
            }
            // birthday as yyyyMMdd
            StringBuilder sb = new StringBuilder(yearstr);
            sb.append(monthtext).append(daytext);
            String result = sb.toString();
            // Marked before the listener runs, so from here on back no longer reports
            // onYearCancel.
            isInputBirthday = true;
            // With year 1990, month 3 and day 7 this sends "19900307", padded or not.
            sendMsgSureListener.onYearSure(result);

        } else if (id == dateeditLayoutId) {
            ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(mContext);
            // The picker is started from the values its own getters return.
            changeBirthDialog.setDate(changeBirthDialog.getYear(), changeBirthDialog.getMonth(), changeBirthDialog.getDay());
            changeBirthDialog.show();
            changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

                @Override
                public void onClick(String year, String month, String day) {
                    String monthtext;
                    String daytext;
                    int monthnum = Integer.parseInt(month);
                    if (monthnum < 10) {
                        // Adding the int 0 to a String concatenates, so a month of "3" becomes
                        // "03".
                        monthtext = 0 + month;
                    } else {
                        monthtext = month;
                    }
                    int daynum = Integer.parseInt(day);
                    if (daynum < 10) {
                        daytext = 0 + day;
                    } else {
                        daytext = day;
                    }
                    // The qualified this is needed because the callback's year, month and day
                    // parameters hide the fields of the same names.
                    VseYearInputDialog.this.year.setText(year);
                    VseYearInputDialog.this.month.setText(monthtext);
                    VseYearInputDialog.this.day.setText(daytext);


                }
            });

        } else if (id == closebtnId) {
            // Closing this way calls neither listener method.
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // After a send, back takes the default path. Before one, the listener is told of the
        // cancel and the dialog is dismissed ahead of that default.
        if (isInputBirthday) {
            super.onBackPressed();
        } else {
            sendMsgSureListener.onYearCancel();
            dismiss();
            super.onBackPressed();
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        // Both closing paths clear mContext, which the send button's toast uses.
        mContext = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mContext = null;
    }
}
