/*
 * Models a temperature-history reply: behind the usual errcode and errmsg, data.temper_list holds
 * one reading per entry as a text temperature and a time in seconds. An unset list reads as null.
 */
package com.bravitia.csb.http.entity;

import java.util.List;

/**
 * 成员某段时间内的温度列表
 */
public class TempList {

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

        private List<TemperListBean> temper_list;

        public List<TemperListBean> getTemper_list() {
            return temper_list;
        }

        public static class TemperListBean {

            /**
             * Text, not a number: Float.parseFloat("36.50") yields 36.5 for charting.
             */
            private String temperature;
            /**
             * 测量时间，单位秒
             */
            private long local_time;

            public String getTemperature() {
                return temperature;
            }

            public long getLocal_time() {
                return local_time;
            }
        }
    }
}
