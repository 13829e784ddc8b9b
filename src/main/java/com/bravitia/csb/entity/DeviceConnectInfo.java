/*
 * Defines an xUtils database row holding the connected device of one member: device name, MAC
 * address, member name, battery, deadline and version text, and screen and alarm toggles. The
 * member id is the primary key and is not generated, so the table holds at most one device row per
 * member id and the caller must set the id before saving. Plain getters and setters expose every
 * field except column1 to column6.
 */
package com.bravitia.csb.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 连接设备信息
 */

@Table(name = "DeviceConnectInfo", onCreated = "")
public class DeviceConnectInfo {

    @Column(name = "column1")
    private String column1;

    @Column(name = "column2")
    private String column2;

    @Column(name = "column3")
    private long column3;

    @Column(name = "column4")
    private long column4;

    @Column(name = "column5")
    private boolean column5;


    @Column(name = "column6")
    private int column6;

    /**
     * Key comes from the caller rather than the database; two devices given the same member id
     * share one key.
     */
    @Column(name = "memberId",autoGen = false, property = "NOT NULL",isId = true)
    private long memberId;

    @Column(name = "deviceName")
    private String deviceName;

    @Column(name = "deviceMac")
    private String deviceMac;

    @Column(name = "memberName")
    private String memberName;

    /**
     * Battery, deadline and version are kept as text and are not parsed or checked here.
     */
    @Column(name = "battery")
    private String battery;

    @Column(name = "deadline")
    private String deadline;

    @Column(name = "versionName")
    private String versionName;

    @Column(name = "screenToggle")
    private boolean screenToggle;

    @Column(name = "alarmToggle")
    private boolean alarmToggle;

    /**
     * Lets the ORM create instances when it reads rows; every field keeps its default until
     * filled.
     */
    public DeviceConnectInfo() {
    }

    /**
     * Fills the key and all eight data fields in one call; column1 to column6 stay null, 0 or
     * false.
     */
    public DeviceConnectInfo(long memberId, String deviceName, String deviceMac, String memberName, String battery, String deadline, String versionName, boolean screenToggle, boolean alarmToggle) {
        this.memberId = memberId;
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.memberName = memberName;
        this.battery = battery;
        this.deadline = deadline;
        this.versionName = versionName;
        this.screenToggle = screenToggle;
        this.alarmToggle = alarmToggle;
    }


    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getBattery() {
        return battery;
    }

    public void setBattery(String battery) {
        this.battery = battery;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isScreenToggle() {
        return screenToggle;
    }

    public void setScreenToggle(boolean screenToggle) {
        this.screenToggle = screenToggle;
    }

    public boolean isAlarmToggle() {
        return alarmToggle;
    }

    public void setAlarmToggle(boolean alarmToggle) {
        this.alarmToggle = alarmToggle;
    }

    /**
     * Lists every field except column1 to column6, quoting the text fields.
     */
    @Override
    public String toString() {
        return "DeviceConnectInfo{" +
                "memberId=" + memberId +
                ", deviceName='" + deviceName + '\'' +
                ", deviceMac='" + deviceMac + '\'' +
                ", memberName='" + memberName + '\'' +
                ", battery='" + battery + '\'' +
                ", deadline='" + deadline + '\'' +
                ", versionName='" + versionName + '\'' +
                ", screenToggle=" + screenToggle +
                ", alarmToggle=" + alarmToggle +
                '}';
    }

}
