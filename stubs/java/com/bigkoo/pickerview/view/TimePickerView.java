/*
 * Stand-in for Android-PickerView's TimePickerView (com.bigkoo.pickerview 4.x, not served by any
 * registry). Own code: a bottom dialog with a cancel / confirm bar over one NumberPicker per
 * column that the builder's type asks for, starting at now. Confirm dismisses the dialog, then
 * hands the chosen date (seconds 0 unless a seconds column is shown) to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final int[][] RANGES = {{1900, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}, {0, 59}};

    private final TimePickerBuilder mBuilder;
    private final NumberPicker[] mPickers = new NumberPicker[6];
    private final Calendar mCalendar = Calendar.getInstance();
    private final Dialog mDialog;

    public TimePickerView(TimePickerBuilder builder) {
        mBuilder = builder;
        // The picker is always a Dialog at the bottom of the window here, while the library by
        // default adds its panel to the activity's decor view and uses a dialog only when asked
        // to.
        mDialog = new Dialog(builder.context, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        mDialog.setCanceledOnTouchOutside(builder.outSideCancelable);

        LinearLayout root = new LinearLayout(builder.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(builder.bgColor);

        LinearLayout bar = new LinearLayout(builder.context);
        bar.setBackgroundColor(builder.titleBgColor);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        final TextView cancel = barButton(builder.cancelText, builder.cancelColor);
        TextView title = barButton("", builder.titleColor);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, builder.titleSize);
        final TextView submit = barButton(builder.submitText, builder.submitColor);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);

        LinearLayout columns = new LinearLayout(builder.context);
        columns.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (builder.type == null || i >= builder.type.length || !builder.type[i]) {
                continue;
            }
            NumberPicker picker = new NumberPicker(builder.context);
            picker.setMinValue(RANGES[i][0]);
            picker.setMaxValue(RANGES[i][1]);
            picker.setValue(mCalendar.get(FIELDS[i]) + (i == 1 ? 1 : 0));
            picker.setWrapSelectorWheel(builder.cyclic);
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker takes a text colour and size only from API 29, so on older devices
            // textColorCenter and contentTextSize leave the columns as the platform draws them,
            // unlike the library's own wheels, which use them on every version.
            if (Build.VERSION.SDK_INT >= 29) {
                picker.setTextColor(builder.textColorCenter);
                picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize, builder.context.getResources().getDisplayMetrics()));
            }
            picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                    fitDays();
                }
            });
            mPickers[i] = picker;
            columns.addView(picker);
            String label = builder.labels == null ? "" : builder.labels[i];
            if (label != null && label.length() > 0) {
                columns.addView(barButton(label, builder.textColorCenter));
            }
        }
        fitDays();
        root.addView(columns);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (mBuilder.listener != null) {
                    mBuilder.listener.onTimeSelect(getTime().getTime(), v);
                }
            }
        });
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView barButton(String text, int color) {
        TextView tv = new TextView(mBuilder.context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mBuilder.contentTextSize);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                mBuilder.context.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    /** The date the columns show; fields without a column keep now, seconds without one are 0. */
    private Calendar getTime() {
        Calendar c = (Calendar) mCalendar.clone();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 6; i++) {
            if (mPickers[i] != null && i != 2) {
                c.set(FIELDS[i], mPickers[i].getValue() - (i == 1 ? 1 : 0));
            }
        }
        int day = mPickers[2] != null ? mPickers[2].getValue() : mCalendar.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    /** Limits the day column to the length of the chosen month. */
    private void fitDays() {
        if (mPickers[2] != null) {
            mPickers[2].setMaxValue(getTime().getActualMaximum(Calendar.DAY_OF_MONTH));
        }
    }

    public void show() {
        mDialog.show();
    }
}
