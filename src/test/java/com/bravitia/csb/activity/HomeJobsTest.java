/*
 * Runs the Home screen after a login built by the base test class: the member pager and its dots,
 * the side menu, the periodic upload of offline edits, the update check, the keep-alive window on
 * screen off, and the double back press. Accounts, members and releases are set up on the test
 * server first. Home is then reached with login, or with launch plus open, and the assertions read
 * views, preferences, the local database and the server back. The test that changes server answers
 * resets them in finally so later tests see the defaults.
 */
package com.bravitia.csb.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravitia.csb.Flow;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.menubottom.Records;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.customview.SlidingMenu;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.fragment.MemberDeviceFragment;
import com.bravitia.csb.guard.KeepAliveAcitivity;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Home spine, reached from the launcher after logging in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends Flow {

    /** The member page at this position of Home's pager. */
    public static MemberDeviceFragment page(HomeActivity home, int position) {
        // Looks the page up by the tag a fragment pager adapter gives each page it adds,
        // android:switcher:<pager id>:<position>; the result is null for a page the pager has not
        // created.
        return (MemberDeviceFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_right_content + ":" + position);
    }

    @Test
    public void browseTheMembers() {
        String phone = phone();
        account(phone, "Ann", "Bo");
        HomeActivity home = login(phone);
        // Gives the pager time to create its pages before they are read.
        idle(100);
        ViewPager pager = home.findViewById(R.id.vp_right_content);
        // Two members give three pages, one each plus a trailing add-member page, and one dot per
        // page.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, ((LinearLayout) home.findViewById(R.id.ll_member_point)).getChildCount());
        assertEquals("Ann", memberName(home, 0));
        assertEquals(home.getString(R.string.add_member), memberName(home, 2));

        pager.setCurrentItem(1);
        idle(500);
        // Moving to page 1 stores that index under CURRENT_PAGE.
        assertEquals(1, PreferencesUtils.getInt("CURRENT_PAGE", 0));
        assertEquals("Bo", memberName(home, 1));
        // a member saved elsewhere rebuilds the pages and keeps the chosen one
        BroadCast.getInstance().sendEmptyMsg("add_or_update_member_success");
        idle(500);
        // After the rebuild the pager is still on page 1.
        assertEquals(1, pager.getCurrentItem());
    }

    static String memberName(HomeActivity home, int position) {
        // Reads the name label inside the page fragment's view, so the page must already have a
        // view.
        return ((TextView) page(home, position).getView().findViewById(R.id.tv_member_name)).getText().toString();
    }

    @Test
    public void shareTheAppFromTheMenu() {
        String phone = phone();
        account(phone);
        HomeActivity home = login(phone);
        SlidingMenu menu = home.findViewById(R.id.sliding_menu);
        click(home, R.id.iv_toggle);
        idle(1000);
        // Picks row 4 of the side menu through the account tests' helper; here that row shares the
        // app.
        AccountJobsTest.menu(home, 4);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text begins with the share introduction and
        // names the download page.
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(home.getString(R.string.share_introduce)));
        assertTrue(text.contains("download_android.html"));
        idle(1000);
        // A positive scroll is the closed position, so after sharing the menu has gone back to
        // closed.
        assertTrue(menu.getScrollX() > 0);
    }

    @Test
    public void openAndCloseTheSideMenu() {
        String phone = phone();
        account(phone, "Ann");
        HomeActivity home = login(phone);
        SlidingMenu menu = home.findViewById(R.id.sliding_menu);
        int closed = menu.getScrollX();
        // The menu starts closed, which this layout shows as a positive horizontal scroll.
        assertTrue(closed > 0);
        ViewPager pager = home.findViewById(R.id.vp_right_content);
        // touching the pager while the menu is closed leaves it closed
        touch(pager);
        assertEquals(closed, menu.getScrollX());

        click(home, R.id.iv_toggle);
        // The toggle vibrates for 200 ms as the menu opens.
        assertEquals(200, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        idle(1000);
        // Scroll 0 is the open position.
        assertEquals(0, menu.getScrollX());
        touch(pager);
        // With the menu open, a tap on the pager closes it again.
        assertEquals(closed, menu.getScrollX());
    }

    static void touch(ViewPager pager) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap rather than a drag; the idle
        // afterwards lets any menu scroll finish.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1000);
    }

    @Test
    public void syncLoopUploadsOfflineEditsEveryMinute() {
        String phone = phone();
        String token = account(phone);
        login(phone);
        // The stored user is edited and flagged as not uploaded, as an edit made offline would be.
        Login.DataBean.UserInfoBean user = DbManagers.getInstance().queryUserInfo().get(0);
        user.setUser_nick_name("Offline");
        user.setUpload(false);
        DbManagers.getInstance().addUserInfo(user);
        idle(55000);
        // After 55 s of idling the edit has not reached the server yet.
        assertEquals("", nick(token));
        idle(6000);
        // By 61 s the server has the new nick name and the local row is marked uploaded, which
        // pins the loop's period between those two times.
        TestServer.await(() -> "Offline".equals(nick(token)));
        TestServer.await(() -> DbManagers.getInstance().queryUserInfo().get(0).isUpload());
    }

    static String nick(String token) {
        // Fetches the user from the server's sync endpoint with this token and reads its nick
        // name.
        return server("User/syncUserInfo", token).getAsJsonObject("user_info").get("user_nick_name").getAsString();
    }

    @Test
    public void updateCheckOffersANewerRelease() {
        String phone = phone();
        account(phone);
        Records.shareReady();
        // location was granted on an earlier start
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        try {
            // a check the server answers with an error offers nothing
            TestServer.setFailure("/App/v1_0/Common/checkVersion", 500);
            HomeActivity failed = login(phone);
            sleep(500);
            idle(1000);
            // A failed check asks for no permission, so nothing is offered.
            assertNull(shadowOf(failed).getLastRequestedPermission());
            TestServer.setFailure("/App/v1_0/Common/checkVersion", null);

            // A release with the same version name, 1.0, offers nothing either.
            TestServer.setRelease(1, "1.0", "same", 0, new byte[]{1});
            launch();
            HomeActivity same = open(HomeActivity.class);
            sleep(500);
            idle(1000);
            assertNull(shadowOf(same).getLastRequestedPermission());

            TestServer.setRelease(2, "1.1", "faster", 0, new byte[]{1});
            launch();
            HomeActivity home = open(HomeActivity.class);
            // A newer release first asks for a permission with request code 1000 before anything
            // is shown.
            TestServer.await(() -> shadowOf(home).getLastRequestedPermission() != null);
            assertEquals(1000, shadowOf(home).getLastRequestedPermission().requestCode);
            shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The grant is delivered by hand, since no real permission dialog answers it.
            home.onRequestPermissionsResult(1000, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            assertEquals("版本更新", ((TextView) update.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            // The message is the version name, a line break, then the release notes.
            assertEquals("1.1\nfaster", ((TextView) update.findViewById(android.R.id.message)).getText().toString());
            // the apk goes to the installer
            click(((AlertDialog) update).getButton(DialogInterface.BUTTON_POSITIVE));
            // A one-element array lets the lambda keep the intent it found; each evaluation takes
            // the next started intent, so any others are passed over until a VIEW intent appears.
            Intent[] install = new Intent[1];
            TestServer.await(() -> (install[0] = started()) != null && Intent.ACTION_VIEW.equals(install[0].getAction()));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
        } finally {
            TestServer.setFailure("/App/v1_0/Common/checkVersion", null);
            // Clears the failure and resets the release so later tests see neither.
            TestServer.setRelease(0, "", "", 0, new byte[0]);
        }
    }

    @Test
    public void keepAliveWindowWhileTheScreenIsOff() {
        String phone = phone();
        account(phone);
        HomeActivity home = login(phone);
        // Home keeps the screen on while it is shown.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Clears earlier started activities so started() sees only what the broadcasts below
        // cause.
        shadowOf(app()).clearNextStartedActivities();
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle(10);
        // Unlocking starts nothing.
        assertNull(started());
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        KeepAliveAcitivity alive = open(KeepAliveAcitivity.class);
        // Screen off opens the keep-alive screen with a window one pixel wide.
        assertEquals(1, alive.getWindow().getAttributes().width);
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(10);
        // Screen on finishes it.
        assertTrue(alive.isFinishing());
    }

    @Test
    public void backTwiceExits() {
        String phone = phone();
        account(phone);
        HomeActivity home = login(phone);
        // A connected device record is stored so the exit can be seen to clear it.
        DbManagers.getInstance().addConnectedDeviceInfo(1L, "SN1", "C0:FF:EE:00:00:09", "Ann", "", "", "", false, false);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(home.getString(R.string.quit_program), toast());
        // Waiting 2.2 s lets the first press expire, so the next press only warns again, and the
        // third press, right after it, exits.
        sleep(2200);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
        // Exiting removes the stored connected device.
        assertNull(DbManagers.getInstance().queryConnectedDevice(1L));
    }
}
