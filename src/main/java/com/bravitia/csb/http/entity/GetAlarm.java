/*
 * Reply listing a member's alarms; each AlarmListBean is also a row of the xUtils table
 * AlarmListBean, so the same objects are parsed and stored. Alarms sort by temperature and are
 * serializable for passing between components.
 */
package com.bravitia.csb.http.entity;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 获取成员的测量提醒（温度报警）
 */
public class GetAlarm {

    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The getter returns this list itself, not a copy; AlarmListBean is Serializable, so
         * entries can travel in an Intent or Bundle.
         */
        private List<AlarmListBean> alarm_list;

        public List<AlarmListBean> getAlarm_list() {
            return alarm_list;
        }

        /**
         * 温度报警，主键是alarm_id（服务器的id，或未上传时的本地随机id）
         */
        @Table(name = "AlarmListBean", onCreated = "")
        public static class AlarmListBean implements Serializable, Comparable<AlarmListBean> {

            /**
             * Not generated (autoGen false), so every alarm needs its id set before it is saved;
             * two alarms with the same id map to one row.
             */
            @Column(name = "alarm_id", isId = true, autoGen = false, property = "NOT NULL")
            private int alarm_id;

            /**
             * A long, matching UserMembersBean.member_id.
             */
            @Column(name = "member_id")
            private long member_id;

            @Column(name = "phone_id")
            private String phone_id;

            /**
             * 报警温度，摄氏度，例如 "37.4"
             */
            @Column(name = "temperature")
            private String temperature;

            /**
             * "1" 开启 "0" 关闭
             */
            @Column(name = "alarm_tag")
            private String alarm_tag;

            /**
             * 提醒间隔，单位秒
             */
            @Column(name = "interval")
            private int interval;

            /**
             * Not initialised, so it starts false, unlike the upload flags in Login, which start
             * true.
             */
            @Column(name = "upload")
            private boolean upload;

            @Column(name = "alarmRing")
            private boolean alarmRing;

            public int getAlarm_id() {
                return alarm_id;
            }

            public void setAlarm_id(int alarm_id) {
                this.alarm_id = alarm_id;
            }

            public long getMember_id() {
                return member_id;
            }

            public void setMember_id(long member_id) {
                this.member_id = member_id;
            }

            public String getPhone_id() {
                return phone_id;
            }

            public void setPhone_id(String phone_id) {
                this.phone_id = phone_id;
            }

            public String getTemperature() {
                return temperature;
            }

            /**
             * Must stay a parseable number such as "37.4", since compareTo parses it.
             */
            public void setTemperature(String temperature) {
                this.temperature = temperature;
            }

            public String getAlarm_tag() {
                return alarm_tag;
            }

            /**
             * Takes "1" or "0" as strings, not booleans.
             */
            public void setAlarm_tag(String alarm_tag) {
                this.alarm_tag = alarm_tag;
            }

            public int getInterval() {
                return interval;
            }

            /**
             * Seconds, e.g. 600 for a ten-minute reminder.
             */
            public void setInterval(int interval) {
                this.interval = interval;
            }

            public boolean isUpload() {
                return upload;
            }

            public void setUpload(boolean upload) {
                this.upload = upload;
            }

            public boolean isAlarmRing() {
                return alarmRing;
            }

            public void setAlarmRing(boolean alarmRing) {
                this.alarmRing = alarmRing;
            }

            /**
             * Orders alarms by temperature, lowest first.
             */
            @Override
            public int compareTo(AlarmListBean o) {
                // Parses both temperatures on each call: "37.4" against "38" gives a negative
                // result, so 37.4 sorts first; a null temperature throws NullPointerException and
                // a non-number NumberFormatException.
                return Double.compare(Double.parseDouble(temperature), Double.parseDouble(o.getTemperature()));
            }
        }
    }
}
