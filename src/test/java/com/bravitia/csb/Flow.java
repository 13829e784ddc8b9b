package com.bravitia.csb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.activity.login.LoginActivity;
import com.bravitia.csb.bluetooth.BluetoothManagers;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.CurrentTempInfo;
import com.bravitia.csb.entity.DeviceConnectInfo;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.CommonDialogUtils;
import com.bravitia.csb.utils.SoundUtils;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: drives the app as a user does, from the launcher. It opens each screen the app
 * starts, taps and types into views, and sets up accounts on the replacement server. Every test
 * starts from empty local tables and a quiet message bus.
 */
public abstract class Flow {
    public static final String PASSWORD = "abc123";
    private static int phones;
    private static long lastClick;

    @Before
    public void emptyApp() {
        // an earlier test outside Flow may have tapped just before this one started
        lastClick = System.currentTimeMillis();
        // the one-dialog holder may still hold a dialog of an earlier test's screen
        ReflectionHelpers.setField(CommonDialogUtils.getInstance(), "mDialog", null);
        for (Class<?> table : new Class<?>[]{Login.DataBean.UserInfoBean.class, Login.DataBean.UserInfoBean.UserMembersBean.class,
                GetAlarm.DataBean.AlarmListBean.class, DeviceConnectInfo.class, RecentRemind.class, CurrentTempInfo.class, LocalTempInfo.class}) {
            DbManagers.getInstance().deleteTable(table);
        }
    }

    @After
    public void quiet() {
        BluetoothManagers.getInstance().closeBluetooth();
        BroadCast.getInstance().unregisterReceiver();
        SoundUtils.getInstance().releaseSoundSource();
        ReflectionHelpers.setField(CommonDialogUtils.getInstance(), "mDialog", null);
        // so that the next test's first tap is not taken for a double tap
        sleep(lastClick + 310 - System.currentTimeMillis());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no other test uses. */
    public static String phone() {
        return String.format("139%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
    }

    /** Launches the manifest's launcher activity with the launcher intent. */
    public static Activity launch() {
        return build(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    private static Activity build(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            idle(10);
            return activity;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Opens the screens the app starts, in order (as the system would), until one of the given
     * class; waits for it up to 10 s. Intents for other apps are passed over.
     */
    public static <T extends Activity> T open(Class<T> screen) {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            Intent intent = shadowOf(app()).getNextStartedActivity();
            if (intent == null) {
                idle(50);
                sleep(10);
            } else if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app().getPackageName())) {
                Activity activity = build(intent);
                if (screen.isInstance(activity)) {
                    return screen.cast(activity);
                }
            }
        }
        fail(screen.getSimpleName() + " not started");
        return null;
    }

    /** The next intent the app started, whatever it is for, or null. */
    public static Intent started() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Taps a view; xUtils drops a tap that comes within 300 ms of the last. */
    public static void click(View view) {
        sleep(lastClick + 310 - System.currentTimeMillis());
        assertTrue(view.isShown());
        view.performClick();
        lastClick = System.currentTimeMillis();
        idle(10);
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper for this long of its clock. */
    public static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The terms were accepted on an earlier start. */
    public static void termsAccepted() {
        app().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putBoolean("hasAgreedToTerms", true).commit();
    }

    /** One call straight into the server; its data. */
    public static JsonObject server(String path, String token, String... kv) {
        JsonObject answer = TestServer.call("/App/v1_0/" + path, token, TestServer.form(kv));
        if (answer.get("errcode").getAsInt() != 0) {
            throw new IllegalStateException(answer.toString());
        }
        return answer.getAsJsonObject("data");
    }

    /** Registers an account on the server with these members; its token. */
    public static String account(String phone, String... members) {
        String token = TestServer.register(phone, PASSWORD).get("token").getAsString();
        for (String name : members) {
            server("User/editMember", token, "member_id", "0", "member_name", name, "member_sex", "1", "member_birth", "946684800");
        }
        return token;
    }

    /** From the launcher, as a user who accepted the terms before: logs in and lands on Home. */
    public static HomeActivity login(String phone) {
        termsAccepted();
        launch();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.bt_login_login);
        return open(HomeActivity.class);
    }
}
