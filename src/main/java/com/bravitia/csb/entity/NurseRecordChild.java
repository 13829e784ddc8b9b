/*
 * Maps one child entry of a nursing record to the NurseRecordChild table through xUtils
 * annotations. Each entry names a member and a parent record. It carries an object value tagged by
 * fieldFlag, a timestamp, and alarm settings: an on/off switch, a drug text and a time text. The
 * primary key id is separate from recordId, so one record can own many entries.
 */
package com.bravitia.csb.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "NurseRecordChild", onCreated = "")
public class NurseRecordChild implements Serializable {
    /**
     * As in NurseCareInfo, the reserved fields use columns column1 to column6 and have no
     * accessors, so constructed objects hold null, 0 or false in them.
     */
    @Column(name = "column1")
    private String reserved1;

    @Column(name = "column2")
    private String reserved2;

    @Column(name = "column3")
    private long reserved3;

    @Column(name = "column4")
    private long reserved4;

    @Column(name = "column5")
    private boolean reserved5;

    @Column(name = "column6")
    private int reserved6;

    /**
     * id is the primary key and autoGen is false. The eight-argument constructor does not set it,
     * so setId must give each entry a distinct value before it is stored; otherwise every entry
     * shares id 0.
     */
    @Column(autoGen = false, isId = true, property = "NOT NULL", name = "id")
    private long id;

    @Column(name = "fieldFlag")
    private String fieldFlag;

    /**
     * recordId is stored as text here, while NurseCareInfo keeps its recordId as a long. Matching
     * the two needs a conversion, for example String.valueOf on the long.
     */
    @Column(name = "recordId")
    private String recordId;

    @Column(name = "memberId")
    private long memberId;

    @Column(name = "object")
    private String object;

    @Column(name = "timestamp")
    private String timestamp;

    /**
     * alarmDrug and alarmTime are stored independently of alarmEnable, so they may hold values
     * while the alarm is off.
     */
    @Column(name = "alarmEnable")
    private boolean alarmEnable;

    @Column(name = "alarmDrug")
    private String alarmDrug;
    
    /**
     * alarmTime is free text, and this class checks no time format.
     */
    @Column(name = "alarmTime")
    private String alarmTime;

    public NurseRecordChild() {
    }

    public NurseRecordChild(String fieldFlag, String recordId, long memberId, String object, String timestamp, boolean alarmEnable, String alarmDrug,String alarmTime) {
        this.fieldFlag = fieldFlag;
        this.recordId = recordId;
        this.memberId = memberId;
        this.object = object;
        this.timestamp = timestamp;
        this.alarmEnable = alarmEnable;
        this.alarmDrug = alarmDrug;
        this.alarmTime = alarmTime;
    }

    @Override
    public String toString() {
        return "NurseRecordChild{" +
                "fieldFlag='" + fieldFlag + "'" +
                "recordId='" + recordId + '\'' +
                ", memberId=" + memberId +
                ", object='" + object + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", alarmEnable=" + alarmEnable +
                ", alarmDrug='" + alarmDrug + '\'' +
                ", alarmTime='" + alarmTime + '\'' +
                '}';
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFieldFlag() {
        return fieldFlag;
    }

    public void setFieldFlag(String fieldFlag) {
        this.fieldFlag = fieldFlag;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    public void setAlarmEnable(boolean alarmEnable) {
        this.alarmEnable = alarmEnable;
    }

    public String getAlarmDrug() {
        return alarmDrug;
    }

    public void setAlarmDrug(String alarmDrug) {
        this.alarmDrug = alarmDrug;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }
}
