/*
 * Reply to feedback or a device report, read through getters only.
 */
package com.bravitia.csb.http.entity;

/**
 * 意见反馈、上报设备的返回，只用到 errcode 与 errmsg
 */
public class Feedback {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
