/*
 * Seeds the shared database with temperature alarms for two members and with nursing reminders at
 * offsets from the current time. It then opens RecentRemindActivity for member 7 and checks both
 * lists and their switches. The helper alarm and remind methods write straight through DbManagers.
 * The layout helper gives each RecyclerView a fixed 480 by 800 pixel size so its rows exist as
 * child views, and tearDown empties both tables and drops the broadcast receiver. Each switch
 * click is checked twice: once in the stored row and, for the alarm switch, once as a broadcast
 * message caught by the test's MsgCallback.
 */
package com.bravitia.csb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.menubottom.RecentRemindActivity;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.http.entity.GetAlarm.DataBean.AlarmListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A member's temperature alarms and coming nursing reminders, each with its switch. */
@RunWith(RobolectricTestRunner.class)
public class RecentRemindActivityTest {

    /**
     * Stores one alarm row for a member. Interval is in seconds, as the expected sentences show:
     * 14400 becomes 4 hours 0 minutes and 1800 becomes 30 minutes.
     */
    static void alarm(long member, int id, String temp, int interval, String tag) {
        AlarmListBean a = new AlarmListBean();
        a.setAlarm_id(id);
        a.setMember_id(member);
        a.setPhone_id("");
        a.setTemperature(temp);
        a.setInterval(interval);
        a.setAlarm_tag(tag);
        DbManagers.getInstance().addAlarm(a);
    }

    private static void remind(long member, String flag, long inMinutes, boolean on) {
        RecentRemind r = new RecentRemind();
        r.setMemberId(member);
        r.setRemainFlag(flag);
        // The time is kept only to the minute, so the stored time can fall up to 59 seconds before
        // now plus inMinutes. A negative inMinutes puts the reminder in the past.
        r.setRemainTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() + inMinutes * 60000)));
        r.setRemainToogle(on);
        DbManagers.getInstance().addRecentRemind(r);
    }

    static void layout(View v) {
        // Without an exact measure and layout pass the RecyclerView creates no row views, and
        // getChildCount would stay at zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @After
    public void tearDown() {
        // The database and the broadcast hub are reached through getInstance singletons, so
        // without this the rows and the callback would carry into the next test.
        DbManagers.getInstance().deleteTable(AlarmListBean.class);
        DbManagers.getInstance().deleteTable(RecentRemind.class);
        BroadCast.getInstance().unregisterReceiver();
    }

    @Test
    public void showsAlarmsAndComingRemindersAndTheirSwitchesSave() {
        // Alarms for member 7 are added out of temperature order and with mixed tags. Member 8's
        // alarm must not appear on member 7's screen.
        alarm(7, 901, "38.5", 14400, "0");
        alarm(7, 902, "37.4", 28800, "1");
        alarm(7, 903, "39.5", 1800, "1");
        alarm(8, 904, "36.0", 60, "1");
        // Water is due sooner than drug, so it is expected as the first care row.
        remind(7, "water", 90, true);
        remind(7, "drug", 240, false);
        remind(7, "juice", -5, true); // already passed: not listed
        final List<String> got = new ArrayList<>();
        // Collects every message broadcast while the screen runs; both overloads record only the
        // message string.
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            public void receiveMsg(String msg) { got.add(msg); }
            public void receiveMsg(String msg, Bundle data) { got.add(msg); }
        });

        Intent intent = new Intent().putExtra("MEMBER_ID", 7L);
        RecentRemindActivity activity = Robolectric.buildActivity(RecentRemindActivity.class, intent).setup().get();
        RecyclerView temps = activity.findViewById(R.id.sdrv_remind_temp_list);
        RecyclerView cares = activity.findViewById(R.id.sdrv_remind_care_list);
        layout(temps);
        layout(cares);

        // There are three rows, not four, because member 8's alarm is left out. The sentences come
        // in rising temperature (37.4, 38.5, 39.5), not in id or insertion order.
        assertEquals(3, temps.getChildCount());
        String[] sentences = {"体温超过37.4度持续8小时0分时提醒", "体温超过38.5度持续4小时0分时提醒", "体温超过39.5度持续30分时提醒"};
        for (int i = 0; i < 3; i++)
            assertEquals(sentences[i], ((TextView) temps.getChildAt(i).findViewById(R.id.tv_remind_temp_middle)).getText().toString());
        // Row 1 is alarm 901 at 38.5 with tag "0". Its switch click must store tag "1" and
        // broadcast reset_alarm_toggle.
        temps.getChildAt(1).findViewById(R.id.iv_remind_switch).performClick();
        // Runs the work posted to the main looper, so the store and the broadcast have happened
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        for (AlarmListBean a : DbManagers.getInstance().queryAlarms(7))
            if (a.getAlarm_id() == 901) assertEquals("1", a.getAlarm_tag());
        assertEquals("reset_alarm_toggle", got.get(0));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_remind_care).getVisibility());
        // There are two rows, water then drug; the juice reminder five minutes in the past is not
        // listed.
        assertEquals(2, cares.getChildCount());
        TextView title = cares.getChildAt(0).findViewById(R.id.tv_remind_nurse_title);
        assertEquals(activity.getString(R.string.nurse_sh), title.getText().toString());
        assertEquals(activity.getString(R.string.nurse_cy),
                ((TextView) cares.getChildAt(1).findViewById(R.id.tv_remind_nurse_title)).getText().toString());
        cares.getChildAt(0).findViewById(R.id.iv_remind_nurse_switch).performClick();
        // Starts as true so the assertion fails if no water row is found.
        boolean waterOn = true;
        for (RecentRemind r : DbManagers.getInstance().queryRecentRemind(7))
            if (r.getRemainFlag().equals("water")) waterOn = r.isRemainToogle();
        assertFalse(waterOn);
        // Water was set 90 minutes ahead, so its countdown begins with one whole hour.
        assertTrue(((TextView) cares.getChildAt(0).findViewById(R.id.tv_remind_nurse_second)).getText().toString().startsWith("1小时"));
    }
}
