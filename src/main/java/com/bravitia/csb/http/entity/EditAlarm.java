/*
 * Reply to saving an alarm; data carries the id the server gave it.
 */
package com.bravitia.csb.http.entity;

/**
 * 新增/修改温度报警的返回
 */
public class EditAlarm {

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
         * 服务器的报警id
         */
        private int alarm_id;

        /**
         * An int, the same type as AlarmListBean's primary key alarm_id.
         */
        public int getAlarm_id() {
            return alarm_id;
        }
    }
}
