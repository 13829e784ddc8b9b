package com.bravitia.csb.activity.menubottom;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravitia.csb.TestServer;
import com.bravitia.csb.utils.PreferencesUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;

import static com.bravitia.csb.TestServer.call;
import static com.bravitia.csb.TestServer.form;

/**
 * Test helper for the record screens: a logged-in user with one member on the replacement server,
 * and the readings and records the tests put there.
 */
public class Records {
    static final String P = "/App/v1_0/";
    private static int users;
    public final String token;
    public final long member;

    /** Registers a new user, stores its token as login does, and adds the member Ann. */
    public Records() {
        token = TestServer.register(String.format("1370%07d", System.nanoTime() % 1000000 * 10 + users++), "secret1")
                .get("token").getAsString();
        PreferencesUtils.putString("token", token);
        member = call(P + "User/editMember", token, form("member_id", "0", "member_name", "Ann"))
                .getAsJsonObject("data").get("member_id").getAsLong();
    }

    /** Seconds of a local "yyyy-MM-dd HH:mm" time. */
    public static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 1000;
        } catch (Exception e) {
            throw new IllegalArgumentException(time);
        }
    }

    /** One reading a minute from the start time on. */
    public void readings(String start, double... temps) {
        StringBuilder list = new StringBuilder("[");
        for (int i = 0; i < temps.length; i++)
            list.append(i == 0 ? "" : ",").append(String.format("{\"member_id\":%d,\"local_time\":%d,\"temperature\":%s}",
                    member, seconds(start) + 60 * i, temps[i]));
        call(P + "Temperature/reportTemp", token, form("data_list", list + "]"));
    }

    /** Saves a record (path MedicalRecord or NursingRecord) with the given fields. */
    public void record(String path, String time, String... kv) {
        java.util.Map<String, String> f = form(kv);
        f.put("member_id", String.valueOf(member));
        f.put("record_id", "0");
        f.put("temperature", "38.20");
        f.put("local_time", String.valueOf(seconds(time)));
        call(P + path + "/editRecord", token, f);
    }

    /** The member's records (path MedicalRecord or NursingRecord) of one day, oldest first. */
    public com.google.gson.JsonArray list(String path, String day) {
        return call(P + path + "/getRecordList", token, form("member_id", String.valueOf(member), "frequency", "0",
                "start_time", String.valueOf(seconds(day + " 00:00")), "end_time", String.valueOf(seconds(day + " 23:59") + 59)))
                .getAsJsonObject("data").getAsJsonArray("record_list");
    }

    /** The screen as its caller starts it: member id and name, plus the given extras. */
    public <T extends Activity> ActivityController<T> open(Class<T> screen, Intent extras) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("MEMBER_ID", member).putExtra("MEMBER_NAME", "Ann");
        if (extras != null) intent.putExtras(extras);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The next screen this one started (for a result) of the given class; others are skipped. */
    public static org.robolectric.shadows.ShadowActivity.IntentForResult started(Activity a, Class<?> screen) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null && screen.getName().equals(next.intent.getComponent().getClassName()))
                return next;
        return null;
    }

    /**
     * Each test has its own storage folder, but Constants keeps the first test's path and
     * FileProvider the first test's roots, as both would on one device: point both at this test's.
     */
    public static void shareReady() {
        com.bravitia.csb.Constants.SD_FOLDER = android.os.Environment.getExternalStorageDirectory() + "/IfeverCheck/";
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for the given real time (answers that leave no sign on screen). */
    public static void settle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        TestServer.await(() -> System.currentTimeMillis() >= end);
    }

    /** Lets the next frame lay the screen out (lists rebind after a change). */
    public static void frame() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    /** Today as the record screens write it. */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** Sets a time picker's year column (its first) and confirms. */
    public static void pickYear(int year) {
        java.util.List<View> views = new java.util.ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        View submit = null;
        boolean first = true;
        for (View v : views) {
            if (v instanceof android.widget.NumberPicker && first) {
                ((android.widget.NumberPicker) v).setValue(year);
                first = false;
            }
            if (v instanceof TextView && "确认".contentEquals(((TextView) v).getText())) submit = v;
        }
        submit.performClick();
    }

    private static void collect(View v, java.util.List<View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
    }

    /** xUtils drops a click that comes within 300 ms of the one before. */
    public static void click(Activity activity, int id) {
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        activity.findViewById(id).performClick();
    }

    /** The text of the view in the latest dialog, and clicks another of its views. */
    public static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    public static void dialogClick(int id) {
        View v = ShadowDialog.getLatestDialog().findViewById(id);
        v.performClick();
    }
}
