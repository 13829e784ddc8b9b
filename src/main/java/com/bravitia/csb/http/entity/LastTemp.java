/*
 * Reply carrying a member's latest temperature as text in data.
 */
package com.bravitia.csb.http.entity;

/**
 * 成员最近一次体温的返回
 */
public class LastTemp {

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
         * 最近的温度，例如 "36.85"；没有当前读数时为空字符串
         */
        private String temperature;

        /**
         * Test for empty before converting: "36.85" parses to a number, an empty string throws
         * NumberFormatException.
         */
        public String getTemperature() {
            return temperature;
        }
    }
}
