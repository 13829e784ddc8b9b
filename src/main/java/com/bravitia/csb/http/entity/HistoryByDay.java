/*
 * Per-day history reply: a list of days, each with counts of medical and care records and the
 * day's highest temperature.
 */
package com.bravitia.csb.http.entity;

import java.util.List;

/**
 * 按天统计的历史记录
 */
public class HistoryByDay {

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
         * One entry per day; the getter returns the list itself.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Counts are plain ints, 0 unless filled.
         */
        public static class ListBean {

            /**
             * yyyy-MM-dd
             */
            private String date;
            /**
             * 当天就诊记录数
             */
            private int m_count;
            /**
             * 当天护理记录数
             */
            private int n_count;
            /**
             * 当天最高温度，没有时为空字符串
             */
            private String max_temper;

            public String getDate() {
                return date;
            }

            public int getM_count() {
                return m_count;
            }

            public int getN_count() {
                return n_count;
            }

            /**
             * Check for an empty string before converting, since Double.parseDouble throws
             * NumberFormatException on it.
             */
            public String getMax_temper() {
                return max_temper;
            }
        }
    }
}
