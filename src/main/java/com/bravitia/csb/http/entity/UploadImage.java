/*
 * Models an upload reply for an image or recording: errcode and errmsg give the outcome, and
 * data.url holds the stored file's address. Data itself is null if the reply lacks it.
 */
package com.bravitia.csb.http.entity;

/**
 * 上传图片/录音的返回
 */
public class UploadImage {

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
         * 文件地址，失败时为空字符串
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
