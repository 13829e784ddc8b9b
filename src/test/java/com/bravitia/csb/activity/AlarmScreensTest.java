/*
 * Robolectric tests for a member's alarm screens: the list in AlarmSetActivity, adding and editing
 * in AlarmAddActivity, and picking a ring in AlarmRingActivity. setUp registers a new phone
 * account on TestServer and stores its token. It creates member Ann and adds three alarms both on
 * the server and locally, so each test starts with 37.4, 38.5 and 39.5. Tests drive the screens
 * with clicks, dialog wheel drags and swipe gestures, then compare the local database with
 * onServer(). Every failure set with TestServer.setFailure is cleared again in a finally block.
 */
package com.bravitia.csb.activity;

import static com.bravitia.csb.TestServer.form;
import static com.bravitia.csb.activity.MemberScreensTest.click;
import static com.bravitia.csb.activity.MemberScreensTest.dialogView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitia.csb.Messages;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.menubottom.alarm.AlarmAddActivity;
import com.bravitia.csb.activity.menubottom.alarm.AlarmRingActivity;
import com.bravitia.csb.activity.menubottom.alarm.AlarmSetActivity;
import com.bravitia.csb.customview.wheelview.WheelViewSimple;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.GetAlarm.DataBean.AlarmListBean;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SoundUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A member's alarm list, add an alarm, edit one, the ring choice. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreensTest {
    /**
     * Numbers each registration so setUp builds a new phone number every time: 13900000200, then
     * 13900000201, and so on.
     */
    private static int phones = 0;
    private String token;
    private long member;

    @Before
    public void setUp() {
        // Clears the stored alarms so the local table holds only the three written below.
        DbManagers.getInstance().deleteTable(AlarmListBean.class);
        token = TestServer.register("1390000020" + phones++, "secret1").get("token").getAsString();
        PreferencesUtils.putString("token", token);
        // The member is sent with member_id 0, and the member_id in the answer is kept for every
        // later call.
        member = TestServer.call("/App/v1_0/User/editMember", token, form("member_id", "0", "member_name", "Ann",
                "member_logo", "", "member_sex", "2", "member_birth", "946684800")).getAsJsonObject("data").get("member_id").getAsLong();
        // stored as login stores the server's alarms
        String[][] alarms = {{"38.5", "14400", "1"}, {"37.4", "28800", "1"}, {"39.5", "1800", "0"}};
        for (String[] a : alarms) {
            int id = TestServer.call("/App/v1_0/Temperature/editAlarm", token, form("member_id", "" + member, "phone_id", "",
                    "alarm_id", "0", "temperature", a[0], "interval", a[1], "alram_tag", a[2])).getAsJsonObject("data").get("alarm_id").getAsInt();
            // Each alarm is written locally under the id the server returned, so local and server
            // rows match by id.
            RecentRemindActivityTest.alarm(member, id, a[0], Integer.parseInt(a[1]), a[2]);
        }
    }

    /** The server's alarms of the member, by temperature. */
    private Map<String, JsonObject> onServer() {
        // The add screen refuses a temperature that is already set, so keying the server's alarms
        // by temperature does not merge rows.
        Map<String, JsonObject> out = new HashMap<>();
        for (JsonElement a : TestServer.call("/App/v1_0/Temperature/getAlarm", token, form("member_id", "" + member, "phone_id", ""))
                .getAsJsonObject("data").getAsJsonArray("alarm_list"))
            out.put(a.getAsJsonObject().get("temperature").getAsString(), a.getAsJsonObject());
        return out;
    }

    private AlarmSetActivity alarmSet(boolean connected) {
        // CONNECT_STATE sets the mode. In these tests a connected list asks for confirmation
        // before a delete, while an unconnected one deletes at the tap.
        Intent intent = new Intent().putExtra("CONNECT_STATE", connected).putExtra("MEMBER_ID", member);
        return Robolectric.buildActivity(AlarmSetActivity.class, intent).setup().get();
    }

    private static String row(RecyclerView list, int i) {
        // Rows are sorted by temperature, so 37.4 is row 0 even though setUp added it second.
        return ((TextView) list.getChildAt(i).findViewById(R.id.tv_alarm_temp)).getText().toString();
    }

    /** Drags a dialog wheel slowly up by some rows; it settles on the item that many rows on. */
    private static void drag(WheelViewSimple wheel, int rows) {
        // Measuring with unspecified specs and laying out at that size gives the wheel real
        // dimensions without a window.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = wheel.getMeasuredHeight();
        wheel.layout(0, 0, wheel.getMeasuredWidth(), h);
        // One row is taken as a fifth of the height, and the finger starts 10 px above the bottom
        // edge.
        float item = h / 5f, y = h - 10;
        long t = 1000;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The finger moves a third of a row up every 200 ms, 3*rows+1 times. For rows=2 that is 7
        // moves ending 2⅓ rows up, slow enough for the wheel to settle back on the second row.
        for (int i = 1; i <= 3 * rows + 1; i++)
            wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 200 * i, MotionEvent.ACTION_MOVE, 50, y - item * i / 3, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, t + 200 * (3 * rows + 2), MotionEvent.ACTION_UP, 50, y - item * (3 * rows + 1) / 3, 0));
        // Two idle seconds let the wheel's settle scroll finish before its value is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void alarmListTogglesAndDeletesAfterConfirmWhileConnected() {
        // Records messages so the test can wait for reset_alarm after a change.
        Messages messages = Messages.listen();
        AlarmSetActivity set = alarmSet(true);
        RecyclerView list = set.findViewById(R.id.sdrv_alarm_list);
        RecentRemindActivityTest.layout(list);
        assertEquals(3, list.getChildCount());
        assertEquals("37.4", row(list, 0));
        assertEquals("38.5", row(list, 1));
        assertEquals("39.5", row(list, 2));

        // The switch of row 2, alarm 39.5 which is off, asks first. Cancel leaves it off; confirm
        // sends the change, and the server then holds tag 1.
        list.getChildAt(2).findViewById(R.id.iv_alarm_switch).performClick();
        click(dialogView(R.id.tv_dialog_exit_cancel));
        list.getChildAt(2).findViewById(R.id.iv_alarm_switch).performClick();
        click(dialogView(R.id.tv_dialog_exit_confirm));
        TestServer.await(() -> messages.got.contains("reset_alarm"));
        assertEquals("1", onServer().get("39.5").get("alarm_tag").getAsString());

        // swipe the first row open, tap delete, cancel once, then confirm
        View first = list.getChildAt(0);
        // Seven events 20 ms apart: down at x=400, five moves left of 40 px each to x=200, then up
        // at x=200. This 200 px swipe opens the row's menu.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE, 400 - 40 * Math.min(i, 5), 20, 0);
            first.dispatchTouchEvent(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The row's second child holds the swipe menu, and that menu's first child is delete.
        View delete = ((ViewGroup) ((ViewGroup) first).getChildAt(1)).getChildAt(0);
        click(delete);
        click(dialogView(R.id.tv_dialog_exit_cancel));
        // Cancel in the delete dialog keeps all three alarms locally.
        assertEquals(3, DbManagers.getInstance().queryAlarms(member).size());
        click(delete);
        click(dialogView(R.id.tv_dialog_exit_confirm));
        // Confirm removes 37.4 both locally and on the server, and the relaid list shows 38.5
        // first.
        TestServer.await(() -> DbManagers.getInstance().queryAlarms(member).size() == 2);
        assertEquals(2, onServer().size());
        assertTrue(!onServer().containsKey("37.4"));
        RecentRemindActivityTest.layout(list);
        assertEquals(2, list.getChildCount());
        assertEquals("38.5", row(list, 0));
    }

    /** The delete button in the swipe menu of a list row. */
    private static View delete(RecyclerView list, int i) {
        return ((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(1)).getChildAt(0);
    }

    @Test
    public void alarmListTakesServerErrorsAndTwoQuickDeletes() {
        Messages messages = Messages.listen();
        // Not connected, so the deletes below go out without a dialog.
        AlarmSetActivity set = alarmSet(false);
        RecyclerView list = set.findViewById(R.id.sdrv_alarm_list);
        RecentRemindActivityTest.layout(list);
        try {
            TestServer.setFailure("/App/v1_0/Temperature/editAlarm", 500);
            TestServer.setFailure("/App/v1_0/Temperature/delAlarm", 500);
            click(delete(list, 0)); // its answer comes while click waits
            list.getChildAt(2).findViewById(R.id.iv_alarm_switch).performClick();
            TestServer.await(() -> messages.got.contains("reset_alarm"));
        } finally {
            TestServer.setFailure("/App/v1_0/Temperature/editAlarm", null);
            TestServer.setFailure("/App/v1_0/Temperature/delAlarm", null);
        }
        // Both failed calls leave the local list with all three alarms, and the switch of 39.5 to
        // on is kept locally.
        assertEquals(3, DbManagers.getInstance().queryAlarms(member).size());
        assertTrue(DbManagers.getInstance().queryAlarms(member).stream().anyMatch(a -> a.getAlarm_tag().equals("1") && a.getTemperature().equals("39.5")));

        // the second delete goes out before the first one's answer comes
        click(delete(list, 0));
        // Row 1 is still 38.5 because the list only changes when the first delete's answer
        // arrives, so these taps remove 37.4 and 38.5.
        click(delete(list, 1));
        TestServer.await(() -> DbManagers.getInstance().queryAlarms(member).size() == 1);
        assertEquals("39.5", DbManagers.getInstance().queryAlarms(member).get(0).getTemperature());
        RecentRemindActivityTest.layout(list);
        assertEquals(1, list.getChildCount());
        assertEquals("39.5", row(list, 0));
    }

    @Test
    public void addAlarmSavesThresholdIntervalAndSwitchAndRefusesATemperatureAlreadySet() {
        AlarmSetActivity set = alarmSet(false);
        click(set.findViewById(R.id.iv_alarm_add));
        // The add button starts AlarmAddActivity for a result. The test builds that activity from
        // the same intent so the result can be returned to the list later.
        Intent addIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class, addIntent).setup().get();
        assertEquals(add.getString(R.string.add_alarm), ((TextView) add.findViewById(R.id.tv_alarm_add_or_edit_title)).getText().toString());

        click(add.findViewById(R.id.ll_alarm_add_temp));
        drag((WheelViewSimple) dialogView(R.id.wv_dialog), 4); // 37.0 -> 37.4, already set
        click(dialogView(R.id.bt_dialog_confirm));
        // On the add path the label is the value, a space and ℃.
        assertEquals("37.4 ℃", ((TextView) add.findViewById(R.id.tv_alarm_add_temp)).getText().toString());
        click(add.findViewById(R.id.iv_alarm_add_save));
        // Saving a temperature that is already in the list only shows the duplicate toast and
        // keeps the screen open.
        assertEquals(add.getString(R.string.already_exist_temp), ShadowToast.getTextOfLatestToast());

        click(add.findViewById(R.id.ll_alarm_add_temp));
        drag((WheelViewSimple) dialogView(R.id.wv_dialog), 2); // 37.4 -> 37.6
        click(dialogView(R.id.bt_dialog_confirm));
        click(add.findViewById(R.id.ll_alarm_add_interval));
        // One row on the hour wheel makes the interval 1小时30分, which the server stores as 5400
        // seconds.
        drag((WheelViewSimple) dialogView(R.id.wv_dialog_hour), 1);
        click(dialogView(R.id.bt_dialog_confirm));
        assertEquals("1小时30分", ((TextView) add.findViewById(R.id.tv_alarm_add_interval)).getText().toString());
        // The vibrate switch makes the server's alarm_tag 1.
        click(add.findViewById(R.id.iv_alarm_add_virbrate));
        click(add.findViewById(R.id.iv_alarm_add_save));
        TestServer.await(() -> add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JsonObject saved = onServer().get("37.6");
        assertEquals(5400, saved.get("interval").getAsInt());
        assertEquals("1", saved.get("alarm_tag").getAsString());

        // The result is returned by hand, after which the list holds four rows in order: 37.4,
        // 37.6, 38.5, 39.5.
        shadowOf(set).receiveResult(addIntent, Activity.RESULT_OK, new Intent());
        RecyclerView list = set.findViewById(R.id.sdrv_alarm_list);
        RecentRemindActivityTest.layout(list);
        assertEquals(4, list.getChildCount());
        assertEquals("37.6", row(list, 1));
    }

    @Test
    public void alarmPickedInFahrenheitIsStoredInCelsius() {
        // The unit preference is stored under the member id as a string; ℉ makes the temperature
        // wheel show Fahrenheit.
        PreferencesUtils.putString(String.valueOf(member), "℉");
        Intent addIntent = new Intent().putExtra("STATE", "ALARM_ADD").putExtra("MEMBER_ID", member);
        AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class, addIntent).setup().get();
        click(add.findViewById(R.id.ll_alarm_add_temp));
        drag((WheelViewSimple) dialogView(R.id.wv_dialog), 2); // 98.6 -> 98.96 ℉ (37.2 ℃)
        click(dialogView(R.id.bt_dialog_confirm));
        assertEquals("98.96 ℉", ((TextView) add.findViewById(R.id.tv_alarm_add_temp)).getText().toString());
        click(add.findViewById(R.id.iv_alarm_add_save));
        TestServer.await(() -> add.isFinishing());
        // Both stores keep Celsius: (98.96 − 32) × 5 / 9 = 37.2.
        assertTrue(onServer().containsKey("37.2"));
        boolean stored = false;
        for (AlarmListBean a : DbManagers.getInstance().queryAlarms(member)) stored |= a.getTemperature().equals("37.2");
        assertTrue(stored);
    }

    @Test
    public void tappedAlarmOpensFilledInAndItsChangeIsSavedUnderTheSameId() {
        AlarmSetActivity set = alarmSet(false);
        RecyclerView list = set.findViewById(R.id.sdrv_alarm_list);
        RecentRemindActivityTest.layout(list);
        // Tapping row 1 (38.5) opens the same add screen in UPDATE_ALARM state.
        list.getChildAt(1).performClick();
        Intent edit = shadowOf(set).getNextStartedActivityForResult().intent;
        assertEquals("UPDATE_ALARM", edit.getStringExtra("STATE"));
        AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class, edit).setup().get();
        assertEquals(add.getString(R.string.change_alarm), ((TextView) add.findViewById(R.id.tv_alarm_add_or_edit_title)).getText().toString());
        // The filled-in label has no space before ℃, and 14400 s shows as 4小时0分.
        assertEquals("38.5℃", ((TextView) add.findViewById(R.id.tv_alarm_add_temp)).getText().toString());
        assertEquals("4小时0分", ((TextView) add.findViewById(R.id.tv_alarm_add_interval)).getText().toString());
        int id = onServer().get("38.5").get("alarm_id").getAsInt();

        click(add.findViewById(R.id.ll_alarm_add_interval));
        // One hour row on from 4 h gives 5 h, so the server holds 18000 s under the same alarm id
        // with no extra row.
        drag((WheelViewSimple) dialogView(R.id.wv_dialog_hour), 1);
        click(dialogView(R.id.bt_dialog_confirm));
        click(add.findViewById(R.id.iv_alarm_add_save));
        TestServer.await(() -> add.isFinishing());
        assertEquals(id, onServer().get("38.5").get("alarm_id").getAsInt());
        assertEquals(18000, onServer().get("38.5").get("interval").getAsInt());
        assertEquals(3, DbManagers.getInstance().queryAlarms(member).size());

        // an edit the server answers with an error is kept locally under the same id
        AlarmAddActivity again = Robolectric.buildActivity(AlarmAddActivity.class, edit).setup().get();
        click(again.findViewById(R.id.iv_alarm_add_virbrate));
        try {
            TestServer.setFailure("/App/v1_0/Temperature/editAlarm", 500);
            click(again.findViewById(R.id.iv_alarm_add_save));
            TestServer.await(() -> again.isFinishing());
        } finally {
            TestServer.setFailure("/App/v1_0/Temperature/editAlarm", null);
        }
        // Despite the failed edit, the count stays at three and the local row with the same id
        // carries tag 0.
        assertEquals(3, DbManagers.getInstance().queryAlarms(member).size());
        assertTrue(DbManagers.getInstance().queryAlarms(member).stream().anyMatch(a -> a.getAlarm_id() == id && a.getAlarm_tag().equals("0")));
    }

    @Test
    public void ringRowOpensTheRingListAndShowsTheRingChosenThere() {
        // The add screen is built directly with STATE and MEMBER_ID rather than started from the
        // list.
        Intent addIntent = new Intent().putExtra("STATE", "ALARM_ADD").putExtra("MEMBER_ID", member);
        AlarmAddActivity add = Robolectric.buildActivity(AlarmAddActivity.class, addIntent).setup().get();
        click(add.findViewById(R.id.ll_alarm_add_ring));
        org.robolectric.shadows.ShadowActivity.IntentForResult ring = shadowOf(add).getNextStartedActivityForResult();
        // The ring row uses request code 87, and AlarmRingActivity returns 87 as its result code.
        assertEquals(87, ring.requestCode);
        AlarmRingActivity rings = Robolectric.buildActivity(AlarmRingActivity.class, ring.intent).setup().get();
        RecyclerView list = rings.findViewById(R.id.sdrv_ring);
        RecentRemindActivityTest.layout(list);
        // Tapping a ring plays it and shows the check mark on that row.
        list.getChildAt(0).performClick();
        assertTrue(SoundUtils.getInstance().isAlarming());
        RecentRemindActivityTest.layout(list);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.iv_ring_flag).getVisibility());
        // Going back stops the sound and sets the result.
        click(rings.findViewById(R.id.ll_ring_back));
        assertEquals(87, shadowOf(rings).getResultCode());
        assertTrue(!SoundUtils.getInstance().isAlarming());

        TextView label = add.findViewById(R.id.tv_alarm_add_ring);
        // The label is cleared so the assertion sees the ring name set from the returned result,
        // not a leftover value.
        label.setText("");
        shadowOf(add).receiveResult(ring.intent, 87, shadowOf(rings).getResultIntent());
        assertEquals(add.getResources().getStringArray(R.array.alarm_ring)[0], label.getText().toString());
    }
}
