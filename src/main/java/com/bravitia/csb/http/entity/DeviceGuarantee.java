/*
 * Device warranty reply: status code and message, and data holding the end date.
 */
package com.bravitia.csb.http.entity;

/**
 * 设备保修期的返回
 */
public class DeviceGuarantee {

    private int errcode;
    private String errmsg;
    private DataBean data;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    /**
     * Null until the reply fills data; check it before reading the date.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * 保修截止日期，用于显示
         */
        private String date;

        public String getDate() {
            return date;
        }
    }
}
