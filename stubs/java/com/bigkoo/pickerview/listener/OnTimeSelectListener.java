/*
 * Stand-in for Android-PickerView's listener (com.bigkoo.pickerview, not served by any registry).
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    /** The confirmed date, seconds and milliseconds 0; v is the confirm button. */
    void onTimeSelect(Date date, View v);
}
