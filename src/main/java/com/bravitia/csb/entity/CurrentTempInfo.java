/*
 * One stored temperature reading for a member, as a row of the xUtils table CurrentTempInfo, with
 * its time, date, value and source.
 */
package com.bravitia.csb.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 成员当前的温度：设备测得的或云端取得的最近读数
 */
@Table(name = "CurrentTempInfo", onCreated = "")
public class CurrentTempInfo {

    /**
     * Generated by the database on insert, so the constructors leave it 0.
     */
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;

    @Column(name = "memberId")
    private long memberId;

    /**
     * 读数时间，单位毫秒
     */
    @Column(name = "timestamp")
    private long timestamp;

    /**
     * 读数日期，与 DateTimeUtils.getCurrentDate() 同格式
     */
    @Column(name = "currentDate")
    private String currentDate;

    @Column(name = "temperature")
    private double temperature;

    /**
     * true 为云端读数，false 为本机设备的读数
     */
    @Column(name = "isCloud")
    private boolean cloud;

    /**
     * No-argument constructor for the database library to build the rows it reads.
     */
    public CurrentTempInfo() {
    }

    /**
     * Sets everything but id, which the database assigns.
     */
    public CurrentTempInfo(long memberId, long timestamp, String date, double temp, boolean isCloud) {
        this.memberId = memberId;
        this.timestamp = timestamp;
        this.currentDate = date;
        this.temperature = temp;
        this.cloud = isCloud;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isCloud() {
        return cloud;
    }
}
