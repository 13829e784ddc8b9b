/*
 * Exercises the member screens against the test server: adding a member with an avatar and its
 * default alarms, renaming, deleting with and without a network, keeping edits when the server
 * answers with errors, and the member list with its latest temperatures. Before each test the
 * member and alarm tables are emptied and a fresh account is registered, with its token stored
 * where the screens read it. Helpers create members on the server and in the local database as
 * login would, build the intent a member screen expects, and read a member back from the server's
 * sync answer. Each test can then compare the phone's copy with the server's.
 */
package com.bravitia.csb.activity;

import static com.bravitia.csb.TestServer.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bravitia.csb.Messages;
import com.bravitia.csb.R;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.menuleft.MemberListActivity;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.http.entity.GetAlarm.DataBean.AlarmListBean;
import com.bravitia.csb.http.entity.Login.DataBean.UserInfoBean.UserMembersBean;
import com.bravitia.csb.utils.PreferencesUtils;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Add a member (with its default alarms), edit, delete, the member list. */
@RunWith(RobolectricTestRunner.class)
public class MemberScreensTest {
    /**
     * Counter appended to a fixed prefix to give each registration its own phone number; the
     * postfix increment uses the value, then bumps it.
     */
    private static int phones = 0;
    /**
     * Token of the account registered for the current test, used for every server call here.
     */
    private String token;

    @Before
    public void setUp() {
        // Emptying both tables keeps members and alarms of earlier tests out of the lists and
        // index-based lookups below.
        DbManagers.getInstance().deleteTable(UserMembersBean.class);
        DbManagers.getInstance().deleteTable(AlarmListBean.class);
        token = TestServer.register("1390000010" + phones++, "secret1").get("token").getAsString();
        PreferencesUtils.putString("token", token);
    }

    static void click(View v) {
        v.performClick();
        try {
            Thread.sleep(310); // xUtils drops a click within 300 ms of the previous one
        } catch (InterruptedException ignored) {
        }
    }

    /**
     * Walks depth first, the root before its children in child order, appending every view that is
     * an instance of type to out, which is also returned.
     */
    static <T extends View> List<T> find(View root, Class<T> type, List<T> out) {
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) find(((ViewGroup) root).getChildAt(i), type, out);
        return out;
    }

    static View dialogView(int id) {
        // Searches the most recently shown dialog, so it must be called after the click that opens
        // it.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A member made on the server and stored as login stores it. */
    private UserMembersBean member(String name) {
        // member_id 0 asks the server to create a member; the id in its answer keys the local row.
        String id = TestServer.call("/App/v1_0/User/editMember", token, form("member_id", "0", "member_name", name,
                "member_logo", "", "member_sex", "2", "member_birth", "946684800")).getAsJsonObject("data").get("member_id").getAsString();
        UserMembersBean m = new UserMembersBean();
        m.setMember_id(Long.parseLong(id));
        m.setMember_name(name);
        m.setMember_logo("");
        m.setMember_sex(2);
        m.setMember_birth(946684800L);
        // Marked uploaded, so the phone treats it as in step with the server.
        m.setUpload(true);
        // Stored locally too, as login stores members.
        DbManagers.getInstance().addMember(m);
        return m;
    }

    private JsonObject onServer(long id) {
        // Scans the member list of the server's sync answer for this id.
        for (com.google.gson.JsonElement m : TestServer.call("/App/v1_0/User/syncUserInfo", token, form())
                .getAsJsonObject("data").getAsJsonObject("user_info").getAsJsonArray("user_members"))
            if (m.getAsJsonObject().get("member_id").getAsLong() == id) return m.getAsJsonObject();
        // null when the server no longer has the member.
        return null;
    }

    private static Intent page(UserMembersBean member) {
        Bundle b = new Bundle();
        // A null member makes the screen an add screen; otherwise it edits that member.
        b.putSerializable("MEMBER_INFO", member);
        return new Intent().putExtras(b);
    }

    @Test
    public void addMemberWithAvatarSavesItOnTheServerWithFourDefaultAlarms() throws Exception {
        // Ann exists first so a later save under that name is refused as a duplicate.
        member("Ann");
        Messages messages = Messages.listen();
        Activity a = Robolectric.buildActivity(MemberInfoActivity.class, page(null)).setup().get();
        assertEquals(a.getString(R.string.member_add_title), text(a, R.id.tv_member_title));
        click(a.findViewById(R.id.iv_member_confirm));
        // Saving with an empty name is refused.
        assertEquals(a.getString(R.string.member_name_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) a.findViewById(R.id.et_member_name)).setText("Ann");
        click(a.findViewById(R.id.ll_member_sex));
        click(dialogView(R.id.bt_dialog_confirm));
        // Confirming the sex dialog without a change leaves male chosen.
        assertEquals(a.getString(R.string.male), text(a, R.id.tv_member_sex));
        click(a.findViewById(R.id.ll_member_birth));
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first number picker in the date dialog is set to 2015, which the check below expects
        // as the year.
        find(picker.getWindow().getDecorView(), NumberPicker.class, new ArrayList<NumberPicker>()).get(0).setValue(2015);
        for (TextView t : find(picker.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()))
            if (t.getText().toString().equals("确认")) t.performClick();
        assertTrue(text(a, R.id.tv_member_birth).startsWith("2015-"));
        click(a.findViewById(R.id.iv_member_confirm));
        // The name Ann is taken, so the toast joins name_is, the name and member_is_exist.
        assertEquals(a.getString(R.string.name_is) + "Ann" + a.getString(R.string.member_is_exist), ShadowToast.getTextOfLatestToast());

        File img = File.createTempFile("avatar", ".png");
        Files.write(img.toPath(), new byte[]{1, 2, 3});
        click(a.findViewById(R.id.ll_member_avatar));
        // The avatar row starts a picker for a result; the reply hands back the temp file's path
        // under select_result.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(img.getPath()))));
        // The upload is done once the screen's private avatarUrl field starts with the test server
        // address.
        TestServer.await(() -> String.valueOf((Object) ReflectionHelpers.getField(a, "avatarUrl")).startsWith(TestServer.url()));

        ((EditText) a.findViewById(R.id.et_member_name)).setText("Bo");
        click(a.findViewById(R.id.iv_member_confirm));
        TestServer.await(() -> messages.got.contains("add_or_update_member_success") && a.isFinishing());
        // Index 1, because Ann was stored first and is at 0.
        UserMembersBean bo = DbManagers.getInstance().queryMembers().get(1);
        assertEquals("Bo", bo.getMember_name());
        assertTrue(bo.isUpload());
        JsonObject saved = onServer(bo.getMember_id());
        assertEquals("Bo", saved.get("member_name").getAsString());
        // The male choice is saved as sex 1 on the server.
        assertEquals(1, saved.get("member_sex").getAsInt());
        assertTrue(saved.get("member_logo").getAsString().startsWith(TestServer.url()));
        // The new member gets the four default alarms, on and waiting for upload.
        List<AlarmListBean> alarms = DbManagers.getInstance().queryAlarms(bo.getMember_id());
        // Sorting uses the alarms' own ordering so they line up with the expected arrays.
        Collections.sort(alarms);
        assertEquals(4, alarms.size());
        String[] temps = {"37.4", "38.5", "39.5", "40.0"};
        int[] intervals = {28800, 14400, 1800, 1800};
        // Each alarm pairs temperature i with interval i, carries tag 1 and is not yet uploaded.
        for (int i = 0; i < 4; i++) {
            assertEquals(temps[i], alarms.get(i).getTemperature());
            assertEquals(intervals[i], alarms.get(i).getInterval());
            assertEquals("1", alarms.get(i).getAlarm_tag());
            assertFalse(alarms.get(i).isUpload());
        }
    }

    @Test
    public void editMemberRenamesItOnTheServer() throws Exception {
        UserMembersBean ann = member("Ann");
        Activity a = Robolectric.buildActivity(MemberInfoActivity.class, page(ann)).setup().get();
        assertEquals(a.getString(R.string.member_set_title), text(a, R.id.tv_member_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_del_member).getVisibility());
        // A member stored with sex 2 shows as female.
        assertEquals(a.getString(R.string.female), text(a, R.id.tv_member_sex));
        ((EditText) a.findViewById(R.id.et_member_name)).setText("Anna");
        // a new avatar confirmed before its upload is answered is the one saved
        File img = File.createTempFile("avatar", ".png");
        click(a.findViewById(R.id.ll_member_avatar));
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(img.getPath()))));
        // Confirm follows the pick at once, before the upload is answered.
        click(a.findViewById(R.id.iv_member_confirm));
        TestServer.await(() -> a.isFinishing());
        assertEquals("Anna", onServer(ann.getMember_id()).get("member_name").getAsString());
        assertTrue(onServer(ann.getMember_id()).get("member_logo").getAsString().startsWith(TestServer.url()));
        assertEquals("Anna", DbManagers.getInstance().queryMembers().get(0).getMember_name());
        // Editing adds no alarms, unlike adding.
        assertTrue(DbManagers.getInstance().queryAlarms(ann.getMember_id()).isEmpty());
    }

    @Test
    public void deleteMemberNeedsTheNetworkThenRemovesItEverywhere() {
        UserMembersBean ann = member("Ann");
        Messages messages = Messages.listen();
        Activity a = Robolectric.buildActivity(MemberInfoActivity.class, page(ann)).setup().get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline, the confirmed delete shows a warning and keeps the member.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(a.findViewById(R.id.tv_del_member));
        click(dialogView(R.id.tv_dialog_abandon_ble_confirm));
        assertEquals("暂无网络连接，请检查后重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DbManagers.getInstance().queryMembers().size());

        shadowOf(cm).setActiveNetworkInfo(online);
        click(a.findViewById(R.id.tv_del_member));
        click(dialogView(R.id.tv_dialog_abandon_ble_confirm));
        // Back online, the delete broadcasts del_member_success, and the member is gone from the
        // phone and the server.
        TestServer.await(() -> messages.got.contains("del_member_success"));
        assertTrue(DbManagers.getInstance().queryMembers().isEmpty());
        assertNull(onServer(ann.getMember_id()));
        assertTrue(a.isFinishing());
    }

    @Test
    public void errorAnswersKeepTheMemberOnThePhone() throws Exception {
        UserMembersBean ann = member("Ann");
        String[] paths = {"/App/v1_0/User/delMember", "/App/v1_0/Common/uploadImg", "/App/v1_0/User/editMember"};
        try {
            // All three endpoints answer with status 500 until the finally block clears them.
            for (String path : paths)
                TestServer.setFailure(path, 500);
            Activity a = Robolectric.buildActivity(MemberInfoActivity.class, page(ann)).setup().get();
            click(a.findViewById(R.id.tv_del_member));
            click(dialogView(R.id.tv_dialog_abandon_ble_confirm));
            // Waiting, then running the main looper, gives the failed delete time to be answered
            // before the checks.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertFalse(a.isFinishing());
            assertEquals(1, DbManagers.getInstance().queryMembers().size());
            // a failed upload and save keep the edit here, to be uploaded later
            click(a.findViewById(R.id.ll_member_avatar));
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Collections.singletonList(File.createTempFile("avatar", ".png").getPath()))));
            // The failed upload shows as avatarUrl equal to the empty string.
            TestServer.await(() -> "".equals(ReflectionHelpers.getField(a, "avatarUrl")));
            ((EditText) a.findViewById(R.id.et_member_name)).setText("Anna");
            click(a.findViewById(R.id.iv_member_confirm));
            // A failed save still closes the screen.
            TestServer.await(() -> a.isFinishing());
            UserMembersBean kept = DbManagers.getInstance().queryMembers().get(0);
            assertEquals("Anna", kept.getMember_name());
            // The rename is kept locally, flagged for a later upload.
            assertFalse(kept.isUpload());
        } finally {
            for (String path : paths)
                TestServer.setFailure(path, null);
        }
    }

    @Test
    public void memberListShowsLatestTemperaturesAndRefreshes() throws Exception {
        Activity empty = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        RecyclerView rv = empty.findViewById(R.id.recyclerview);
        RecentRemindActivityTest.layout(rv);
        assertEquals(1, rv.getChildCount()); // the empty row; a tap on it reloads
        UserMembersBean ann = member("Ann");
        // Tapping the empty row reloads, and the list now finds Ann.
        click(rv.getChildAt(0));
        RecentRemindActivityTest.layout(rv);
        assertEquals("Ann", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_member_list_name)).getText().toString());

        UserMembersBean bo = member("Bo");
        member("Cy");
        // Seconds since the epoch, the unit local_time is sent in.
        long now = System.currentTimeMillis() / 1000;
        // Ann gets 38.2 and Bo 30.1; Cy gets no reading.
        TestServer.call("/App/v1_0/Temperature/reportTemp", token, form("data_list",
                "[{\"member_id\":" + ann.getMember_id() + ",\"temperature\":38.2,\"local_time\":" + now + "},"
                        + "{\"member_id\":" + bo.getMember_id() + ",\"temperature\":30.1,\"local_time\":" + now + "}]"));
        Activity a = Robolectric.buildActivity(MemberListActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerview);
        java.lang.reflect.Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener"); // as a pull does
        // The private listener field is made accessible and called, starting the reload without a
        // gesture.
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(a.findViewById(R.id.smartrefresh))).onRefresh();
        // Rows are laid out again on each check until three show and the second has a formatted
        // temperature.
        TestServer.await(() -> {
            RecentRemindActivityTest.layout(list);
            return list.getChildCount() == 3 && ((TextView) list.getChildAt(1).findViewById(R.id.tv_member_list_temp)).getText().toString().endsWith("℃");
        });
        TextView[] temps = new TextView[3];
        for (int i = 0; i < 3; i++) temps[i] = list.getChildAt(i).findViewById(R.id.tv_member_list_temp);
        // Temperatures show with two decimals; 38.2 is drawn in red_normal and 30.1 in black.
        assertEquals("38.20℃", temps[0].getText().toString());
        assertEquals(a.getResources().getColor(R.color.red_normal), temps[0].getCurrentTextColor());
        assertEquals("30.10℃", temps[1].getText().toString());
        assertEquals(a.getResources().getColor(R.color.black), temps[1].getCurrentTextColor());
        // A member with no reading shows this fixed text instead of a temperature.
        assertEquals("设备暂无链接", temps[2].getText().toString());
        // one 10 s round of requests goes on however often the list is refreshed
        int rounds = 0;
        // Walks the main queue's pending messages through the private mMessages head and its next
        // links, counting those aimed at the screen's handler.
        for (Message m = ReflectionHelpers.getField(a.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
            if (m.getTarget() == ((MemberListActivity) a).mHandler) rounds++;
        // Exactly one such message is pending.
        assertEquals(1, rounds);
    }
}
