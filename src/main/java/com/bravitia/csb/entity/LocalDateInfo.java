package com.bravitia.csb.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 成员有测量数据的日期，供离线时列出历史日期
 */
@Table(name = "LocalDateInfo", onCreated = "")
public class LocalDateInfo {

    /**
     * Generated on insert, so the same day can be stored more than once; readers drop repeats.
     */
    @Column(name = "id", isId = true, autoGen = true, property = "NOT NULL")
    private int id;

    @Column(name = "memberId")
    private long memberId;

    /**
     * yyyy-MM-dd
     */
    @Column(name = "currentDay")
    private String currentDay;

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getCurrentDay() {
        return currentDay;
    }

    public void setCurrentDay(String currentDay) {
        this.currentDay = currentDay;
    }
}
