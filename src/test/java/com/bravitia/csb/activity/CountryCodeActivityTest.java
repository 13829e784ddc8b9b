/*
 * Drives the country picker from the login screen through helpers inherited from the base test
 * class, then checks the list order, the letter side bar, a pick and a back press. Each test first
 * reaches the login screen and opens the picker with a click. It ends by replaying the picker's
 * result into the login screen, so the country label is checked only after that hand-over.
 */
package com.bravitia.csb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitia.csb.Flow;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.countrycode.CountryCodeActivity;
import com.bravitia.csb.activity.countrycode.SideBar;
import com.bravitia.csb.activity.countrycode.SortModel;
import com.bravitia.csb.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the login screen: the country list grouped by pinyin, the letter bar, the pick, and back without a pick. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeActivityTest extends Flow {

    /** The login screen, reached from the launcher by a user who accepted the terms before. */
    private static LoginActivity loginScreen() {
        termsAccepted();
        launch();
        return open(LoginActivity.class);
    }

    /** The country picker the login screen opens. */
    private static CountryCodeActivity picker(LoginActivity login) {
        click(login, R.id.ll_login_country);
        return open(CountryCodeActivity.class);
    }

    /** Hands the picker's result back to the login screen. */
    private static void back(LoginActivity login, CountryCodeActivity picker) {
        // Replays the picker's result code and result intent into the login screen's result
        // handling; it must run after the pick or the back press, since only then does the picker
        // hold the result being forwarded.
        shadowOf(login).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    private static String letter(ListView lv, int i) {
        // Reads the grouping letter of the row at position i, which the order checks below compare
        // between neighbouring rows.
        return ((SortModel) lv.getAdapter().getItem(i)).getSortLetters();
    }

    @Test
    public void listIsGroupedByPinyinAndAPickReturnsTheEntry() {
        LoginActivity login = loginScreen();
        CountryCodeActivity activity = picker(login);
        ListView lv = activity.findViewById(R.id.lv_country_code);
        int n = lv.getAdapter().getCount();
        // The row count equals the length of the country_code array, one row per entry.
        assertEquals(activity.getResources().getStringArray(R.array.country_code).length, n);
        // Each adjacent pair must be in non-decreasing letter order; with 0 or 1 rows the loop
        // makes no check.
        for (int i = 1; i < n; i++)
            assertTrue(letter(lv, i - 1).compareTo(letter(lv, i)) <= 0);
        assertEquals("澳门 +853", ((SortModel) lv.getAdapter().getItem(0)).getName());

        // Touching Z on the side bar shows the letter and moves the list to 中国, the first Z entry.
        SideBar bar = activity.findViewById(R.id.sb_contry_code);
        // The bar has no size outside a real window, so it is laid out 30 by 270 pixels; the touch
        // at y 255 falls near its bottom, where Z is expected.
        bar.layout(0, 0, 30, 270);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 15, 255, 0));
        TextView bubble = activity.findViewById(R.id.tv_country_dialog);
        assertEquals("Z", bubble.getText().toString());
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // The list is measured and laid out 480 by 60 so that the selection made by the bar
        // becomes a first visible position that can be read.
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 60);
        int z = lv.getFirstVisiblePosition();
        assertEquals("中国 +86", ((SortModel) lv.getAdapter().getItem(z)).getName());
        assertEquals("Z", letter(lv, z));
        // The row before is not Z, so z is the first Z row; z is at least 1 because row 0 is 澳门.
        assertFalse("Z".equals(letter(lv, z - 1)));

        int japan = 0;
        while (!"日本 +81".equals(((SortModel) lv.getAdapter().getItem(japan)).getName()))
            japan++;
        // Only the position and id name the pick; the view passed is just the first laid-out row.
        lv.performItemClick(lv.getChildAt(0), japan, japan);
        // Picking finishes the picker at once.
        assertTrue(activity.isFinishing());
        back(login, activity);
        assertEquals("日本 +81", text(login, R.id.tv_login_country));
    }

    @Test
    public void backReturnsTheSameCodeWithoutAnEntry() {
        LoginActivity login = loginScreen();
        String shown = text(login, R.id.tv_login_country);
        CountryCodeActivity picker = picker(login);
        // Back without a pick; the login label must keep the code it showed before.
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(login, picker);
        assertEquals(shown, text(login, R.id.tv_login_country));
    }
}
