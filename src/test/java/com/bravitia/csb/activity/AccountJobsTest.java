/*
 * Robolectric tests that walk the app's account jobs end to end against TestServer: the terms
 * dialog on first launch, registration, password login, password reset, profile and avatar
 * editing, error answers, deactivation and logout. Helpers inherited from Flow launch and open
 * activities, type, click, read toasts and call the server. The two static helpers here fetch the
 * latest dialog and tap a row of the home screen's left menu. Each test builds its own starting
 * state with phone(), account(...) and termsAccepted() before launch(). It then checks the outcome
 * on screen and in PreferencesUtils, DbManagers or a direct server answer.
 */
package com.bravitia.csb.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;

import com.bravitia.csb.Flow;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.accountinfo.AccountInfoActivity;
import com.bravitia.csb.activity.countrycode.CountryCodeActivity;
import com.bravitia.csb.activity.forgetPsd.ForgetPasswordActivity;
import com.bravitia.csb.activity.login.LoginActivity;
import com.bravitia.csb.activity.register.RegisterActivity;
import com.bravitia.csb.activity.resetpsd.ResetPasswordActivity;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.PreferencesUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start and the account jobs, from the launcher as a user goes. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends Flow {

    /**
     * Returns whatever dialog Robolectric recorded last, so it only sees the dialog opened by the
     * latest step. A test that needs a clean slate calls ShadowDialog.reset() first, as
     * termsComeFirstAndOnlyOnce does before its second launch.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps a row of the left menu. */
    static void menu(HomeActivity home, int row) {
        // The row's view holder exists only after the list is laid out, so this is called once the
        // home screen is up. In these tests row 0 opens AccountInfoActivity and row 7 logs out.
        RecyclerView list = home.findViewById(R.id.rv_left_menu);
        click(list.findViewHolderForAdapterPosition(row).itemView);
    }

    @Test
    public void termsComeFirstAndOnlyOnce() {
        Activity main = launch();
        AlertDialog terms = dialog();
        assertTrue(terms.isShowing());
        // Back is pressed before any button to show that the terms dialog stays open; only the
        // positive button moves on.
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        click(terms.getButton(DialogInterface.BUTTON_POSITIVE));
        // Accepting finishes the launcher activity itself rather than leaving it under the next
        // screen.
        assertTrue(main.isFinishing());
        // the first screen of the app's own asks for location, which finding a thermometer needs
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(open(LoginActivity.class)).getLastRequestedPermission().requestedPermissions[0]);

        // Cleared so the check below sees only dialogs from the second launch. With the terms
        // already accepted, that launch finishes at once with no dialog and still reaches login.
        ShadowDialog.reset();
        assertTrue(launch().isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        open(LoginActivity.class);
    }

    @Test
    public void registerWithPhoneCodeAndPassword() {
        String phone = phone();
        termsAccepted();
        launch();
        click(open(LoginActivity.class), R.id.bt_login_register);
        RegisterActivity register = open(RegisterActivity.class);
        // back from the country list without a pick keeps the country shown
        String country = text(register, R.id.tv_register_country);
        // The picker's result is handed back with receiveResult, because Robolectric does not pass
        // activity results between activities on its own.
        click(register, R.id.ll_register_country);
        CountryCodeActivity picker = open(CountryCodeActivity.class);
        picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(register).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(country, text(register, R.id.tv_register_country));
        // With the phone field still empty, the code button only shows the empty-number toast.
        click(register, R.id.tv_register_verifycode);
        assertEquals("手机号码不可为空!", toast());
        type(register, R.id.et_register_username, phone);
        click(register, R.id.tv_register_verifycode);
        // The send answer arrives asynchronously, so await polls until the success toast appears
        // instead of asserting at once.
        TestServer.await(() -> "发送成功".equals(toast()));
        // One idle second moves the countdown from 60 to 59, shown with the seconds unit.
        idle(1000);
        assertEquals("59" + register.getString(R.string.second_unit), text(register, R.id.tv_register_verifycode));
        // a tap on the running countdown sends no new code and the count goes on at its pace
        click(register, R.id.tv_register_verifycode);
        sleep(500);
        idle(2000);
        assertEquals("57" + register.getString(R.string.second_unit), text(register, R.id.tv_register_verifycode));
        type(register, R.id.et_register_verifycode, TestServer.code(phone));
        // The agree box is still unchecked, so the first tap on next is refused with the
        // agree-first toast.
        click(register, R.id.bt_register_next);
        assertEquals("请先勾选同意注册协议", toast());
        click(register, R.id.cb_register_agree);
        click(register, R.id.bt_register_next);

        ResetPasswordActivity password = open(ResetPasswordActivity.class);
        // ResetPasswordActivity serves both registration and reset. Its button label tells which
        // mode it is in: the register label here, the modify label in resetAForgottenPassword.
        assertEquals(register.getString(R.string.register_login_btn), text(password, R.id.bt_password_register));
        type(password, R.id.et_password_normal, PASSWORD);
        // The repeat field differs by one character, which gives the mismatch toast.
        type(password, R.id.et_password_repet, PASSWORD + "x");
        click(password, R.id.bt_password_register);
        assertEquals("密码输入不一致!", toast());
        type(password, R.id.et_password_repet, PASSWORD);
        click(password, R.id.bt_password_register);
        // Success lands on HomeActivity, stores the number under user_mobile and writes a user row
        // to the local database.
        open(HomeActivity.class);
        assertEquals("注册成功!", toast());
        assertEquals(phone, PreferencesUtils.getString("user_mobile"));
        assertNotNull(DbManagers.getInstance().queryUserInfo());
    }

    @Test
    public void logInWithThePassword() {
        String phone = phone();
        account(phone, "Ann");
        termsAccepted();
        launch();
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, "wrong1");
        // A wrong password gets the error toast and leaves no token stored.
        click(login, R.id.bt_login_login);
        TestServer.await(() -> "密码错误".equals(toast()));
        assertNull(PreferencesUtils.getString("token"));

        type(login, R.id.et_login_password, PASSWORD);
        click(login, R.id.bt_login_login);
        open(HomeActivity.class);
        assertEquals("登陆成功", toast());
        // Login copies the account's member, created as Ann by account(phone, "Ann"), into the
        // local database.
        assertEquals("Ann", DbManagers.getInstance().queryMembers().get(0).getMember_name());
        assertNotNull(PreferencesUtils.getString("token"));
        // the account id is kept where the fragments read it
        assertTrue(PreferencesUtils.getLong("accountId") > 0);
        // no alarms on the server nor here: the member gets the four defaults
        long id = DbManagers.getInstance().queryMembers().get(0).getMember_id();
        // The four default alarms are written after login returns, so the count is polled rather
        // than read once.
        TestServer.await(() -> DbManagers.getInstance().queryAlarms(id).size() == 4);
    }

    @Test
    public void resetAForgottenPassword() {
        String phone = phone();
        account(phone);
        termsAccepted();
        launch();
        click(open(LoginActivity.class), R.id.tv_login_forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.et_forget_username, phone);
        click(forget, R.id.bt_forget_verifycode);
        TestServer.await(() -> "发送成功".equals(toast()));
        // Next without a code gives the empty-code toast and stays on this screen.
        click(forget, R.id.bt_forget_next);
        assertEquals("验证码不可为空!", toast());
        type(forget, R.id.et_forget_verifycode, TestServer.code(phone));
        click(forget, R.id.bt_forget_next);

        ResetPasswordActivity password = open(ResetPasswordActivity.class);
        assertEquals(forget.getString(R.string.modify_login_btn), text(password, R.id.bt_password_register));
        // Four characters is below the 6 to 18 range named in the toast, so the reset is refused
        // before anything is sent.
        type(password, R.id.et_password_normal, "new1");
        type(password, R.id.et_password_repet, "new1");
        click(password, R.id.bt_password_register);
        assertEquals("密码有效长度为6-18位!", toast());
        type(password, R.id.et_password_normal, "new123");
        type(password, R.id.et_password_repet, "new123");
        click(password, R.id.bt_password_register);
        // The reset screen finishes only after the server accepts, so the test waits on
        // isFinishing.
        TestServer.await(password::isFinishing);
        assertEquals("重置成功!", toast());
        // A direct server login with new123 returning a token shows the password changed on the
        // server, not just on screen.
        assertNotNull(server("User/Login", null, "mobile", phone, "password", "new123").get("token"));
    }

    @Test
    public void viewAndEditTheProfileAndAvatar() throws Exception {
        String phone = phone();
        account(phone);
        HomeActivity home = login(phone);
        menu(home, 0);
        AccountInfoActivity account = open(AccountInfoActivity.class);
        assertEquals(phone, text(account, R.id.tv_account_phone));
        // avatarUrl is a private field read by reflection. Waiting for it to be non-null makes
        // sure the profile answer has arrived before the edits are typed.
        TestServer.await(() -> ReflectionHelpers.getField(account, "avatarUrl") != null);
        type(account, R.id.et_account_nickname, "Mum");
        type(account, R.id.et_account_mail, "mum@example.org");
        click(account, R.id.ll_account_avatar);
        // The avatar row starts an external image selector; the test checks its class name and
        // then plays back its result.
        Intent picker = started();
        assertEquals("com.donkingliang.imageselector.ImageSelectorActivity", picker.getComponent().getClassName());
        // A three-byte temp file is enough to go through the upload path; its content is never
        // checked.
        File image = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.getPath());
        // The selector's picked paths come back under the select_result extra.
        shadowOf(account).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        // A finished upload leaves avatarUrl non-empty. The error test below shows that a failed
        // upload sets it to the empty string instead.
        TestServer.await(() -> !"".equals(ReflectionHelpers.getField(account, "avatarUrl")));
        click(account, R.id.iv_account_confirm);
        TestServer.await(account::isFinishing);
        assertEquals(account.getString(R.string.account_update_success), toast());
        JsonObject user = server("User/syncUserInfo", PreferencesUtils.getString("token")).getAsJsonObject("user_info");
        assertEquals("Mum", user.get("user_nick_name").getAsString());
        assertEquals("mum@example.org", user.get("user_email").getAsString());
        String logo = user.get("user_logo").getAsString();
        // The server keeps uploaded images under files/ of its own URL.
        assertTrue(logo.startsWith(TestServer.url() + "files/"));

        // another avatar, confirmed before its upload is answered, is the one saved
        menu(home, 0);
        AccountInfoActivity again = open(AccountInfoActivity.class);
        TestServer.await(() -> logo.equals(ReflectionHelpers.getField(again, "avatarUrl")));
        click(again, R.id.ll_account_avatar);
        // Confirm is tapped right after the pick, with no wait for the upload. The test still
        // requires the saved logo to be a new upload, different from the first.
        shadowOf(again).receiveResult(started(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        click(again, R.id.iv_account_confirm);
        TestServer.await(again::isFinishing);
        String newer = server("User/syncUserInfo", PreferencesUtils.getString("token")).getAsJsonObject("user_info").get("user_logo").getAsString();
        assertTrue(newer.startsWith(TestServer.url() + "files/") && !newer.equals(logo));

        // a stale session: the edit is kept on the phone for the sync loop, with the same message
        PreferencesUtils.putString("token", "stale");
        menu(home, 0);
        AccountInfoActivity stale = open(AccountInfoActivity.class);
        type(stale, R.id.et_account_nickname, "Mama");
        click(stale, R.id.iv_account_confirm);
        TestServer.await(stale::isFinishing);
        assertEquals(account.getString(R.string.account_update_success), toast());
        // The nickname change is in the local user row, and isUpload() false marks it as not yet
        // sent.
        Login.DataBean.UserInfoBean kept = DbManagers.getInstance().queryUserInfo().get(0);
        assertEquals("Mama", kept.getUser_nick_name());
        assertFalse(kept.isUpload());
        // the menu, rebuilt on each edit, keeps one 1 px divider under each row
        RecyclerView list = home.findViewById(R.id.rv_left_menu);
        // The list is laid out with RecentRemindActivityTest's helper so that its item decorations
        // get measured.
        RecentRemindActivityTest.layout(list);
        assertEquals(1, list.getLayoutManager().getBottomDecorationHeight(list.getChildAt(0)));
    }

    @Test
    public void errorAnswersKeepTheAccountScreensWorking() throws Exception {
        String phone = phone();
        account(phone, "Ann");
        // Alarm fetch, profile sync, image upload and user edit all answer 500 during this test.
        // The finally block clears each one so later tests get normal answers.
        String[] paths = {"/App/v1_0/Temperature/getAlarm", "/App/v1_0/User/syncUserInfo", "/App/v1_0/Common/uploadImg", "/App/v1_0/User/editUser"};
        try {
            for (String path : paths)
                TestServer.setFailure(path, 500);
            HomeActivity home = login(phone);
            // A short real sleep followed by an idle lets the failed calls made after login finish
            // before the menu is opened.
            sleep(500);
            idle(100);
            // the profile shows the copy kept at login; a failed upload and save keep the edit here
            menu(home, 0);
            AccountInfoActivity account = open(AccountInfoActivity.class);
            // phoneNum being set shows the screen was filled from the copy stored at login, even
            // though the sync failed.
            TestServer.await(() -> phone.equals(ReflectionHelpers.getField(account, "phoneNum")));
            click(account, R.id.ll_account_avatar);
            ArrayList<String> image = new ArrayList<>();
            image.add(File.createTempFile("avatar", ".jpg").getPath());
            shadowOf(account).receiveResult(started(), Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", image));
            // The failed upload leaves avatarUrl as the empty string, unlike the non-empty value
            // after a successful upload.
            TestServer.await(() -> "".equals(ReflectionHelpers.getField(account, "avatarUrl")));
            type(account, R.id.et_account_nickname, "Mum");
            click(account, R.id.iv_account_confirm);
            TestServer.await(account::isFinishing);
            // The screen gives the same success toast as a real save, while the edit stays local
            // and unsent.
            assertEquals(account.getString(R.string.account_update_success), toast());
            assertEquals("Mum", DbManagers.getInstance().queryUserInfo().get(0).getUser_nick_name());
            assertFalse(DbManagers.getInstance().queryUserInfo().get(0).isUpload());
        } finally {
            for (String path : paths)
                TestServer.setFailure(path, null);
        }
    }

    @Test
    public void deactivateSendsTheUserToCustomerService() {
        String phone = phone();
        account(phone);
        menu(login(phone), 0);
        AccountInfoActivity account = open(AccountInfoActivity.class);
        click(account, R.id.deactivate_an_account);
        // The negative button of the confirm dialog leaves the account screen open.
        click(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(account.isFinishing());

        click(account, R.id.deactivate_an_account);
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The positive button does not close the screen either; it opens a second dialog whose
        // message mentions customer service (客服).
        assertFalse(account.isFinishing());
        AlertDialog service = dialog();
        assertTrue(shadowOf(service).getMessage().toString().contains("客服"));
        click(service.getButton(DialogInterface.BUTTON_POSITIVE));
        // Only that second dialog's button finishes the screen and returns to login. The next
        // launch then shows the terms dialog again.
        assertTrue(account.isFinishing());
        open(LoginActivity.class);
        ShadowDialog.reset();
        launch();
        assertTrue(dialog().isShowing());
    }

    @Test
    public void logOutFromTheMenu() {
        String phone = phone();
        account(phone, "Ann");
        HomeActivity home = login(phone);
        // Row 7 of the left menu logs out.
        menu(home, 7);
        open(LoginActivity.class);
        idle(100);
        // After the idle, the local members and the token are gone, and a fresh launch goes back
        // to login.
        assertTrue(DbManagers.getInstance().queryMembers().isEmpty());
        assertNull(PreferencesUtils.getString("token"));
        launch();
        open(LoginActivity.class);
    }
}
