/*
 * Models the reply to a nursing-record list request: errcode and errmsg give the outcome, and
 * data.record_list holds one RecordListBean per entry. Each record pairs an int of combined
 * nursing flags with a remark and a NursingDetailBean. The detail bean holds up to six item beans
 * (water, juice, cooling, drug, injection and infusion), each with a timestamp, an alarm flag, a
 * remainTime string and one field of its own. Only the detail tree is Serializable and has
 * setters, so a page can fill or change it and hand it on, while the record and remark levels are
 * read-only. Unset references read as null, unset numbers as 0 and unset flags as false.
 */
package com.bravitia.csb.http.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 护理记录列表
 */
public class NurseRecordList {

    /**
     * Outcome code of the request; data is null when the reply carried none.
     */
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
         * Null, not empty, when unset; check before iterating.
         */
        private List<RecordListBean> record_list;

        public List<RecordListBean> getRecord_list() {
            return record_list;
        }

        public static class RecordListBean {

            private String record_id;
            /**
             * 温度，"0.00" 表示无
             */
            private String temperature;
            /**
             * 护理时间，单位秒
             */
            private long local_time;
            /**
             * 护理项目，按位组合（Constants.nurseKeys）
             */
            private int nursing_type;
            /**
             * Same fields as MedicalRecordList's remark but a distinct class, so one cannot be
             * passed where the other is expected.
             */
            private RemarkBean remark;
            /**
             * The only Serializable part of a record: RecordListBean and RemarkBean don't
             * implement Serializable, so serialize this detail object, not the whole record.
             */
            private NursingDetailBean nursing_detail;

            public String getRecord_id() {
                return record_id;
            }

            public String getTemperature() {
                return temperature;
            }

            /**
             * Seconds; times 1000 gives the milliseconds that java.util.Date and
             * System.currentTimeMillis use.
             */
            public long getLocal_time() {
                return local_time;
            }

            /**
             * Test each item with a mask: a value of 5 has bits 0 and 2 set, so (5 & 4) != 0 holds
             * and (5 & 2) != 0 does not.
             */
            public int getNursing_type() {
                return nursing_type;
            }

            public RemarkBean getRemark() {
                return remark;
            }

            public NursingDetailBean getNursing_detail() {
                return nursing_detail;
            }

            /**
             * 备注：文字、图片地址（"[url1, url2]" 形式的字符串）、录音
             */
            public static class RemarkBean {

                private String text;
                private String img;
                private List<AudioBean> audio;

                public String getText() {
                    return text;
                }

                /**
                 * The bracketed address list arrives as one string and must be split before use.
                 */
                public String getImg() {
                    return img;
                }

                public List<AudioBean> getAudio() {
                    return audio;
                }

                /**
                 * Separate from MedicalRecordList's AudioBean though shaped the same; its setters
                 * let a clip's address, creation time or length be changed in place, and an unset
                 * duration reads as 0.
                 */
                public static class AudioBean {

                    private String url;
                    /**
                     * 创建时间，单位秒
                     */
                    private String create_time;
                    /**
                     * 时长，单位秒
                     */
                    private int duration;

                    public String getUrl() {
                        return url;
                    }

                    public void setUrl(String url) {
                        this.url = url;
                    }

                    public String getCreate_time() {
                        return create_time;
                    }

                    public void setCreate_time(String create_time) {
                        this.create_time = create_time;
                    }

                    public int getDuration() {
                        return duration;
                    }

                    public void setDuration(int duration) {
                        this.duration = duration;
                    }
                }
            }

            /**
             * 各护理项目的详情，在护理页面之间以 Serializable 传递
             */
            public static class NursingDetailBean implements Serializable {

                /**
                 * All six field types must stay Serializable: writing this object writes every
                 * non-null bean in it, and a field whose class isn't Serializable makes the write
                 * throw NotSerializableException. No class here declares serialVersionUID, so the
                 * JVM derives one from each class's shape, and data written before a field change
                 * can't be read back after it.
                 */
                private WaterBean water;
                private JuiceBean juice;
                private CoolingBean cooling;
                private DrugBean drug;
                private InjectionBean injection;
                private InfusionBean infusion;

                /**
                 * Each getter returns null until its item is set, so readers check before use.
                 */
                public WaterBean getWater() {
                    return water;
                }

                /**
                 * Setters replace the whole bean; passing null removes that item, and the old bean
                 * object stays unchanged wherever else it is referenced.
                 */
                public void setWater(WaterBean water) {
                    this.water = water;
                }

                public JuiceBean getJuice() {
                    return juice;
                }

                public void setJuice(JuiceBean juice) {
                    this.juice = juice;
                }

                public CoolingBean getCooling() {
                    return cooling;
                }

                public void setCooling(CoolingBean cooling) {
                    this.cooling = cooling;
                }

                public DrugBean getDrug() {
                    return drug;
                }

                public void setDrug(DrugBean drug) {
                    this.drug = drug;
                }

                public InjectionBean getInjection() {
                    return injection;
                }

                public void setInjection(InjectionBean injection) {
                    this.injection = injection;
                }

                public InfusionBean getInfusion() {
                    return infusion;
                }

                public void setInfusion(InfusionBean infusion) {
                    this.infusion = infusion;
                }

                /**
                 * 喝水
                 */
                public static class WaterBean implements Serializable {

                    /**
                     * An unset count reads as 0, the same as a real zero.
                     */
                    private int cup;
                    /**
                     * 单位秒
                     */
                    private long timestamp;
                    /**
                     * False when unset; nothing in this class ties it to timestamp.
                     */
                    private boolean alarm;
                    /**
                     * Text rather than a number, kept as given; nothing here derives it from
                     * timestamp.
                     */
                    private String remainTime;

                    public int getCup() {
                        return cup;
                    }

                    /**
                     * No range check; a negative or zero count is stored as passed.
                     */
                    public void setCup(int cup) {
                        this.cup = cup;
                    }

                    public long getTimestamp() {
                        return timestamp;
                    }

                    /**
                     * Takes seconds per the field's unit; a value from System.currentTimeMillis()
                     * would be stored 1000 times too large, so divide it first.
                     */
                    public void setTimestamp(long timestamp) {
                        this.timestamp = timestamp;
                    }

                    public boolean isAlarm() {
                        return alarm;
                    }

                    public void setAlarm(boolean alarm) {
                        this.alarm = alarm;
                    }

                    public String getRemainTime() {
                        return remainTime;
                    }

                    public void setRemainTime(String remainTime) {
                        this.remainTime = remainTime;
                    }
                }

                /**
                 * 喝果汁
                 */
                public static class JuiceBean implements Serializable {

                    /**
                     * Same four fields as WaterBean but no common supertype, so code that handles
                     * both drinks has to treat each class on its own.
                     */
                    private int cup;
                    private long timestamp;
                    private boolean alarm;
                    private String remainTime;

                    public int getCup() {
                        return cup;
                    }

                    public void setCup(int cup) {
                        this.cup = cup;
                    }

                    public long getTimestamp() {
                        return timestamp;
                    }

                    public void setTimestamp(long timestamp) {
                        this.timestamp = timestamp;
                    }

                    public boolean isAlarm() {
                        return alarm;
                    }

                    public void setAlarm(boolean alarm) {
                        this.alarm = alarm;
                    }

                    public String getRemainTime() {
                        return remainTime;
                    }

                    public void setRemainTime(String remainTime) {
                        this.remainTime = remainTime;
                    }
                }

                /**
                 * 物理降温
                 */
                public static class CoolingBean implements Serializable {

                    /**
                     * A bare int with no range check; any value set is kept, and it reads as 0
                     * when unset.
                     */
                    private int type;
                    /**
                     * Free text stored beside type; this class keeps both whatever type holds.
                     */
                    private String other_text;
                    private long timestamp;
                    private boolean alarm;
                    private String remainTime;

                    public int getType() {
                        return type;
                    }

                    public void setType(int type) {
                        this.type = type;
                    }

                    public String getOther_text() {
                        return other_text;
                    }

                    public void setOther_text(String other_text) {
                        this.other_text = other_text;
                    }

                    public long getTimestamp() {
                        return timestamp;
                    }

                    public void setTimestamp(long timestamp) {
                        this.timestamp = timestamp;
                    }

                    public boolean isAlarm() {
                        return alarm;
                    }

                    public void setAlarm(boolean alarm) {
                        this.alarm = alarm;
                    }

                    public String getRemainTime() {
                        return remainTime;
                    }

                    public void setRemainTime(String remainTime) {
                        this.remainTime = remainTime;
                    }
                }

                /**
                 * 吃药
                 */
                public static class DrugBean implements Serializable {

                    /**
                     * DrugBean, InjectionBean and InfusionBean share these four fields yet have no
                     * common supertype, so a change to one class's fields does not reach the other
                     * two.
                     */
                    private String drug_name;
                    private long timestamp;
                    private boolean alarm;
                    private String remainTime;

                    public String getDrug_name() {
                        return drug_name;
                    }

                    public void setDrug_name(String drug_name) {
                        this.drug_name = drug_name;
                    }

                    public long getTimestamp() {
                        return timestamp;
                    }

                    public void setTimestamp(long timestamp) {
                        this.timestamp = timestamp;
                    }

                    public boolean isAlarm() {
                        return alarm;
                    }

                    public void setAlarm(boolean alarm) {
                        this.alarm = alarm;
                    }

                    public String getRemainTime() {
                        return remainTime;
                    }

                    public void setRemainTime(String remainTime) {
                        this.remainTime = remainTime;
                    }
                }

                /**
                 * 打针
                 */
                public static class InjectionBean implements Serializable {

                    /**
                     * Null when unset; the name is kept as given, including an empty string.
                     */
                    private String drug_name;
                    private long timestamp;
                    private boolean alarm;
                    private String remainTime;

                    public String getDrug_name() {
                        return drug_name;
                    }

                    public void setDrug_name(String drug_name) {
                        this.drug_name = drug_name;
                    }

                    public long getTimestamp() {
                        return timestamp;
                    }

                    public void setTimestamp(long timestamp) {
                        this.timestamp = timestamp;
                    }

                    public boolean isAlarm() {
                        return alarm;
                    }

                    public void setAlarm(boolean alarm) {
                        this.alarm = alarm;
                    }

                    public String getRemainTime() {
                        return remainTime;
                    }

                    public void setRemainTime(String remainTime) {
                        this.remainTime = remainTime;
                    }
                }

                /**
                 * 输液
                 */
                public static class InfusionBean implements Serializable {

                    /**
                     * Third bean of the same shape; edits made to DrugBean or InjectionBean have
                     * to be repeated here.
                     */
                    private String drug_name;
                    private long timestamp;
                    private boolean alarm;
                    private String remainTime;

                    public String getDrug_name() {
                        return drug_name;
                    }

                    public void setDrug_name(String drug_name) {
                        this.drug_name = drug_name;
                    }

                    public long getTimestamp() {
                        return timestamp;
                    }

                    public void setTimestamp(long timestamp) {
                        this.timestamp = timestamp;
                    }

                    public boolean isAlarm() {
                        return alarm;
                    }

                    /**
                     * Stores the flag only; nothing in this class schedules anything when it turns
                     * true.
                     */
                    public void setAlarm(boolean alarm) {
                        this.alarm = alarm;
                    }

                    public String getRemainTime() {
                        return remainTime;
                    }

                    public void setRemainTime(String remainTime) {
                        this.remainTime = remainTime;
                    }
                }
            }
        }
    }
}
