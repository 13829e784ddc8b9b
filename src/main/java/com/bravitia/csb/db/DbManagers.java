/*
 * Wraps one xUtils DbManager in a lazily created singleton and offers save, query, update and
 * delete helpers for user info, members, alarms, connected devices, temperature readings,
 * measurement dates and reminders. The private constructor opens the database through initDB, and
 * every helper after that works through the shared db field. Writes go through saveOrUpdate, which
 * updates a row whose key already exists and inserts otherwise. Reads use a selector filtered by a
 * WhereBuilder, and a builder with no conditions matches every row of the table. Each helper
 * catches DbException and only prints its stack trace, so callers never receive one and instead
 * see an empty or null result or an unchanged table.
 */
package com.bravitia.csb.db;

import android.text.TextUtils;

import com.bravitia.csb.entity.CurrentTempInfo;
import com.bravitia.csb.entity.DeviceConnectInfo;
import com.bravitia.csb.entity.LocalDateInfo;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.entity.RecentRemind;
import com.bravitia.csb.http.entity.GetAlarm;
import com.bravitia.csb.http.entity.Login;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

public class DbManagers {
    /**
     * Shared handle set once by initDB while the singleton is being built; every helper reads it,
     * and it stays null if opening the database threw.
     */
    private DbManager db;

    /**
     * Holder class: the JVM initializes it, and so builds the single DbManagers, only on the first
     * getInstance call, and class initialization runs at most once even when several threads call
     * at the same time.
     */
    public static class SafeMode {
        private static final DbManagers dbManager = new DbManagers();
    }

    /**
     * Private so the holder is the only creator; because initDB runs here, the handle is already
     * opened before getInstance first returns.
     */
    private DbManagers() {
        initDB();
    }

    public static DbManagers getInstance() {
        return SafeMode.dbManager;
    }

    /**
     * 初始化数据库
     */
    private DbManager initDB() {
        // Check, lock, then check again: only one thread runs the configuration block, and a
        // thread that waited on the lock finds the handle already set and skips it.
        if (db == null) {
            synchronized (DbManagers.class) {
                if (db == null) {
                    // Database file IFeverCheck.db at schema version 2 with transactions allowed;
                    // the table-created and upgrade listeners have empty bodies, so creating
                    // tables or moving to a new version runs no extra code here.
                    DbManager.DaoConfig config = new DbManager.DaoConfig()
                            .setDbName("IFeverCheck.db")
                            .setDbVersion(2)
                            .setAllowTransaction(true)
                            .setTableCreateListener(new DbManager.TableCreateListener() {
                                @Override
                                public void onTableCreated(DbManager db, TableEntity<?> table) {
                                }
                            })
                            .setDbOpenListener(new DbManager.DbOpenListener() {
                                @Override
                                public void onDbOpened(DbManager db) {
                                    // Write-ahead logging is enabled each time the database opens,
                                    // which lets reads go on while a write is in progress.
                                    db.getDatabase().enableWriteAheadLogging();
                                }
                            })
                            .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                                @Override
                                public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                                }
                            });
                    try {
                        // If this throws, the trace is printed and db remains null.
                        db = x.getDb(config);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return db;
    }

    /**
     * 根据实体类型删除表中所有数据
     */
    public void deleteTable(Class<?> entityType) {
        try {
            db.delete(entityType);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    private void dropDB() {
        try {
            // Drops the whole database, not just one table's rows as deleteTable does; errors are
            // only printed.
            db.dropDb();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加用户信息
    public void addUserInfo(Login.DataBean.UserInfoBean userInfoBean) {
        // The single bean is wrapped in a list so the list form of saveOrUpdate can be used; a
        // bean whose key is already stored replaces that row instead of adding a duplicate.
        List<Login.DataBean.UserInfoBean> userInfos = new ArrayList<>();
        userInfos.add(userInfoBean);
        try {
            db.saveOrUpdate(userInfos);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 删除用户信息
    public void delUserInfo() {
        // No conditions are added, so every stored user row is loaded and then deleted one at a
        // time; a null result from findAll means there is nothing to delete.
        WhereBuilder whereBuild = WhereBuilder.b();
        List<Login.DataBean.UserInfoBean> userInfos;
        try {
            userInfos = db.selector(Login.DataBean.UserInfoBean.class).where(whereBuild).findAll();
            if (userInfos != null) {
                for (Login.DataBean.UserInfoBean bean : userInfos) {
                    db.delete(bean);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 查询所有用户信息
    public List<Login.DataBean.UserInfoBean> queryUserInfo() {
        WhereBuilder whereBuild = WhereBuilder.b();
        // Rows are copied into this fresh list, so callers get an empty list rather than null when
        // the table is empty or the query fails.
        List<Login.DataBean.UserInfoBean> userInfos = new ArrayList<>();
        try {
            List<Login.DataBean.UserInfoBean> all = db.selector(Login.DataBean.UserInfoBean.class).where(whereBuild).findAll();
            if (all != null) {
                userInfos.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userInfos;
    }

    // 添加成员数据
    public void addMember(Login.DataBean.UserInfoBean.UserMembersBean member) {
        List<Login.DataBean.UserInfoBean.UserMembersBean> userMembersBeans = new ArrayList<>();
        userMembersBeans.add(member);
        try {
            db.saveOrUpdate(userMembersBeans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加成员数据
    public void addMembers(List<Login.DataBean.UserInfoBean.UserMembersBean> members) {
        // The members are copied into a new list before saving; a null argument makes addAll throw
        // a NullPointerException, which happens outside the try block and is not caught here.
        List<Login.DataBean.UserInfoBean.UserMembersBean> memberDatas = new ArrayList<>();
        memberDatas.addAll(members);
        try {
            db.saveOrUpdate(memberDatas);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 查询所有成员数据
    public List<Login.DataBean.UserInfoBean.UserMembersBean> queryMembers() {
        WhereBuilder whereBuild = WhereBuilder.b();
        // Same copy pattern as queryUserInfo: the result is an empty list, never null, when
        // nothing is stored or the query fails.
        List<Login.DataBean.UserInfoBean.UserMembersBean> userMembersBeans = new ArrayList<>();
        try {
            List<Login.DataBean.UserInfoBean.UserMembersBean> all = db.selector(Login.DataBean.UserInfoBean.UserMembersBean.class).where(whereBuild).findAll();
            if (all != null) {
                userMembersBeans.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return userMembersBeans;
    }

    // 根据成员id删除成员数据
    public void delMemberInfo(long id) {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<Login.DataBean.UserInfoBean.UserMembersBean> userMembersBeans;
        // Member rows are filtered on the column member_id; every matching row is deleted one at a
        // time, and an empty or null result returns early without writing anything.
        whereBuild.and("member_id", "==", id);
        try {
            userMembersBeans = db.selector(Login.DataBean.UserInfoBean.UserMembersBean.class).where(whereBuild).findAll();
            if (userMembersBeans == null || userMembersBeans.isEmpty())
                return;
            for (Login.DataBean.UserInfoBean.UserMembersBean bean : userMembersBeans) {
                db.delete(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 删除已上传的成员数据
    public void delMemberInfoAll() {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<Login.DataBean.UserInfoBean.UserMembersBean> userMembersBeans;
        try {
            userMembersBeans = db.selector(Login.DataBean.UserInfoBean.UserMembersBean.class).where(whereBuild).findAll();
            if (userMembersBeans == null || userMembersBeans.isEmpty())
                return;
            for (Login.DataBean.UserInfoBean.UserMembersBean bean : userMembersBeans) {
                // Only members whose upload flag is true are removed; members still marked as not
                // uploaded stay in the table.
                if (bean.isUpload()) {
                    db.delete(bean);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加闹钟数据
    public void addAlarm(GetAlarm.DataBean.AlarmListBean alarmBean) {
        List<GetAlarm.DataBean.AlarmListBean> alarmBeans = new ArrayList<>();
        alarmBeans.add(alarmBean);
        try {
            db.saveOrUpdate(alarmBeans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加闹钟数据
    public void addAlarms(List<GetAlarm.DataBean.AlarmListBean> alarmBeans) {
        try {
            // Unlike addMembers, the caller's list is passed straight to saveOrUpdate without
            // being copied first.
            db.saveOrUpdate(alarmBeans);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 将闹钟数据的成员id由旧id改为新id
    public void updateAlarm(long oldId, long newId) {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<GetAlarm.DataBean.AlarmListBean> alarmBeans;
        // Example: updateAlarm(5, 12) loads every alarm whose member_id is 5, sets each one to 12
        // and saves it, so afterwards queryAlarms(12) returns those alarms and queryAlarms(5)
        // returns none.
        whereBuild.and("member_id", "==", oldId);
        try {
            alarmBeans = db.selector(GetAlarm.DataBean.AlarmListBean.class).where(whereBuild).findAll();
            if (alarmBeans == null || alarmBeans.isEmpty())
                return;
            for (GetAlarm.DataBean.AlarmListBean bean : alarmBeans) {
                bean.setMember_id(newId);
                db.saveOrUpdate(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据成员id删除闹钟数据
    public void delAlarm(long id) {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<GetAlarm.DataBean.AlarmListBean> alarmBeans;
        // Removes all of one member's alarms; the two-argument overload below narrows the match to
        // a single alarm_id.
        whereBuild.and("member_id", "==", id);
        try {
            alarmBeans = db.selector(GetAlarm.DataBean.AlarmListBean.class).where(whereBuild).findAll();
            if (alarmBeans == null || alarmBeans.isEmpty())
                return;
            for (GetAlarm.DataBean.AlarmListBean bean : alarmBeans) {
                db.delete(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据成员id闹钟id删除闹钟数据
    public void delAlarm(long memberId, int alarmId) {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<GetAlarm.DataBean.AlarmListBean> alarmBeans;
        whereBuild.and("member_id", "==", memberId);
        // The two conditions are joined with AND, so only the alarm with this alarm_id under this
        // member is deleted, and the same alarm_id under a different member is kept.
        whereBuild.and("alarm_id", "==", alarmId);
        try {
            alarmBeans = db.selector(GetAlarm.DataBean.AlarmListBean.class).where(whereBuild).findAll();
            if (alarmBeans == null || alarmBeans.isEmpty())
                return;
            for (GetAlarm.DataBean.AlarmListBean bean : alarmBeans) {
                db.delete(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据成员id查询闹钟数据，id为-1时查询全部
    public List<GetAlarm.DataBean.AlarmListBean> queryAlarms(long id) {
        WhereBuilder whereBuild = WhereBuilder.b();
        // -1 means no filter: queryAlarms(-1) leaves the builder empty and returns every alarm,
        // while queryAlarms(3) adds member_id == 3 and returns only that member's alarms.
        if (id != -1) {
            whereBuild.and("member_id", "==", id);
        }
        List<GetAlarm.DataBean.AlarmListBean> alarms = new ArrayList<>();
        try {
            List<GetAlarm.DataBean.AlarmListBean> all = db.selector(GetAlarm.DataBean.AlarmListBean.class).where(whereBuild).findAll();
            if (all != null) {
                alarms.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarms;
    }

    // 根据成员id查询开启的闹钟数据
    public List<GetAlarm.DataBean.AlarmListBean> queryAlarmsOpen(long id) {
        WhereBuilder whereBuild = WhereBuilder.b();
        whereBuild.and("member_id", "==", id);
        // alarm_tag is compared with the string "1", and this condition is ANDed with the member
        // filter.
        whereBuild.and("alarm_tag", "==", "1");
        // Unlike queryAlarms, the list from findAll is returned as it is, and the result stays
        // null if the query throws, so callers must be ready for null.
        List<GetAlarm.DataBean.AlarmListBean> alarms = null;
        try {
            alarms = db.selector(GetAlarm.DataBean.AlarmListBean.class).where(whereBuild).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return alarms;
    }

    // 根据成员id将对应闹钟响铃关闭
    public void updateAlarmWhetherRingAll(long id) {
        WhereBuilder whereBuild = WhereBuilder.b();
        // Every alarm of the member has its ring flag cleared and is saved row by row; if no rows
        // match, nothing is written.
        whereBuild.and("member_id", "==", id);
        try {
            List<GetAlarm.DataBean.AlarmListBean> alarmBeans = db.selector(GetAlarm.DataBean.AlarmListBean.class).where(whereBuild).findAll();
            if (alarmBeans != null && alarmBeans.size() > 0) {
                for (GetAlarm.DataBean.AlarmListBean bean : alarmBeans) {
                    bean.setAlarmRing(false);
                    db.saveOrUpdate(bean);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据闹钟id将闹钟响铃设置
    public void updateAlarmWhetherRing(int alarmId, boolean isRing) {
        WhereBuilder whereBuild = WhereBuilder.b();
        // The match is on alarm_id only, so if several members have an alarm with the same
        // alarm_id, all of those alarms get the new ring flag.
        whereBuild.and("alarm_id", "==", alarmId);
        try {
            List<GetAlarm.DataBean.AlarmListBean> alarmBeans = db.selector(GetAlarm.DataBean.AlarmListBean.class).where(whereBuild).findAll();
            if (alarmBeans != null && alarmBeans.size() > 0) {
                for (GetAlarm.DataBean.AlarmListBean bean : alarmBeans) {
                    bean.setAlarmRing(isRing);
                    db.saveOrUpdate(bean);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加已连接设备的信息
    public void addConnectedDeviceInfo(long memberId, String deviceName, String deviceMac, String memberName,
                                       String battery, String deadLine, String version, boolean isLight, boolean isAlarm) {
        List<DeviceConnectInfo> deviceConnectInfos = new ArrayList<>();
        // Builds a new entity from the arguments; blank or null battery, deadline or version
        // strings are skipped, so those fields keep whatever value a newly constructed
        // DeviceConnectInfo holds instead of being set to an empty string.
        DeviceConnectInfo connectInfo = new DeviceConnectInfo();
        connectInfo.setMemberId(memberId);
        connectInfo.setDeviceName(deviceName);
        connectInfo.setDeviceMac(deviceMac);
        connectInfo.setMemberName(memberName);
        if (!TextUtils.isEmpty(battery)) {
            connectInfo.setBattery(battery);
        }
        if (!TextUtils.isEmpty(deadLine)) {
            connectInfo.setDeadline(deadLine);
        }
        if (!TextUtils.isEmpty(version)) {
            connectInfo.setVersionName(version);
        }
        connectInfo.setScreenToggle(isLight);
        connectInfo.setAlarmToggle(isAlarm);
        deviceConnectInfos.add(connectInfo);
        try {
            db.saveOrUpdate(deviceConnectInfos);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 删除已链接的设备
    public void delConnectDevice(String deviceMac) {
        WhereBuilder whereBuild = WhereBuilder.b();
        // The device table is filtered on the column deviceMac, and all rows with that address are
        // removed; the other device methods filter on memberId.
        whereBuild.and("deviceMac", "==", deviceMac);
        try {
            List<DeviceConnectInfo> infoList = db.selector(DeviceConnectInfo.class).where(whereBuild).findAll();
            if (infoList != null && infoList.size() > 0) {
                for (DeviceConnectInfo info : infoList) {
                    db.delete(info);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }


    // 删除所有已链接的设备
    public void delAllConnectedDevice() {
        WhereBuilder whereBuild = WhereBuilder.b();
        try {
            // The builder has no conditions, so every stored device row is loaded and deleted one
            // at a time.
            List<DeviceConnectInfo> infoList = db.selector(DeviceConnectInfo.class).where(whereBuild).findAll();
            if (infoList != null && infoList.size() > 0) {
                for (DeviceConnectInfo info : infoList) {
                    db.delete(info);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据成员id查询连接的设备数据
    public DeviceConnectInfo queryConnectedDevice(long memberId) {
        WhereBuilder whereBuild = WhereBuilder.b();
        whereBuild.and("memberId", "==", memberId);
        DeviceConnectInfo info = null;
        try {
            // If a member has several device rows, only the first one the query returns is used;
            // null is returned when there is none or the query fails.
            List<DeviceConnectInfo> infoList = db.selector(DeviceConnectInfo.class).where(whereBuild).findAll();
            if (infoList != null && !infoList.isEmpty()) {
                info = infoList.get(0);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    // 查询所有连接的设备数据
    public List<DeviceConnectInfo> queryAllConnectedDevice() {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<DeviceConnectInfo> infoList = null;
        try {
            // Returns findAll's result unchanged, which stays null if the query throws.
            infoList = db.selector(DeviceConnectInfo.class).where(whereBuild).findAll();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return infoList;
    }

    // 更新连接设备的闹钟开关
    public void updateConnectedDevice(long memberId, boolean isOpen) {
        WhereBuilder whereBuild = WhereBuilder.b();
        whereBuild.and("memberId", "==", memberId);
        try {
            List<DeviceConnectInfo> all = db.selector(DeviceConnectInfo.class).where(whereBuild).findAll();
            if (all != null && !all.isEmpty()) {
                // Only the first matching row gets the new alarm toggle, but the whole list is
                // passed to saveOrUpdate, so any further rows for this member are written back
                // unchanged.
                DeviceConnectInfo info = all.get(0);
                info.setAlarmToggle(isOpen);
                db.saveOrUpdate(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加正常体温数据
    public void addNormalTempInfo(long memberId, long timestamp, String date, double temp, boolean isCloud) {
        List<CurrentTempInfo> tempInfoList = new ArrayList<>();
        // A new CurrentTempInfo is built from the arguments and wrapped in a one-element list for
        // the list form of saveOrUpdate.
        tempInfoList.add(new CurrentTempInfo(memberId, timestamp, date, temp, isCloud));
        try {
            db.saveOrUpdate(tempInfoList);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据成员id与日期查询正常体温数据
    public List<CurrentTempInfo> queryNormalTempInfoByDate(long memberId, String date) {
        WhereBuilder whereBuild = WhereBuilder.b();
        whereBuild.and("memberId", "==", memberId);
        // The date is matched as a string for exact equality, so a row is found only if it was
        // stored with exactly the same text as the date passed in.
        whereBuild.and("currentDate", "==", date);
        List<CurrentTempInfo> currentTempInfos = new ArrayList<>();
        try {
            List<CurrentTempInfo> all = db.selector(CurrentTempInfo.class).where(whereBuild).findAll();
            if (all != null) {
                currentTempInfos.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return currentTempInfos;
    }

    // 添加本地测量的数据
    public void addLocalTempInfo(LocalTempInfo currentTempInfo) {
        List<LocalTempInfo> currentTempInfos = new ArrayList<>();
        currentTempInfos.add(currentTempInfo);
        try {
            db.saveOrUpdate(currentTempInfos);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 添加本地测量的数据
    public void addLocalTempInfos(List<LocalTempInfo> currentTempInfos) {
        // A null list is ignored; an empty list is still passed on to saveOrUpdate.
        if (currentTempInfos == null)
            return;
        try {
            db.saveOrUpdate(currentTempInfos);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据是否上传查询本地测量的数据
    public List<LocalTempInfo> queryLocalTempInfos(boolean isUpdate) {
        WhereBuilder whereBuild = WhereBuilder.b();
        // Filters on the column isUpload: passing false returns the readings whose flag is false,
        // and updateLocalTempInfo sets that flag through setUpload(true).
        whereBuild.and("isUpload", "==", isUpdate);
        List<LocalTempInfo> currentTempInfos = new ArrayList<>();
        try {
            List<LocalTempInfo> all = db.selector(LocalTempInfo.class).where(whereBuild).findAll();
            if (all != null) {
                currentTempInfos.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return currentTempInfos;
    }

    // 根据成员id与日期查询本地测量的数据
    public List<LocalTempInfo> queryLocalTempInfos(String currentDay, long memberId) {
        WhereBuilder whereBuild = WhereBuilder.b();

        // Both conditions must hold: the currentDay text has to match exactly and the row has to
        // belong to the given member.
        whereBuild.and("currentDay", "==", currentDay);
        whereBuild.and("memberId", "==", memberId);
        List<LocalTempInfo> currentTempInfos = new ArrayList<>();
        try {
            List<LocalTempInfo> all = db.selector(LocalTempInfo.class).where(whereBuild).findAll();
            if (all != null) {
                currentTempInfos.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return currentTempInfos;
    }

    // 根据id删除本地测量的数据
    public void delLocalTempInfo(int id) {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<LocalTempInfo> currentTempInfos;
        // Matches on the row id; an id with no stored row returns early and deletes nothing.
        whereBuild.and("id", "==", id);
        try {
            currentTempInfos = db.selector(LocalTempInfo.class).where(whereBuild).findAll();
            if (currentTempInfos == null || currentTempInfos.isEmpty())
                return;
            for (LocalTempInfo bean : currentTempInfos) {
                db.delete(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 根据id更新上传状态
    public void updateLocalTempInfo(int id) {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<LocalTempInfo> currentTempInfos;
        whereBuild.and("id", "==", id);
        try {
            currentTempInfos = db.selector(LocalTempInfo.class).where(whereBuild).findAll();
            if (currentTempInfos == null || currentTempInfos.isEmpty())
                return;
            for (LocalTempInfo bean : currentTempInfos) {
                // Each matching row is marked as uploaded and saved on its own, so once saved it
                // no longer shows up in queryLocalTempInfos(false).
                bean.setUpload(true);
                db.saveOrUpdate(bean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 保存本地当前测量日期
    public void addLocalDateInfo(LocalDateInfo localDateInfo) {
        try {
            // Saves the single entity directly without wrapping it in a list; a row with the same
            // key is updated instead of inserted again.
            db.saveOrUpdate(localDateInfo);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 查询本地当前测量日期
    public List<LocalDateInfo> queryLocalDateInfos(long memberId) {
        WhereBuilder whereBuild = WhereBuilder.b();
        // Date records are filtered by member and returned in a new list, which is empty rather
        // than null when nothing matches or the query fails.
        whereBuild.and("memberId", "==", memberId);
        List<LocalDateInfo> currentDateInfos = new ArrayList<>();
        try {
            List<LocalDateInfo> all = db.selector(LocalDateInfo.class).where(whereBuild).findAll();
            if (all != null) {
                currentDateInfos.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return currentDateInfos;
    }

    // 保存选择测量温度的提醒时间和是否选择提醒
    public void addRecentRemind(RecentRemind remind) {
        try {
            // Saves the reminder directly; an existing row with the same key is overwritten with
            // the new time and toggle.
            db.saveOrUpdate(remind);

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 更新选择测量温度的提醒时间和是否选择提醒
    public void updateRecentRemind(int id, boolean isRemind) {
        WhereBuilder whereBuild = WhereBuilder.b();
        List<RecentRemind> all;
        // Every row with this id gets the new reminder toggle and is saved; a null result skips
        // the loop, and an id with no row writes nothing.
        whereBuild.and("id", "==", id);
        try {
            all = db.selector(RecentRemind.class).where(whereBuild).findAll();
            if (all != null) {
                for (RecentRemind remind : all) {
                    remind.setRemainToogle(isRemind);
                    db.saveOrUpdate(remind);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 查询选择测量温度的提醒时间和是否选择提醒
    public List<RecentRemind> queryRecentRemind(long memberId) {
        WhereBuilder whereBuild = WhereBuilder.b();
        // Reminders are fetched per member and copied into a new list, so callers get an empty
        // list rather than null when nothing matches or the query fails.
        whereBuild.and("memberId", "==", memberId);
        List<RecentRemind> reminds = new ArrayList<>();
        try {
            List<RecentRemind> all = db.selector(RecentRemind.class).where(whereBuild).findAll();
            if (all != null) {
                reminds.addAll(all);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return reminds;
    }
}
