/*
 * Models the reply to a medical-record list request as nested types: errcode and errmsg give the
 * outcome, data.record_list holds one RecordListBean per visit, and each record may carry a
 * RemarkBean of text, one image-address string and a list of AudioBean clips. Nothing here
 * computes anything. Callers walk data, then record_list, then remark and audio. Every reference
 * left unset reads as null and every unset number as 0. Only AudioBean has setters, so it is the
 * one level that code can change after reading.
 */
package com.bravitia.csb.http.entity;

import java.util.List;

/**
 * 就诊记录列表
 */
public class MedicalRecordList {

    /**
     * Outcome code; check it before trusting data, which stays null when the reply carried none.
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
         * Unset means null, not an empty list, so loops over it need a null check first.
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
             * 就诊时间，单位秒
             */
            private long local_time;
            /**
             * 症状体征，按位组合（Constants.symptomKeys）
             */
            private int symptom;
            private String hospital;
            private String department;
            private String doctor;
            private String result;
            private RemarkBean remark;

            public String getRecord_id() {
                return record_id;
            }

            public String getTemperature() {
                return temperature;
            }

            /**
             * Seconds, not milliseconds; multiply by 1000 before building a java.util.Date, so
             * 1600000000 becomes 1600000000000L.
             */
            public long getLocal_time() {
                return local_time;
            }

            /**
             * A plain int, so each flag is tested with a bit mask: a value of 6 has bits 1 and 2
             * set and bit 0 clear.
             */
            public int getSymptom() {
                return symptom;
            }

            public String getHospital() {
                return hospital;
            }

            public String getDepartment() {
                return department;
            }

            public String getDoctor() {
                return doctor;
            }

            public String getResult() {
                return result;
            }

            public RemarkBean getRemark() {
                return remark;
            }

            /**
             * 备注：文字、图片地址（"[url1, url2]" 形式的字符串）、录音
             */
            public static class RemarkBean {

                private String text;
                /**
                 * One string, not a list, so showing several images means splitting its bracketed
                 * text first.
                 */
                private String img;
                private List<AudioBean> audio;

                public String getText() {
                    return text;
                }

                public String getImg() {
                    return img;
                }

                public List<AudioBean> getAudio() {
                    return audio;
                }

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
        }
    }
}
