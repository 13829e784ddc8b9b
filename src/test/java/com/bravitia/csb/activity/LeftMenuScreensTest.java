/*
 * Checks the screens reached from the left menu, each built straight from Robolectric rather than
 * through the app's start: the about page and the web viewer it opens, the viewer offline, the
 * keep-alive guide per phone maker, customer service, feedback and change password. Server-backed
 * tests register an account on the test server and store its token or phone in preferences. They
 * then type into fields, click, and read toasts, started intents, the WebView shadow or the
 * server. Server failures and the patched maker name are undone in finally blocks so the next test
 * starts from defaults.
 */
package com.bravitia.csb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.changepass.ChangePasswordActivity;
import com.bravitia.csb.activity.menuleft.AboutActivity;
import com.bravitia.csb.activity.menuleft.CustomerServiceActivity;
import com.bravitia.csb.activity.menuleft.FeedbackActivity;
import com.bravitia.csb.activity.menuleft.GuardProcessActivity;
import com.bravitia.csb.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Feedback, about, the web page viewer, the keep-alive guide, customer service, change password. */
@RunWith(RobolectricTestRunner.class)
public class LeftMenuScreensTest {

    /**
     * Every click in this class goes through here; an interrupt is ignored, so an interrupted wait
     * can end early.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // xUtils drops a click that follows the previous one within 300 ms
        try {
            Thread.sleep(310);
        } catch (InterruptedException ignored) {
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPagesInTheViewer() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version label is the version_code string followed by 1.0.
        assertEquals(about.getString(R.string.version_code) + "1.0",
                ((android.widget.TextView) about.findViewById(R.id.tv_about_version)).getText().toString());
        click(about, R.id.tv_about_update);
        // Tapping update shows the update_version toast.
        assertEquals(about.getString(R.string.update_version), ShadowToast.getTextOfLatestToast());

        // The three arrays run in parallel: row i must start the viewer with url i and title i.
        int[] rows = {R.id.tv_about_notify, R.id.tv_about_introduce, R.id.tv_about_policy, R.id.tv_about_clause};
        String[] urls = {Constants.NOTIFICATION_ADDRESS, Constants.FUNCTION_ADDRESS, Constants.POLICY_ADDRESS, Constants.CLAUSE_ADDRESS};
        int[] titles = {R.string.about_note, R.string.about_function, R.string.register_clause_4, R.string.register_clause_2};
        // After the loop, page holds the intent of the last row, the clause page, which the viewer
        // below is built from.
        Intent page = null;
        for (int i = 0; i < rows.length; i++) {
            click(about, rows[i]);
            // getNextStartedActivity takes each intent off the queue, so every loop turn sees the
            // intent its own click started.
            page = shadowOf(about).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("WEB_ADDRESS"));
            assertEquals(about.getString(titles[i]), page.getStringExtra("WEB_NAME"));
        }

        // The viewer shows the title, loads the page and keeps followed links inside.
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(about.getString(R.string.register_clause_2),
                ((android.widget.TextView) viewer.findViewById(R.id.tv_web_title)).getText().toString());
        WebView wv = viewer.findViewById(R.id.wv_common);
        assertEquals(Constants.CLAUSE_ADDRESS, shadowOf(wv).getLastLoadedUrl());
        // JavaScript is turned on in the viewer's settings.
        assertTrue(wv.getSettings().getJavaScriptEnabled());
        // The client claims the link and loads it in the same WebView, so the last loaded URL
        // becomes the followed one.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, Constants.POLICY_ADDRESS));
        assertEquals(Constants.POLICY_ADDRESS, shadowOf(wv).getLastLoadedUrl());
    }

    @Test
    public void viewerOfflineWarnsAndLoadsNothing() {
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // With no active network the viewer must warn and not load.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent page = new Intent(app, WebViewActivity.class).putExtra("WEB_ADDRESS", Constants.NOTIFICATION_ADDRESS)
                .putExtra("WEB_NAME", app.getString(R.string.about_note));
        WebViewActivity viewer = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals("网络异常，请检查网络后重试；", ShadowToast.getTextOfLatestToast());
        // No URL is ever loaded.
        assertNull(shadowOf((WebView) viewer.findViewById(R.id.wv_common)).getLastLoadedUrl());
    }

    @Test
    public void guardGuideLoadsTheMakersPage() {
        String[][] makers = {{"Xiaomi", Constants.GUARD_XIAOMI}, {"HUAWEI", Constants.GUARD_HUAWEI},
                {"OPPO", Constants.GUARD_OPPO}, {"Google", Constants.GUARD_COMMON}};
        // The real maker name is kept to restore it afterwards; ReflectionHelpers can set this
        // static final field.
        String given = Build.MANUFACTURER;
        try {
            for (String[] m : makers) {
                ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", m[0]);
                GuardProcessActivity guard = Robolectric.buildActivity(GuardProcessActivity.class).setup().get();
                // Each listed maker gets its own guide page, and a maker without one, here Google,
                // gets the common page.
                assertEquals(m[1], shadowOf((WebView) guard.findViewById(R.id.wv_guard)).getLastLoadedUrl());
            }
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", given);
        }
    }

    @Test
    public void customerServiceOpensAQqChatOnlyWhenQqIsInstalled() {
        CustomerServiceActivity service = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        // Clears earlier started intents so the null check below only sees this click.
        shadowOf(service).clearNextStartedActivities();
        click(service, R.id.ll_service_first);
        assertEquals(service.getString(R.string.qq_available), ShadowToast.getTextOfLatestToast());
        // Without the chat app installed, the row warns and starts nothing.
        assertNull(shadowOf(service).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Adding the chat app's package to the package manager shadow makes it count as installed.
        shadowOf(service.getPackageManager()).installPackage(qq);
        for (int row : new int[]{R.id.ll_service_first, R.id.ll_service_second, R.id.ll_service_third}) {
            click(service, row);
            Intent chat = shadowOf(service).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, chat.getAction());
            // All three rows open the same chat address.
            assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=100000001", chat.getDataString());
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void feedbackNeedsNetworkContactAndContentThenIsSent() {
        // Registers an account on the test server and stores its token where the screen reads it.
        PreferencesUtils.putString("token", TestServer.register("13900000301", "secret1").get("token").getAsString());
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline check.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(feedback, R.id.tv_feedback_commit);
        // The checks run in order: network first, then the contact, then the content, and each
        // failure shows its own toast.
        assertEquals(feedback.getString(R.string.feedback_fail_net), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        type(feedback, R.id.et_feedback_email, "not-an-email");
        click(feedback, R.id.tv_feedback_commit);
        assertEquals(feedback.getString(R.string.phone_or_email_wrong), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedback_email, "ann@example.com");
        click(feedback, R.id.tv_feedback_commit);
        // A valid contact with empty content fails with feedback_msg.
        assertEquals(feedback.getString(R.string.feedback_msg), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_feedback_content, "温度曲线很清楚");
        // an error answer leaves the screen open with the text, to send again
        TestServer.setFailure("/App/v1_0/Common/feedback", 500);
        try {
            click(feedback, R.id.tv_feedback_commit);
            // Running the main looper lets the error answer be handled before checking that the
            // screen stays open.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(feedback.isFinishing());
        } finally {
            TestServer.setFailure("/App/v1_0/Common/feedback", null);
        }
        click(feedback, R.id.tv_feedback_commit);
        // A successful send closes the screen.
        TestServer.await(() -> feedback.isFinishing());
        assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksLengthsThenChangesItOnTheServer() {
        String phone = "13900000302";
        TestServer.register(phone, "secret1");
        // The screen takes the account's phone from preferences.
        PreferencesUtils.putString("user_mobile", phone);
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change, R.id.et_change_password_current, "12345");
        type(change, R.id.et_change_password_normal, "newpass1");
        type(change, R.id.et_change_password_repet, "newpass1");
        click(change, R.id.bt_change_password_confirm);
        // A five-character current password is refused.
        assertEquals(change.getString(R.string.current_password_wrong), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_change_password_current, "secret1");
        type(change, R.id.et_change_password_repet, "newpass2");
        click(change, R.id.bt_change_password_confirm);
        // A repeat that differs from the new password is refused.
        assertEquals(change.getString(R.string.change_password_new_wrong), ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_change_password_repet, "newpass1");
        click(change, R.id.bt_change_password_confirm);
        TestServer.await(() -> change.isFinishing());
        assertEquals(change.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        // An errcode of 0 from logging in with the new password shows the change reached the
        // server.
        assertEquals(0, TestServer.call("/App/v1_0/User/Login", null, TestServer.form("mobile", phone, "password", "newpass1"))
                .get("errcode").getAsInt());
    }
}
