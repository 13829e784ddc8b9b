/*
 * Drives MemberDeviceFragment, the first page of HomeActivity, through the app's own screens.
 * Every test calls annOnHome, which creates an account on TestServer with its members and optional
 * alarms, logs in through Flow, waits until the alarms reach the local database and switches GPS
 * on. bind then uses the scan dialog to connect a ThermometerStandIn installed beforehand. The
 * tests change that device's temperature, battery, unit or link and read back the page's
 * TextViews, the rows in DbManagers, the server's lists, or the alarm screens the app starts,
 * which alarm collects. Time moves with idle on the main looper and sleep for real waits. Each
 * failing route is reset in a finally block.
 */
package com.bravitia.csb.fragment;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitia.csb.Flow;
import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.activity.HomeJobsTest;
import com.bravitia.csb.activity.menubottom.alarm.AlarmDialogActivity;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.device.ThermometerStandIn;
import com.bravitia.csb.entity.DeviceConnectInfo;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SoundUtils;
import com.bravitia.csb.utils.TempUnitUtils;
import com.bravitia.csb.utils.dialog.HistoryDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The member page: logged in from the launcher, with the
 * thermometer stand-in in reach.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberPageJobsTest extends Flow {
    /**
     * Default device; the serial must come back as the stored device name and inside the
     * low-battery message.
     */
    static final String MAC = "C0:FF:EE:00:00:01";
    static final String SERIAL = "SN20240001";

    /**
     * token, ann, home and page are filled by annOnHome and used by every helper below.
     */
    String token;
    long ann;
    HomeActivity home;
    MemberDeviceFragment page;
    /** The account's members; Ann first. */
    String[] members = {"Ann"};

    /** A new account with the member Ann (and these alarms, else the 4 defaults), on Home. */
    void annOnHome(String... alarms) {
        String phone = phone();
        token = account(phone, members);
        ann = server("User/syncUserInfo", token).getAsJsonObject("user_info").getAsJsonArray("user_members")
                .get(0).getAsJsonObject().get("member_id").getAsLong();
        // Alarms come as temperature/interval pairs: annOnHome("37.4", "60") adds one alarm at
        // 37.4 with interval 60; an odd count would read past the end of the array.
        for (int i = 0; i < alarms.length; i += 2) {
            server("Temperature/editAlarm", token, "member_id", "" + ann, "alarm_id", "0", "temperature", alarms[i],
                    "interval", alarms[i + 1], "alram_tag", "1");
        }
        home = login(phone);
        // Login has finished only once the server's alarms are stored locally, so every test
        // starts from synced alarm data.
        TestServer.await(() -> !DbManagers.getInstance().queryAlarms(ann).isEmpty());
        page = HomeJobsTest.page(home, 0);
        // GPS is reported as enabled so that scans started from the page can run.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    View view(int id) {
        return page.getView().findViewById(id);
    }

    String shown(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Scans, picks the stand-in in the list and connects; waits for the first reading. */
    void bind() {
        // The first confirm has nothing ticked and must give the no_divice toast; only then is the
        // first row ticked and confirmed, and the reading view showing marks the connection.
        click(view(R.id.tv_ble_start_scan));
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_scan_ble) != null);
        Dialog list = ShadowDialog.getLatestDialog();
        click(list.findViewById(R.id.bt_scan_confirm));
        assertEquals(home.getString(R.string.no_divice), toast());
        click(((ListView) list.findViewById(R.id.lv_scan_ble)).getChildAt(0).findViewById(R.id.cb_bind_device));
        click(list.findViewById(R.id.bt_scan_confirm));
        TestServer.await(() -> view(R.id.tv_current_temp).isShown());
    }

    /** The message of the next alarm screen the app starts, or null if none within this time. */
    static String alarm(long ms) {
        // Polls in 100 ms steps, draining every started intent and returning the first
        // AlarmDialogActivity's ALARM_MSG; other intents are consumed and lost. alarm(0) checks
        // once and idles 100 ms, and alarm(3000) checks 31 times.
        for (long waited = 0; waited <= ms; waited += 100) {
            for (Intent intent; (intent = started()) != null; ) {
                if (intent.getComponent() != null && AlarmDialogActivity.class.getName().equals(intent.getComponent().getClassName())) {
                    return intent.getStringExtra("ALARM_MSG");
                }
            }
            idle(100);
        }
        return null;
    }

    @Test
    public void scanBindAndSeeTheLiveTemperature() {
        annOnHome();
        ThermometerStandIn device = new ThermometerStandIn(SERIAL, MAC).install();
        bind();
        // The first reading shown is 36.50; temperatures are set in hundredths, so
        // setTemperature(3712) shows "37.12" after one LIVE_PERIOD.
        assertEquals("36.50", shown(R.id.tv_current_temp));
        assertTrue(view(R.id.iv_member_device).isShown());
        assertFalse(view(R.id.rl_scan).isShown());
        device.setTemperature(3712);
        idle(ThermometerStandIn.LIVE_PERIOD);
        assertEquals("37.12", shown(R.id.tv_current_temp));
        // The stored row keeps serial and MAC, and the thermometer itself was given Ann's member
        // id.
        DeviceConnectInfo row = DbManagers.getInstance().queryConnectedDevice(ann);
        assertEquals(SERIAL, row.getDeviceName());
        assertEquals(MAC, row.getDeviceMac());
        assertEquals(ann, device.getMemberId());
    }

    /** More thermometers than the list shows: the one ticked is the one connected, after scrolling. */
    @Test
    public void pickOneOfManyThermometers() {
        annOnHome();
        for (int i = 0; i < 8; i++) {
            // Eight devices, MACs ending 10 to 17, so the list holds more rows than fit on screen.
            new ThermometerStandIn(SERIAL + i, "C0:FF:EE:00:00:1" + i).install();
        }
        click(view(R.id.tv_ble_start_scan));
        TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_scan_ble) != null);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView rows = list.findViewById(R.id.lv_scan_ble);
        String picked = ((TextView) rows.getChildAt(0).findViewById(R.id.device_name)).getText().toString();
        click(rows.getChildAt(0).findViewById(R.id.cb_bind_device));
        // Twelve 50 px steps down and twelve back up; the device connected must still be the one
        // whose name was read from row 0 before scrolling.
        for (int step : new int[]{50, -50}) {
            for (int i = 0; i < 12; i++) {
                rows.scrollListBy(step);
                idle(20);
            }
        }
        click(list.findViewById(R.id.bt_scan_confirm));
        TestServer.await(() -> view(R.id.tv_current_temp).isShown());
        assertEquals(picked, DbManagers.getInstance().queryConnectedDevice(ann).getDeviceName());
    }

    /** The server answers errors: the page still connects and keeps the reading for a later upload. */
    @Test
    public void serverErrorsLeaveTheReadingQueued() {
        annOnHome();
        String[] paths = {"Temperature/getMemberLastTemper", "Device/reportDevice", "Device/getDeviceGuarantee", "Temperature/reportTemp"};
        try {
            for (String path : paths) {
                TestServer.setFailure("/App/v1_0/" + path, 500);
            }
            new ThermometerStandIn(SERIAL, MAC).install();
            bind();
            // A full minute of looper time lets the page's periodic uploads run and fail, so the
            // reading must still be pending afterwards.
            idle(60000);
            assertEquals("36.50", shown(R.id.tv_current_temp));
            assertFalse(DbManagers.getInstance().queryLocalTempInfos(false).isEmpty());
        } finally {
            for (String path : paths) {
                TestServer.setFailure("/App/v1_0/" + path, null);
            }
        }
    }

    /** Deleting the member from its page while the server answers an error keeps the member. */
    @Test
    public void deleteOnTheServerErrorKeepsTheMember() {
        annOnHome();
        TestServer.setFailure("/App/v1_0/User/delMember", 500);
        try {
            // A long press on the avatar reveals the delete icon; once the refused delMember call
            // is confirmed, Ann must still be the first local member.
            view(R.id.riv_add_member).performLongClick();
            click(view(R.id.iv_member_delete));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_abandon_ble_confirm));
            idle(1000);
        } finally {
            TestServer.setFailure("/App/v1_0/User/delMember", null);
        }
        assertEquals(ann, DbManagers.getInstance().queryMembers().get(0).getMember_id());
    }

    @Test
    public void everyMinuteTheHighestReadingIsUploaded() {
        annOnHome();
        ThermometerStandIn device = new ThermometerStandIn(SERIAL, MAC).install();
        bind();
        // 37.05 then 36.90 within one minute: the first server entry must be 37.05, the higher of
        // the two.
        device.setTemperature(3705);
        idle(ThermometerStandIn.LIVE_PERIOD);
        device.setTemperature(3690);
        TestServer.await(() -> temperatures().size() > 0);
        assertEquals("37.05", temperatures().get(0));
        // a status code (88.9: device switched on) is no temperature and is not reported
        device.setTemperature(8890);
        idle(60000);
        sleep(500);
        idle(100);
        for (String t : temperatures()) {
            assertTrue(Double.parseDouble(t) < 42);
        }
    }

    List<String> temperatures() {
        // The end sits 60 s ahead so readings stamped during the current minute are included.
        JsonArray list = server("Temperature/getMemberTemperList", token, "member_id", "" + ann, "start_time", "0",
                "end_time", "" + (System.currentTimeMillis() / 1000 + 60)).getAsJsonArray("temper_list");
        List<String> values = new ArrayList<>();
        for (JsonElement e : list) {
            values.add(e.getAsJsonObject().get("temperature").getAsString());
        }
        return values;
    }

    /** The thermometer was last used for Bob; its history, read on Ann's page, goes to Bob. */
    @Test
    public void importTheThermometersOfflineHistory() {
        members = new String[]{"Ann", "Bob"};
        annOnHome();
        long bob = server("User/syncUserInfo", token).getAsJsonObject("user_info").getAsJsonArray("user_members")
                .get(1).getAsJsonObject().get("member_id").getAsLong();
        com.bravitia.csb.utils.SPUtilsBle.putLong(app(), MAC, bob);
        ThermometerStandIn device = new ThermometerStandIn(SERIAL, MAC).install();
        // The current time truncated to a whole minute in ms, e.g. 12:34:56.789 becomes
        // 12:34:00.000; the history minutes are placed relative to it.
        long now = System.currentTimeMillis() / 60000 * 60000;
        // the last minute of yesterday
        device.addHistory(DateTimeUtils.convertYMDToMsec(DateTimeUtils.getCurrentYMD()) - 60000, 3650);
        device.addHistory(now - 3 * 60000, 3712);
        device.addHistory(now - 60000, 3801);
        // a minute stamped before the clock was set (year 2000) is dropped
        device.addHistory(946684800000L + 8 * 3600000, 3950);
        bind();
        // The history choice opens after bind; only Bob's row is ticked, so the import must go to
        // Bob.
        HistoryDialog choose = open(HistoryDialog.class);
        ListView rows = choose.findViewById(R.id.lv_history_member);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("Bob".contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_member_temp)).getText())) {
                click(rows.getChildAt(i).findViewById(R.id.cb_member_temp));
            }
        }
        click(choose, R.id.tv_history_confirm);
        // one row a minute from yesterday 23:59 on takes longer than await's 10 s
        for (int i = 0; i < 120 && !history(bob, now).contains(38.01); i++) {
            sleep(500);
        }
        idle(100);
        List<Double> today = history(bob, now);
        // Tracing the history: minute -3 reads 37.12, minute -2 has no record and repeats 37.12,
        // and minute -1 reads 38.01. Every earlier minute of today repeats yesterday's last 36.5.
        assertEquals("[37.12, 37.12, 38.01]", today.subList(today.size() - 3, today.size()).toString());
        // minutes without a record keep the one before; yesterday's minute is filed under its day
        assertEquals(Collections.nCopies(today.size() - 3, 36.5), today.subList(0, today.size() - 3));
        List<LocalTempInfo> yesterday = DbManagers.getInstance().queryLocalTempInfos(DateTimeUtils.getNextDay(DateTimeUtils.getCurrentYMD(), -1), bob);
        assertEquals(1, yesterday.size());
        assertEquals(36.5, yesterday.get(0).getTemperature(), 0);
        // Ann's page did the reading, yet none of it is filed under Ann.
        assertEquals("[]", history(ann, now).toString());
    }

    /** The member's stored readings from before the given time. */
    static List<Double> history(long member, long before) {
        List<Double> values = new ArrayList<>();
        for (LocalTempInfo info : DbManagers.getInstance().queryLocalTempInfos(DateTimeUtils.getCurrentYMD(), member)) {
            if (info.getTimestamp() < before / 1000) {
                values.add(info.getTemperature());
            }
        }
        return values;
    }

    @Test
    public void watchAMemberMeasuredByAnotherPhone() {
        annOnHome();
        long now = System.currentTimeMillis() / 1000;
        // a reading older than five minutes is no cloud: the phone scans for a thermometer
        report(36.7, now - 600);
        // Bluetooth is on, so the scan animation starts; with the only reading ten minutes old, no
        // cloud icon appears and the scan ends in the no_device_available toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        click(view(R.id.tv_ble_start_scan));
        TestServer.await(() -> view(R.id.rdv_scan_anim).isShown());
        assertFalse(view(R.id.iv_member_cloud).isShown());
        idle(7000);
        assertEquals(home.getString(R.string.no_device_available), toast());

        // A reading stamped now makes the next scan show the cloud view instead; the later reading
        // at now + 1 must replace 36.90 with 37.10 without another tap.
        report(36.9, now);
        click(view(R.id.tv_ble_start_scan));
        TestServer.await(() -> view(R.id.iv_member_cloud).isShown());
        assertEquals("36.90", shown(R.id.tv_current_temp));
        report(37.1, now + 1);
        idle(30000);
        TestServer.await(() -> "37.10".equals(shown(R.id.tv_current_temp)));

        // Confirming the cloud dialog ends the watch and brings back the scan area.
        click(view(R.id.iv_member_cloud));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_abandon_ble_confirm));
        assertFalse(view(R.id.iv_member_cloud).isShown());
        assertTrue(view(R.id.rl_scan).isShown());
    }

    void report(double temperature, long time) {
        // One reading for Ann from device SN9, not SERIAL, as another phone would report it; the
        // double is appended through Double.toString, so 36.7 becomes "36.7" in any locale.
        server("Temperature/reportTemp", token, "data_list", "[{\"member_id\":" + ann + ",\"device_id\":\"SN9\",\"temperature\":"
                + temperature + ",\"local_time\":" + time + "}]");
    }

    @Test
    public void switchBetweenCelsiusAndFahrenheit() {
        annOnHome();
        // Each tap toggles the unit and toasts the direction; 1 is Fahrenheit and 0 Celsius,
        // stored per member.
        click(view(R.id.iv_temp_unit));
        assertEquals(home.getString(R.string.convert_c_to_f), toast());
        assertEquals(1, TempUnitUtils.getInstance().getCurrentUnitNum(ann));
        click(view(R.id.iv_temp_unit));
        assertEquals(home.getString(R.string.convert_f_to_c), toast());
        assertEquals(0, TempUnitUtils.getInstance().getCurrentUnitNum(ann));

        // connected, the thermometer itself changes unit and its readings follow
        ThermometerStandIn device = new ThermometerStandIn(SERIAL, MAC).install();
        bind();
        // Once connected, the tap reaches the thermometer: 36.50 °C × 9/5 + 32 = 97.70 °F is what
        // the page must show after one LIVE_PERIOD.
        click(view(R.id.iv_temp_unit));
        idle(ThermometerStandIn.LIVE_PERIOD);
        assertEquals(1, device.getUnit());
        assertEquals("97.70", shown(R.id.tv_current_temp));
        assertEquals(1, TempUnitUtils.getInstance().getCurrentUnitNum(ann));
    }

    /** On a phone that writes 37,5 the Fahrenheit scale shows with its alarm mark. */
    @Test
    public void fahrenheitOnACommaDecimalPhone() {
        Locale given = Locale.getDefault();
        // The default locale is JVM-wide, hence the restore in finally; the check is that drawing
        // the scale into a bitmap throws nothing under German number formatting.
        Locale.setDefault(Locale.GERMANY);
        try {
            annOnHome("37.4", "60");
            click(view(R.id.iv_temp_unit));
            assertEquals(1, TempUnitUtils.getInstance().getCurrentUnitNum(ann));
            View scale = view(R.id.tiv_bg);
            scale.draw(new Canvas(Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888)));
        } finally {
            Locale.setDefault(given);
        }
    }

    @Test
    public void deviceSafetyAlerts() {
        annOnHome();
        ThermometerStandIn device = new ThermometerStandIn(SERIAL, MAC).install();
        // At battery 40 the low-battery message, built around SERIAL, must appear once and then
        // stay silent for three live periods.
        device.setBattery(40);
        bind();
        assertEquals(home.getString(R.string.battery_low_before) + SERIAL + home.getString(R.string.battery_low_after), alarm(3000));
        // once per connection
        assertNull(alarm(3 * ThermometerStandIn.LIVE_PERIOD));
        // the probe comes off: below 34 ℃ after a normal reading
        device.setTemperature(3300);
        assertEquals("Ann" + home.getString(R.string.temp_low_alarm_c), alarm(3000));
        // the link drops without the user unbinding
        ShadowBluetoothGatt gatt = Shadow.extract(MyApplication.mGattMap.get(MAC));
        gatt.notifyDisconnection(MAC);
        assertEquals("Ann" + home.getString(R.string.connect_break), alarm(3000));
    }

    @Test
    public void warrantyDateIsKeptWithTheDevice() {
        annOnHome();
        // No device row exists before bind; after one live period the row's deadline equals the
        // date the server gives for SERIAL.
        assertNull(DbManagers.getInstance().queryConnectedDevice(ann));
        new ThermometerStandIn(SERIAL, MAC).install();
        bind();
        String date = server("Device/getDeviceGuarantee", token, "device_id", SERIAL).get("date").getAsString();
        idle(ThermometerStandIn.LIVE_PERIOD);
        assertEquals(date, DbManagers.getInstance().queryConnectedDevice(ann).getDeadline());
    }

    @Test
    public void thresholdAlarmRingsAndRingsAgainWhileHigh() {
        annOnHome("37.4", "60");
        ThermometerStandIn device = new ThermometerStandIn(SERIAL, MAC).install();
        bind();
        // 36.5 is below the threshold
        assertNull(alarm(3000));
        // 3760 is 37.60, over the 37.4 threshold, so the high alarm rings and the device LED turns
        // on. Nothing more rings for 50 s, and the repeat, carrying 1 between its two strings,
        // arrives within the next 15 s.
        device.setTemperature(3760);
        assertEquals("Ann" + home.getString(R.string.temp_high_alarm_before) + "37.4" + home.getString(R.string.temp_high_alarm_c_after), alarm(3000));
        assertTrue(device.isLedOn());
        assertNull(alarm(50000));
        assertEquals("Ann" + home.getString(R.string.already) + "37.4" + home.getString(R.string.temp_continue_c) + "1"
                + home.getString(R.string.temp_continue_c_m), alarm(15000));
    }

    /** A nursing reminder for Ann at this minute. */
    void remind(String flag, boolean on) {
        // The reminder is stamped with the current minute, so it can only ring while that minute
        // lasts.
        RecentRemind remind = new RecentRemind();
        remind.setMemberId(ann);
        remind.setRemainTime(DateTimeUtils.getCurrentYMDHM());
        remind.setRemainFlag(flag);
        remind.setRemainToogle(on);
        DbManagers.getInstance().addRecentRemind(remind);
    }

    /** Waits for a new minute when this one is nearly over, so the reminder's minute lasts. */
    static void earlyInTheMinute() {
        // Seconds into the current minute; past 45 it sleeps to one second into the next, e.g. at
        // second 50 it sleeps 11 s.
        long second = System.currentTimeMillis() / 1000 % 60;
        if (second > 45) {
            sleep((61 - second) * 1000);
        }
    }

    @Test
    public void nursingReminderRingsAtItsMinute() {
        earlyInTheMinute();
        annOnHome();
        // One reminder switched off and one on: only the switched-on one may ring.
        remind("drug", false);
        remind("water", true);
        // the page checks the reminders every 50 s
        idle(50000);
        List<String> rung = new ArrayList<>();
        // alarm(0) returns one message per call, so calling it until null gathers every alarm
        // screen started.
        for (String msg; (msg = alarm(0)) != null; ) {
            rung.add(msg);
        }
        assertTrue(rung.contains(home.getString(R.string.nurse_sh)));
        assertFalse(rung.contains(home.getString(R.string.nurse_cy)));
    }

    @Test
    public void alarmScreenRingsUntilClosed() {
        earlyInTheMinute();
        annOnHome();
        remind("juice", true);
        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        // Restricted input mode makes the phone appear locked; the alarm screen must disable the
        // keyguard while it is open.
        shadowOf(keyguard).setinRestrictedInputMode(true); // the phone is locked
        idle(50000);
        AlarmDialogActivity ring = open(AlarmDialogActivity.class);
        assertFalse(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
        assertEquals(home.getString(R.string.nurse_sgz), ((TextView) ring.findViewById(R.id.tv_alarm_dialog_msg)).getText().toString());
        assertTrue(SoundUtils.getInstance().isAlarming());
        // Back is consumed and the screen stays open; only the close button finishes it and stops
        // the sound.
        assertTrue(ring.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(ring.isFinishing());
        click(ring, R.id.ll_alarm_dialog_close);
        assertTrue(ring.isFinishing());
        assertFalse(SoundUtils.getInstance().isAlarming());
        // the system destroys the finished screen; the phone locks again
        ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(ring), "controller")).pause().stop().destroy();
        assertTrue(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
    }
}
