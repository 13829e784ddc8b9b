/*
 * Defines an xUtils database row for one alarm of a member: alarm temperature, hour and minute,
 * ring name and volume, vibrate, switch and ring flags, and a reset flag that starts false. Rows
 * sort by alarm temperature through compareTo, and the class can go through Java serialization.
 * StrToInt turns a decimal string into an int by dropping its dot.
 */
package com.bravitia.csb.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 警报信息
 */

@Table(name = "AlarmInfo", onCreated = "")
public class AlarmInfo implements Serializable,Comparable<AlarmInfo> {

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
     * Primary key generated by the database on insert; a new object holds 0 until saved, and
     * neither constructor sets it.
     */
    @Column(name = "alarmId", property = "NOT NULL", isId = true, autoGen = true)
    private int alarmId;

    @Column(name = "memberId")
    private long memberId;
    @Column(name = "alarmTemp")
    private double alarmTemp;
    @Column(name = "alarmHour")
    private int alarmHour;
    @Column(name = "alarmMinute")
    private int alarmMinute;
    @Column(name = "ringName")
    private String ringName;
    @Column(name = "ringVolume")
    private int ringVolume;
    @Column(name = "vibrateToggle")
    private boolean vibrateToggle;
    @Column(name = "switchToggle")
    private boolean switchToggle;
    @Column(name = "isAlarmRing")
    private boolean isAlarmRing;

    /**
     * Starts false in every new instance, whichever constructor builds it, since it is not a
     * constructor parameter.
     */
    @Column(name = "isAlarmReset")
    private boolean isAlarmReset = false;

    /**
     * Lets the ORM create instances when it reads rows; every field keeps its default until
     * filled.
     */
    public AlarmInfo() {
    }

    /**
     * Parameter order differs from field order: isAlarmRing comes before vibrateToggle and
     * switchToggle, so three booleans in a row are easy to swap at a call site.
     */
    public AlarmInfo(long memberId, double alarmTemp, int alarmHour, int alarmMinute, String ringName, int ringVolume, boolean isAlarmRing, boolean vibrateToggle, boolean switchToggle) {
        this.memberId = memberId;
        this.alarmTemp = alarmTemp;
        this.alarmHour = alarmHour;
        this.alarmMinute = alarmMinute;
        this.ringName = ringName;
        this.ringVolume = ringVolume;
        this.isAlarmRing = isAlarmRing;
        this.vibrateToggle = vibrateToggle;
        this.switchToggle = switchToggle;
    }

    public int getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(int alarmId) {
        this.alarmId = alarmId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public double getAlarmTemp() {
        return alarmTemp;
    }

    public void setAlarmTemp(double alarmTemp) {
        this.alarmTemp = alarmTemp;
    }

    public int getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour) {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute() {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute) {
        this.alarmMinute = alarmMinute;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public int getRingVolume() {
        return ringVolume;
    }

    public void setRingVolume(int ringVolume) {
        this.ringVolume = ringVolume;
    }

    public boolean isVibrateToggle() {
        return vibrateToggle;
    }

    public void setVibrateToggle(boolean vibrateToggle) {
        this.vibrateToggle = vibrateToggle;
    }

    public boolean isSwitchToggle() {
        return switchToggle;
    }

    public void setSwitchToggle(boolean switchToggle) {
        this.switchToggle = switchToggle;
    }

    public boolean isAlarmRing() {
        return isAlarmRing;
    }

    public void setAlarmRing(boolean alarmRing) {
        isAlarmRing = alarmRing;
    }

    public boolean isAlarmReset() {
        return isAlarmReset;
    }

    public void setAlarmReset(boolean alarmReset) {
        isAlarmReset = alarmReset;
    }

    @Override
    public String toString() {
        return "AlarmInfo{" +
                "alarmId=" + alarmId +
                ", memberId=" + memberId +
                ", alarmTemp='" + alarmTemp + '\'' +
                ", alarmHour='" + alarmHour + '\'' +
                ", alarmMinute='" + alarmMinute + '\'' +
                ", ringName='" + ringName + '\'' +
                ", ringVolume=" + ringVolume +
                ", isAlarmRing=" + isAlarmRing +
                ", vibrateToggle=" + vibrateToggle +
                ", switchToggle=" + switchToggle +
                ", isAlarmReset=" + isAlarmReset +
                '}';
    }

    /**
     * Orders alarms by temperature, smallest first. Example: 37.25 sorts before 38.0.
     */
    @Override
    public int compareTo(AlarmInfo o) {
        // Double.compare gives 0 for equal temperatures, so a stable sort such as Collections.sort
        // keeps two 37.5 alarms in their original order; NaN sorts after every number.
        return Double.compare(getAlarmTemp(), o.getAlarmTemp());
    }

    // 去掉小数点后转成整数，例如 "36.5" -> 365
    private int StrToInt(String str){
        // The result's scale follows the digits after the dot: "36.50" gives 3650 and "5.0" gives
        // 50; a sign stays, so "-1.5" gives -15.
        int dot = str.indexOf(".");
        // Without a dot indexOf returns -1 and substring(0, -1) throws
        // StringIndexOutOfBoundsException; a bare "." leaves an empty string, which parseInt
        // rejects with NumberFormatException.
        return Integer.parseInt(str.substring(0, dot) + str.substring(dot + 1));
    }
}
