/*
 * Checks DbManagers' storage rules one table at a time: a later login replaces the user and
 * members, member deletion spares members not yet uploaded, alarms are keyed by id and can move to
 * another member id, temperature rows wait in a queue by their upload flag, and each member keeps
 * at most one connected device. setUp empties all eight tables through the singleton before each
 * test, so every count starts from zero. Login data is parsed from JSON with Gson into the entity
 * classes that are then stored.
 */
package com.bravitia.csb.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravitia.csb.entity.CurrentTempInfo;
import com.bravitia.csb.entity.DeviceConnectInfo;
import com.bravitia.csb.entity.LocalDateInfo;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.http.entity.GetAlarm.DataBean.AlarmListBean;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.Login.DataBean.UserInfoBean;
import com.bravitia.csb.http.entity.Login.DataBean.UserInfoBean.UserMembersBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Local storage that every screen rests on, through DbManagers and the xUtils database that
 * MyApplication sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagersTest {

    /**
     * The same singleton every screen uses; it is re-fetched in setUp before each test.
     */
    private DbManagers db;

    @Before
    public void setUp() {
        db = DbManagers.getInstance();
        for (Class<?> table : Arrays.asList(UserInfoBean.class, UserMembersBean.class, AlarmListBean.class,
                DeviceConnectInfo.class, RecentRemind.class, CurrentTempInfo.class, LocalTempInfo.class, LocalDateInfo.class)) {
            // Emptying every table the tests touch makes each test's counts independent of the
            // others.
            db.deleteTable(table);
        }
    }

    /**
     * Builds a login payload for user 5 with members 41 and 42; only the nick and the first
     * member's name vary, so a second call with the same ids shows whether stored rows are
     * replaced.
     */
    private static Login.DataBean login(String nick, String firstMember) {
        String json = "{\"errcode\":0,\"errmsg\":\"ok\",\"data\":{\"token\":\"t\",\"user_info\":{\"user_id\":5,"
                + "\"user_name\":\"13800000000\",\"user_mobile\":\"13800000000\",\"user_nick_name\":\"" + nick + "\","
                + "\"user_logo\":\"\",\"user_email\":\"\",\"user_members\":["
                + "{\"member_id\":41,\"member_name\":\"" + firstMember + "\",\"member_logo\":\"\",\"member_sex\":1,\"member_birth\":946684800},"
                + "{\"member_id\":42,\"member_name\":\"Bo\",\"member_logo\":\"\",\"member_sex\":2,\"member_birth\":0}]}}}";
        return new Gson().fromJson(json, Login.class).getData();
    }

    /**
     * Stores the user first, then that user's members.
     */
    private static void store(DbManagers db, Login.DataBean data) {
        db.addUserInfo(data.getUser_info());
        db.addMembers(data.getUser_info().getUser_members());
    }

    @Test
    public void loginKeepsUserAndMembersAndALaterLoginReplacesThem() {
        store(db, login("Ann", "Al"));
        // Same user id and member ids, new names: the counts must stay at one user and two
        // members.
        store(db, login("Anna", "Alf"));

        List<UserInfoBean> users = db.queryUserInfo();
        assertEquals(1, users.size());
        assertEquals("Anna", users.get(0).getUser_nick_name());
        assertEquals("13800000000", users.get(0).getUser_mobile());
        // Rows from the server count as uploaded, so the sync does not send them back as new ones.
        assertTrue(users.get(0).isUpload());

        List<UserMembersBean> members = db.queryMembers();
        assertEquals(2, members.size());
        // queryMembers' order is not relied on, so member 41 is picked by id.
        UserMembersBean first = members.get(0).getMember_id() == 41 ? members.get(0) : members.get(1);
        assertEquals("Alf", first.getMember_name());
        assertEquals(946684800L, first.getMember_birth());
        assertTrue(first.isUpload());
    }

    @Test
    public void memberDeletionKeepsMembersNotYetUploaded() {
        store(db, login("Ann", "Al"));
        // A member that is not yet uploaded, beside the two from the server.
        db.addMember(new UserMembersBean(-7L, "Local", "", 1, 0L, false));

        // Three members before, two after: only member 42 is gone.
        db.delMemberInfo(42L);
        assertEquals(2, db.queryMembers().size());

        // Removes every uploaded member; only member -7, still marked not uploaded, remains.
        db.delMemberInfoAll();
        List<UserMembersBean> left = db.queryMembers();
        assertEquals(1, left.size());
        assertEquals(-7L, left.get(0).getMember_id());

        db.delUserInfo();
        assertTrue(db.queryUserInfo().isEmpty());
    }

    /**
     * Every alarm built here has a 1800 interval and is marked not uploaded.
     */
    private static AlarmListBean alarm(int id, long member, String temperature, String tag) {
        AlarmListBean bean = new AlarmListBean();
        bean.setAlarm_id(id);
        bean.setMember_id(member);
        bean.setPhone_id("");
        bean.setTemperature(temperature);
        bean.setAlarm_tag(tag);
        bean.setInterval(1800);
        bean.setUpload(false);
        return bean;
    }

    @Test
    public void aMembersAlarmsComeBackInTemperatureOrder() {
        db.addAlarms(new ArrayList<>(Arrays.asList(alarm(1, 9L, "40", "1"), alarm(2, 9L, "37.4", "1"),
                alarm(3, 9L, "39.5", "0"), alarm(4, 9L, "38.5", "1"), alarm(5, 8L, "36.0", "1"))));

        List<AlarmListBean> alarms = db.queryAlarms(9L);
        // The query's own order is not asserted; sorting by AlarmListBean's natural order gives
        // ascending temperature.
        Collections.sort(alarms);
        List<String> order = new ArrayList<>();
        for (AlarmListBean bean : alarms) {
            order.add(bean.getTemperature());
        }
        assertEquals(Arrays.asList("37.4", "38.5", "39.5", "40"), order);
        assertEquals(1800, alarms.get(0).getInterval());
        // -1 returns the alarms of every member: all five, including member 8's.
        assertEquals(5, db.queryAlarms(-1).size());
        // Member 9 has four alarms, but alarm 3 has tag "0", so three count as open.
        assertEquals(3, db.queryAlarmsOpen(9L).size());
    }

    @Test
    public void alarmsAreReplacedByIdMovedToANewMemberIdAndDeletedOneByOne() {
        db.addAlarm(alarm(7, -3L, "37.4", "1"));
        AlarmListBean downloaded = alarm(7, -3L, "38.0", "1");
        downloaded.setUpload(true);
        // A second add with alarm id 7 replaces the first: two alarms remain, and id 7 now has
        // 38.0 and the upload flag.
        db.addAlarm(downloaded);
        db.addAlarm(alarm(8, -3L, "39.0", "1"));

        List<AlarmListBean> alarms = db.queryAlarms(-3L);
        assertEquals(2, alarms.size());
        Collections.sort(alarms);
        assertEquals("38.0", alarms.get(0).getTemperature());
        assertTrue(alarms.get(0).isUpload());

        // Moves every alarm of member -3 to member 44; none stay behind under the old id.
        db.updateAlarm(-3L, 44L);
        assertTrue(db.queryAlarms(-3L).isEmpty());
        assertEquals(2, db.queryAlarms(44L).size());

        // Sets the ring flag of alarm 8 alone; the call after it clears ringing for all of member
        // 44's alarms.
        db.updateAlarmWhetherRing(8, true);
        assertTrue(ringing(db.queryAlarms(44L), 8));
        db.updateAlarmWhetherRingAll(44L);
        assertFalse(ringing(db.queryAlarms(44L), 8));

        // The two-argument form deletes one alarm by id; the one-argument form deletes all of that
        // member's alarms.
        db.delAlarm(44L, 7);
        assertEquals(1, db.queryAlarms(44L).size());
        db.delAlarm(44L);
        assertTrue(db.queryAlarms(44L).isEmpty());
    }

    private static boolean ringing(List<AlarmListBean> alarms, int id) {
        for (AlarmListBean bean : alarms) {
            if (bean.getAlarm_id() == id) {
                return bean.isAlarmRing();
            }
        }
        // Throws when the id is absent, so a missing alarm fails the test instead of reading as
        // not ringing.
        throw new AssertionError("no alarm " + id);
    }

    /**
     * Timestamps here are in seconds; every row starts as not uploaded.
     */
    private static LocalTempInfo reading(long member, String day, long seconds, double temperature) {
        LocalTempInfo info = new LocalTempInfo();
        info.setMemberId(member);
        info.setCurrentDay(day);
        info.setTimestamp(seconds);
        info.setTemperature(temperature);
        info.setSerialNum("SN1");
        info.setUpload(false);
        return info;
    }

    @Test
    public void aDaysTemperaturesAreKeptPerMemberAndQueuedUntilUploaded() {
        db.addLocalTempInfo(reading(1L, "2024-05-01", 1714550000L, 37.25));
        // Four readings in all: three for member 1 across two days and one for member 2.
        db.addLocalTempInfos(Arrays.asList(reading(1L, "2024-05-01", 1714550060L, 38.5),
                reading(1L, "2024-05-02", 1714636400L, 36.5), reading(2L, "2024-05-01", 1714550000L, 36.9)));

        List<LocalTempInfo> day = db.queryLocalTempInfos("2024-05-01", 1L);
        assertEquals(2, day.size());
        // Comparing the sum checks both values without relying on their order.
        assertEquals(37.25 + 38.5, day.get(0).getTemperature() + day.get(1).getTemperature(), 1e-9);

        // false selects rows still waiting for upload: all four at this point.
        List<LocalTempInfo> pending = db.queryLocalTempInfos(false);
        assertEquals(4, pending.size());
        // Marking one uploaded moves it from the pending query to the uploaded one: three and one.
        db.updateLocalTempInfo(pending.get(0).getId());
        assertEquals(3, db.queryLocalTempInfos(false).size());
        assertEquals(1, db.queryLocalTempInfos(true).size());

        // Deleting another pending row leaves two pending.
        db.delLocalTempInfo(pending.get(1).getId());
        assertEquals(2, db.queryLocalTempInfos(false).size());

        LocalDateInfo date = new LocalDateInfo();
        date.setMemberId(1L);
        date.setCurrentDay("2024-05-01");
        db.addLocalDateInfo(date);
        List<LocalDateInfo> dates = db.queryLocalDateInfos(1L);
        assertEquals(1, dates.size());
        assertEquals("2024-05-01", dates.get(0).getCurrentDay());
        assertTrue(db.queryLocalDateInfos(2L).isEmpty());
    }

    @Test
    public void theCurrentTemperatureIsFoundByMemberAndDate() {
        // These timestamps are in milliseconds; the last argument is the cloud flag the test later
        // picks a row by.
        db.addNormalTempInfo(1L, 1714550000123L, "2024-05-01", 37.5, true);
        db.addNormalTempInfo(1L, 1714550060123L, "2024-05-01", 37.6, false);
        db.addNormalTempInfo(1L, 1714636400000L, "2024-05-02", 36.6, true);

        List<CurrentTempInfo> today = db.queryNormalTempInfoByDate(1L, "2024-05-01");
        assertEquals(2, today.size());
        // Order is not fixed, so the cloud row is picked by its flag; its timestamp keeps the
        // millisecond part.
        CurrentTempInfo cloud = today.get(0).isCloud() ? today.get(0) : today.get(1);
        assertEquals(1714550000123L, cloud.getTimestamp());
        assertTrue(db.queryNormalTempInfoByDate(2L, "2024-05-01").isEmpty());
    }

    @Test
    public void connectedDevicesAreOnePerMemberAndRemovedByMac() {
        // before any device was connected: nothing to switch
        db.updateConnectedDevice(1L, true);
        db.addConnectedDeviceInfo(1L, "Thermo", "AA:01", "Al", "80", "2025-05-01", "SW8.00", true, false);
        db.addConnectedDeviceInfo(2L, "Thermo", "AA:02", "Bo", "", "", "", false, false);
        // A second device for member 1 replaces the first, so two devices remain and member 1's
        // now has the later MAC and battery.
        db.addConnectedDeviceInfo(1L, "Thermo", "AA:03", "Al", "60", "2025-06-01", "SW8.01", true, false);

        assertEquals(2, db.queryAllConnectedDevice().size());
        DeviceConnectInfo first = db.queryConnectedDevice(1L);
        assertEquals("AA:03", first.getDeviceMac());
        assertEquals("60", first.getBattery());
        assertNull(db.queryConnectedDevice(2L).getBattery());

        // Now that member 1 has a device, the same call switches its alarm toggle on.
        db.updateConnectedDevice(1L, true);
        assertTrue(db.queryConnectedDevice(1L).isAlarmToggle());

        // Deleting by MAC removes member 1's device; member 2's remains until
        // delAllConnectedDevice.
        db.delConnectDevice("AA:03");
        assertNull(db.queryConnectedDevice(1L));
        db.delAllConnectedDevice();
        List<DeviceConnectInfo> none = db.queryAllConnectedDevice();
        // An empty table may come back as null or as an empty list; both are accepted.
        assertTrue(none == null || none.isEmpty());
    }

    private static RecentRemind remind(long member, String flag, String time) {
        RecentRemind remind = new RecentRemind();
        remind.setMemberId(member);
        remind.setRemainFlag(flag);
        remind.setRemainTime(time);
        return remind;
    }

    @Test
    public void recentRemindersAreAddedPerMemberAndSwitched() {
        // Three reminders, two of them for member 1.
        db.addRecentRemind(remind(1L, "water", "2024-05-01 08:00"));
        db.addRecentRemind(remind(1L, "drug", "2024-05-01 09:00"));
        db.addRecentRemind(remind(2L, "water", "2024-05-01 10:00"));

        List<RecentRemind> reminds = db.queryRecentRemind(1L);
        assertEquals(2, reminds.size());
        // Reminders are stored with the toggle off.
        assertFalse(reminds.get(0).isRemainToogle());

        // Switches one reminder by its row id; the loop checks that only that row changed.
        db.updateRecentRemind(reminds.get(0).getId(), true);
        for (RecentRemind remind : db.queryRecentRemind(1L)) {
            assertEquals(remind.getId() == reminds.get(0).getId(), remind.isRemainToogle());
        }
    }
}
