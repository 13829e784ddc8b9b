/*
 * Checks LocalUploadAndDownload against TestServer by filling the local database through
 * DbManagers with rows flagged as not uploaded (profile, members, an alarm, readings), calling the
 * sync methods, then waiting with TestServer.await for the upload flags to change or for a fixed
 * second to pass. The results are then read back from the server with call. The @Before method
 * empties four tables so that rows from one test never reach another. login puts the token in
 * PreferencesUtils, and the sync reads it from there, as the expired-token test shows. Failing
 * routes are switched back to working in finally blocks so later tests see a working server.
 */
package com.bravitia.csb.db;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.TestServer;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.utils.PreferencesUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.bravitia.csb.TestServer.call;
import static com.bravitia.csb.TestServer.form;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The background sync (HomeActivity's minute tick) against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalUploadAndDownloadTest {
    /**
     * Prefix of every API route; list and the direct calls below prepend it.
     */
    private static final String P = "/App/v1_0/";
    /**
     * Both come from getInstance, so the tests and the sync code work on the same instances and
     * their stored data outlives a single test.
     */
    private final DbManagers db = DbManagers.getInstance();
    private final LocalUploadAndDownload sync = LocalUploadAndDownload.getInstance();

    @Before
    public void emptyTables() {
        // Only these four tables are cleared; the sync under test reads and writes each of them.
        for (Class<?> table : Arrays.asList(Login.DataBean.UserInfoBean.class, Login.DataBean.UserInfoBean.UserMembersBean.class,
                GetAlarm.DataBean.AlarmListBean.class, LocalTempInfo.class))
            db.deleteTable(table);
    }

    /**
     * Registers a new account and stores its token and mobile where the app reads them; each test
     * uses its own mobile so accounts never collide.
     */
    private String login(String mobile) {
        JsonObject data = TestServer.register(mobile, "secret1");
        PreferencesUtils.putString("token", data.get("token").getAsString());
        PreferencesUtils.putString("user_mobile", mobile);
        return data.get("token").getAsString();
    }

    /**
     * Builds a reading still awaiting upload, so queryLocalTempInfos(false) lists it until the
     * sync flags it; the day and serial are fixed because the tests only check member, value and
     * time.
     */
    private static LocalTempInfo reading(long member, double temperature, long time) {
        LocalTempInfo t = new LocalTempInfo();
        t.setMemberId(member);
        t.setTemperature(temperature);
        t.setTimestamp(time);
        t.setCurrentDay("2024-05-01");
        t.setSerialNum("SN1");
        t.setUpload(false);
        return t;
    }

    /**
     * Posts the key/value pairs as a form and returns the array under data.key; e.g.
     * list("Temperature/getAlarm", token, "alarm_list", "member_id", cat) posts member_id=cat and
     * returns data.alarm_list.
     */
    private static JsonArray list(String path, String token, String key, String... kv) {
        return call(P + path, token, form(kv)).getAsJsonObject("data").getAsJsonArray(key);
    }

    /** Offline changes: the profile (Bob), members Cat (with an avatar) and Dan, and an alarm of the given member. */
    private void offlineChanges(int userId, long alarmMember) throws Exception {
        Login.DataBean.UserInfoBean user = new Login.DataBean.UserInfoBean();
        user.setUser_id(userId);
        user.setUser_nick_name("Bob");
        user.setUser_logo("");
        user.setUser_email("bob@example.com");
        user.setUpload(false);
        db.addUserInfo(user);
        // A three-byte file gives Cat's avatar a real path to upload; the first test expects the
        // server to answer with a files/ URL for it.
        File avatar = new File(MyApplication.getInstance().getCacheDir(), "cat.png");
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The negative ids -1 and -2 are local-only; after the sync each local member is expected
        // to carry the server id of the same name, and an alarm made with member -1 belongs to
        // Cat.
        db.addMember(new Login.DataBean.UserInfoBean.UserMembersBean(-1, "Cat", avatar.getPath(), 1, 100, false));
        db.addMember(new Login.DataBean.UserInfoBean.UserMembersBean(-2, "Dan", "", 2, 200, false));
        GetAlarm.DataBean.AlarmListBean alarm = new GetAlarm.DataBean.AlarmListBean();
        alarm.setAlarm_id(77);
        alarm.setMember_id(alarmMember);
        alarm.setPhone_id("");
        alarm.setTemperature("38.5");
        alarm.setInterval(14400);
        alarm.setAlarm_tag("1");
        alarm.setUpload(false);
        db.addAlarm(alarm);
    }

    @Test
    public void offlineChangesReachTheServerAndAreMarkedUploaded() throws Exception {
        String token = login("13900000001");
        JsonObject info = call(P + "User/syncUserInfo", token, form()).getAsJsonObject("data").getAsJsonObject("user_info");
        // member_id 0 creates Ann directly on the server, so she is never in the local table; her
        // id is the one the readings use.
        String known = call(P + "User/editMember", token, form("member_id", "0", "member_name", "Ann"))
                .getAsJsonObject("data").get("member_id").getAsString();

        // the profile, two members made offline, one with an avatar and one alarm
        offlineChanges(info.get("user_id").getAsInt(), -1);
        // Seconds since the epoch; the readings stamped 60 s and 30 s ago fall before the end_time
        // used in the later query.
        long now = System.currentTimeMillis() / 1000;
        db.addLocalTempInfo(reading(Long.parseLong(known), 37.25, now - 60));
        db.addLocalTempInfo(reading(Long.parseLong(known), 37.5, now - 30));

        sync.synLocalUser();
        sync.synLocalMember();
        // Profile and members are waited on before the alarm sync, because the alarm's member -1
        // must by then have a server id to move to.
        TestServer.await(() -> db.queryUserInfo().get(0).isUpload() && db.queryMembers().stream().allMatch(m -> m.isUpload()));
        sync.synLocalAlarm();
        sync.synLocalTemps();
        // an uploaded alarm is dropped here, then fetched back from the server
        TestServer.await(() -> db.queryAlarms(-1L).size() == 1 && db.queryAlarms(-1L).get(0).isUpload()
                && db.queryLocalTempInfos(false).isEmpty());

        info = call(P + "User/syncUserInfo", token, form()).getAsJsonObject("data").getAsJsonObject("user_info");
        assertEquals("Bob", info.get("user_nick_name").getAsString());
        Map<String, JsonObject> server = new HashMap<>();
        for (JsonElement m : info.getAsJsonArray("user_members"))
            server.put(m.getAsJsonObject().get("member_name").getAsString(), m.getAsJsonObject());
        // Ann plus Cat and Dan make three on the server, while the local table holds only the two
        // made offline.
        assertEquals(3, server.size());
        assertTrue(server.get("Cat").get("member_logo").getAsString().startsWith(TestServer.url() + "files/"));
        List<Login.DataBean.UserInfoBean.UserMembersBean> local = db.queryMembers();
        assertEquals(2, local.size());
        for (Login.DataBean.UserInfoBean.UserMembersBean m : local)
            assertEquals(server.get(m.getMember_name()).get("member_id").getAsLong(), m.getMember_id());
        // the alarm followed its member to the server id, on both sides
        String cat = server.get("Cat").get("member_id").getAsString();
        List<GetAlarm.DataBean.AlarmListBean> alarms = db.queryAlarms(Long.parseLong(cat));
        assertEquals(1, alarms.size());
        assertEquals("38.5", alarms.get(0).getTemperature());
        assertEquals("38.5", list("Temperature/getAlarm", token, "alarm_list", "member_id", cat)
                .get(0).getAsJsonObject().get("temperature").getAsString());
        JsonArray temps = list("Temperature/getMemberTemperList", token, "temper_list", "member_id", known,
                "start_time", "0", "end_time", String.valueOf(now));
        assertEquals(2, temps.size());
        // The earlier reading, 37.25 at now - 60, comes back first.
        assertEquals("37.25", temps.get(0).getAsJsonObject().get("temperature").getAsString());
    }

    @Test
    public void serverErrorsLeaveTheChangesQueued() throws Exception {
        String token = login("13900000003");
        long eve = call(P + "User/editMember", token, form("member_id", "0", "member_name", "Eve"))
                .getAsJsonObject("data").get("member_id").getAsLong();
        // User id 0 and an alarm on Eve's server id; every upload route is refused below, so none
        // of these rows may lose its pending flag.
        offlineChanges(0, eve);
        db.addLocalTempInfo(reading(eve, 37.5, System.currentTimeMillis() / 1000));
        String[] paths = {"User/editUser", "Common/uploadImg", "User/editMember", "Temperature/editAlarm", "Temperature/reportTemp"};
        try {
            for (String path : paths)
                TestServer.setFailure(P + path, 500);
            sync.synLocalUser();
            sync.synLocalMember();
            sync.synLocalAlarm();
            sync.synLocalTemps();
            // await here serves as a bounded one-second pause: nothing is expected to change, so
            // the condition is only the clock.
            long end = System.currentTimeMillis() + 1000;
            TestServer.await(() -> System.currentTimeMillis() > end);
        } finally {
            for (String path : paths)
                TestServer.setFailure(P + path, null);
        }
        assertFalse(db.queryUserInfo().get(0).isUpload());
        assertTrue(db.queryMembers().stream().noneMatch(m -> m.isUpload()));
        assertFalse(db.queryAlarms(-1L).get(0).isUpload());
        assertEquals(1, db.queryLocalTempInfos(false).size());

        // the alarm is accepted, but the list that should replace it does not come back
        TestServer.setFailure(P + "Temperature/getAlarm", 500);
        try {
            sync.synLocalAlarm();
            long end = System.currentTimeMillis() + 1000;
            TestServer.await(() -> System.currentTimeMillis() > end);
        } finally {
            TestServer.setFailure(P + "Temperature/getAlarm", null);
        }
        // Exactly one alarm for Eve: the first round was refused, and the second was accepted
        // although the refresh after it failed.
        assertEquals(1, list("Temperature/getAlarm", token, "alarm_list", "member_id", "" + eve).size());
    }

    @Test
    public void readingsWaitWhileTheTokenIsRefused() {
        String token = login("13900000002");
        String member = call(P + "User/editMember", token, form("member_id", "0", "member_name", "Eve"))
                .getAsJsonObject("data").get("member_id").getAsString();
        db.addLocalTempInfo(reading(Long.parseLong(member), 38.0, System.currentTimeMillis() / 1000));
        // An unknown token makes the upload fail; the reading must stay queued, and the same sync
        // succeeds once the real token is back.
        PreferencesUtils.putString("token", "expired");
        sync.synLocalTemps();
        long end = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertFalse(db.queryLocalTempInfos(false).isEmpty());

        PreferencesUtils.putString("token", token);
        sync.synLocalTemps();
        TestServer.await(() -> db.queryLocalTempInfos(false).isEmpty());
        // Long.MAX_VALUE / 2000 is about 4.6e15 seconds, a far-future end, so the range covers the
        // reading whatever the clock says.
        assertEquals(1, list("Temperature/getMemberTemperList", token, "temper_list", "member_id", member,
                "start_time", "0", "end_time", String.valueOf(Long.MAX_VALUE / 2000)).size());
    }
}
