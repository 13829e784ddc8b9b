/*
 * Opens the year-month-day picker of WheelViewUtils from a real activity and walks the dialog's
 * view tree to find its NumberPicker columns and its confirm label. It sets the columns to a date
 * and clicks confirm. It then checks that the callback got that date once as yyyy-MM-dd and that
 * the dialog closed.
 */
package com.bravitia.csb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WheelViewUtilsTest {

    /**
     * Depth-first, parent before children, so the columns are gathered in layout order. The test
     * relies on that order being year, month, day.
     */
    private static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The birthday / record date picker: the date set on its columns comes back as yyyy-MM-dd. */
    @Test
    public void timePickerReturnsTheChosenDate() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextView birth = new TextView(activity);
        birth.setText("2020-02-10");
        final List<String> results = new ArrayList<>();
        new WheelViewUtils(activity).selectYMD(birth, new WheelViewUtils.WheelViewCallBack<String>() {
            @Override
            public void receiveMsg(String value) {
                results.add(value);
            }
        });
        // Runs the tasks posted to the main looper so the dialog is shown before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<NumberPicker> columns = new ArrayList<>();
        View confirm = null;
        for (View v : views) {
            if (v instanceof NumberPicker) {
                columns.add((NumberPicker) v);
            } else if (v instanceof TextView && "确认".contentEquals(((TextView) v).getText())) {
                confirm = v;
            }
        }
        assertEquals(3, columns.size());
        columns.get(0).setValue(2019);
        // Month 12 stays 12 in the result, so the month column holds the calendar month and not a
        // zero-based index.
        columns.get(1).setValue(12);
        columns.get(2).setValue(31);
        confirm.performClick();
        // Lets the click's posted work run before the callback list and the dialog state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("2019-12-31"), results);
        assertFalse(dialog.isShowing());
    }
}
