/*
 * Reply to saving a medical or care record, with the server's id for it in data.
 */
package com.bravitia.csb.http.entity;

/**
 * 保存就诊/护理记录的返回
 */
public class EditRecord {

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
         * 服务器的记录id（数字字符串）
         */
        private String record_id;

        /**
         * Kept as a string, as the reply gives it.
         */
        public String getRecord_id() {
            return record_id;
        }
    }
}
