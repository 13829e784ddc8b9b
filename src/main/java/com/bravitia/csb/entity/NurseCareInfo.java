/*
 * Maps one nursing-care record to a row of the NurseCareInfo table through xUtils annotations,
 * each field bound to the column named in its @Column. A record belongs to a member through
 * memberId and is keyed by recordId, which the caller supplies. Besides a temperature and
 * free-text notes, it holds an image path and a sound path, each paired with a flag path, plus a
 * timestamp and an upload marker. The class is Serializable, so whole records can go through Java
 * object streams.
 */
package com.bravitia.csb.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * An empty onCreated means xUtils runs no extra SQL once it has created the table.
 */
@Table(name = "NurseCareInfo", onCreated = "")
public class NurseCareInfo implements Serializable {
    /**
     * The six reserved fields are stored under the generic columns column1 to column6, not their
     * field names. This class gives them no accessors or constructor parameters, so objects built
     * by these constructors hold null, 0 or false in them.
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
     * memberId is a plain column with no key or unique setting, so many records can share one
     * member.
     */
    @Column(name = "memberId")
    private long memberId;

    /**
     * recordId is the primary key and autoGen is false, so the database assigns no number and the
     * caller must set a unique value first; two records left at the default 0 would clash on the
     * key.
     */
    @Column(autoGen = false, isId = true, property = "NOT NULL", name = "recordId")
    private long recordId;

    @Column(name = "recordUdsName")
    private String recordUdsName;

    @Column(name = "recordTime")
    private String recordTime;

    @Column(name = "dateFlag")
    private String dateFlag;

    /**
     * temperature defaults to 0.0f, so a record built without a reading looks the same as one
     * whose reading is 0.
     */
    @Column(name = "temperature")
    private float temperature;

    @Column(name = "nurseList")//护理内容清单
    private String nurseList;

    @Column(name = "observation")//特殊观察
    private String observation;

    /**
     * The column string repeats the spelling iamgePath, and that string is the table schema:
     * changing it stops rows stored under iamgePath from loading into this field, while the Java
     * field name alone can change freely.
     */
    @Column(name = "iamgePath")
    private String iamgePath;

    /**
     * Each media path has its own companion flag column, and nothing here checks that a path and
     * its flag path are set together.
     */
    @Column(name = "imageFlagPath")
    private String imageFlagPath;

    @Column(name = "soundPath")
    private String soundPath;

    @Column(name = "soundFlagPath")
    private String soundFlagPath;

    @Column(name = "timestamp")
    private String timestamp;

    @Column(name = "description")
    private String description;

    /**
     * isUpload starts false in objects from the first two constructors; only the full constructor
     * and setUpload change it.
     */
    @Column(name = "isUpload")
    private boolean isUpload;

    /**
     * Leaves every field at its Java default. Reflection-based mappers such as xUtils build
     * instances from query rows through a public no-argument constructor.
     */
    public NurseCareInfo() {
    }

    /**
     * Sets only memberId, so recordId stays 0; setRecordId has to give each record a distinct key
     * before more than one is stored.
     */
    public NurseCareInfo(long memberId) {
        this.memberId = memberId;
    }

    /**
     * Fills every mapped column except the reserved ones, which keep their defaults. Most
     * parameters are Strings, so swapping two of them still compiles and stores the values in the
     * wrong columns.
     */
    public NurseCareInfo(long memberId, long recordId, String recordUdsName,
                         String recordTime, String dateFlag, float temperature,
                         String nurseList, String observation, String iamgePath,String imageFlagPath,
                         String soundPath, String soundFlagPath, String timestamp, String description, boolean isUpload) {
        this.memberId = memberId;
        this.recordId = recordId;
        this.recordUdsName = recordUdsName;
        this.recordTime = recordTime;
        this.dateFlag = dateFlag;
        this.temperature = temperature;
        this.nurseList = nurseList;
        this.observation = observation;
        this.iamgePath = iamgePath;
        this.imageFlagPath = imageFlagPath;
        this.soundPath = soundPath;
        this.soundFlagPath = soundFlagPath;
        this.timestamp = timestamp;
        this.description = description;
        this.isUpload = isUpload;
    }

    /**
     * Prints the mapped fields but leaves out the six reserved ones; unset strings print as null.
     */
    @Override
    public String toString() {
        return "NurseCareInfo{" +
                "memberId=" + memberId +
                ", recordId=" + recordId +
                ", recordUdsName=" + recordUdsName +
                ", recordTime='" + recordTime + '\'' +
                ", dateFlag='" + dateFlag + '\'' +
                ", temperature=" + temperature +
                ", nurseList='" + nurseList + '\'' +
                ", observation='" + observation + '\'' +
                ", iamgePath='" + iamgePath + '\'' +
                ", imageFlagPath='" + imageFlagPath + '\'' +
                ", soundPath='" + soundPath + '\'' +
                ", soundFlagPath='" + soundFlagPath + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", description='" + description + '\'' +
                ", isUpload=" + isUpload +
                '}';
    }

    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public long getMemberId() {
        return memberId;
    }

    public void setMemberId(long memberId) {
        this.memberId = memberId;
    }

    public String getRecordUdsName() {
        return recordUdsName;
    }

    public void setRecordUdsName(String recordUdsName) {
        this.recordUdsName = recordUdsName;
    }

    public String getImageFlagPath() {
        return imageFlagPath;
    }

    public void setImageFlagPath(String imageFlagPath) {
        this.imageFlagPath = imageFlagPath;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public String getDateFlag() {
        return dateFlag;
    }

    public void setDateFlag(String dateFlag) {
        this.dateFlag = dateFlag;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public String getNurseList() {
        return nurseList;
    }

    public void setNurseList(String nurseList) {
        this.nurseList = nurseList;
    }

    public String getObservation() {
        return observation;
    }

    public void setObservation(String observation) {
        this.observation = observation;
    }

    public String getIamgePath() {
        return iamgePath;
    }

    public void setIamgePath(String iamgePath) {
        this.iamgePath = iamgePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public String getSoundFlagPath() {
        return soundFlagPath;
    }

    public void setSoundFlagPath(String soundFlagPath) {
        this.soundFlagPath = soundFlagPath;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The accessors are named isUpload and setUpload, so code that finds JavaBeans properties by
     * accessor name sees a property called upload, not isUpload.
     */
    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean upload) {
        isUpload = upload;
    }
}
