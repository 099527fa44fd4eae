/*
 * Shows three wheels for year, month and day, each backed by a NumberAdapter that maps a row index
 * to a number by adding its minimum. Year and month changes recompute the length of the chosen
 * month and resize the day adapter to match, so the day wheel holds 28 to 31 rows. The dialog
 * opens on today's date; OK passes the three numbers as text to the listener, and either button
 * dismisses the dialog.
 */
package com.garvobex.onesdk.vse.wheel;

import android.app.Dialog;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalsania.datasdk.util.ResourceUtil;
import com.garvobex.onesdk.vse.wheel.adatpers.WheelViewAdapter;
import com.garvobex.onesdk.vse.wheel.views.OnWheelChangedListener;
import com.garvobex.onesdk.vse.wheel.views.OnWheelClickedListener;
import com.garvobex.onesdk.vse.wheel.views.WheelView;

import java.util.Calendar;

/**
 * Birth date picker: year, month and day wheels. OK hands the picked date to the listener as plain
 * numbers, e.g. "1990", "3", "7".
 */
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {
    /**
     * Year rows start here, so row 0 is 1900 and row 90 is 1990.
     */
    private static final int MIN_YEAR = 1900;

    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final NumberAdapter dayAdapter;
    private final Button sureBtn;
    private OnBirthListener onBirthListener;

    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }

    public ChangeBirthDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are looked up by name at run time, so the layout must define
        // these names.
        setContentView(ResourceUtil.getLayoutId(context, "vse_change_birth"));
        yearWheel = (WheelView) findViewById(ResourceUtil.getId(context, "wv_birth_year"));
        monthWheel = (WheelView) findViewById(ResourceUtil.getId(context, "wv_birth_month"));
        dayWheel = (WheelView) findViewById(ResourceUtil.getId(context, "wv_birth_day"));
        sureBtn = (Button) findViewById(ResourceUtil.getId(context, "btn_birth_sure"));
        sureBtn.setOnClickListener(this);
        findViewById(ResourceUtil.getId(context, "btn_birth_cancel")).setOnClickListener(this);

        // Years run from 1900 up to the current year, so no future year can be picked.
        yearWheel.setViewAdapter(new NumberAdapter(context, MIN_YEAR, Calendar.getInstance().get(Calendar.YEAR)));
        monthWheel.setViewAdapter(new NumberAdapter(context, 1, 12));
        // Kept in a field because the day adapter is the only one whose range changes later.
        dayAdapter = new NumberAdapter(context, 1, 31);
        dayWheel.setViewAdapter(dayAdapter);

        // Tapping a row selects it.
        OnWheelClickedListener pick = new OnWheelClickedListener() {
            @Override
            public void onItemClicked(WheelView wheel, int itemIndex) {
                wheel.setCurrentItem(itemIndex);
            }
        };
        yearWheel.addClickingListener(pick);
        monthWheel.addClickingListener(pick);
        dayWheel.addClickingListener(pick);
        // Shared by the year and month wheels. The day wheel needs no such listener, since its
        // range depends only on the other two.
        OnWheelChangedListener monthDays = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                Calendar calendar = Calendar.getInstance();
                // clear wipes today's fields so only the chosen year, the zero-based month and day
                // 1 remain. For example, month row 1 is month 2, set as Calendar month 1, and a
                // leap-year February gives 29.
                calendar.clear();
                calendar.set(getYear(), getMonth() - 1, 1);
                // setMax notifies the wheel only when the count actually changes.
                dayAdapter.setMax(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        yearWheel.addChangingListener(monthDays);
        monthWheel.addChangingListener(monthDays);

        Calendar today = Calendar.getInstance();
        // Calendar months are zero-based, so one is added to match the 1-based month that setDate
        // expects.
        setDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Takes a 1-based month and day and turns each value into a row index; for example, 1990, 3, 7
     * selects rows 90, 2 and 6.
     */
    public void setDate(int year, int month, int day) {
        yearWheel.setCurrentItem(year - MIN_YEAR);
        monthWheel.setCurrentItem(month - 1);
        dayWheel.setCurrentItem(day - 1);
    }

    public int getYear() {
        return MIN_YEAR + yearWheel.getCurrentItem();
    }

    public int getMonth() {
        return 1 + monthWheel.getCurrentItem();
    }

    public int getDay() {
        return 1 + dayWheel.getCurrentItem();
    }

    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        // Only OK reports the date; cancel, or OK with no listener set, just closes the dialog.
        if (v == sureBtn && onBirthListener != null) {
            onBirthListener.onClick(String.valueOf(getYear()), String.valueOf(getMonth()), String.valueOf(getDay()));
        }
        dismiss();
    }

    /**
     * The numbers from min to max, one text row each.
     */
    private static class NumberAdapter implements WheelViewAdapter {
        private final Context context;
        private final int min;
        private int max;
        private final DataSetObservable observable = new DataSetObservable();

        NumberAdapter(Context context, int min, int max) {
            this.context = context;
            this.min = min;
            this.max = max;
        }

        void setMax(int max) {
            // Equal values skip the notification, so picking another month of the same length
            // causes no observer call.
            if (this.max != max) {
                this.max = max;
                observable.notifyChanged();
            }
        }

        @Override
        public int getItemsCount() {
            // The range is inclusive: 1 to 12 gives 12 rows.
            return max - min + 1;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            TextView view = (TextView) getEmptyItem(convertView, parent);
            view.setText(String.valueOf(min + index));
            return view;
        }

        @Override
        public View getEmptyItem(View convertView, ViewGroup parent) {
            // Reuses a TextView handed back for recycling and resets its look and text, so a
            // recycled row shows no stale number.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.BLACK);
            view.setTextSize(18);
            view.setText("");
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers registered here are told whenever setMax changes the range.
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
