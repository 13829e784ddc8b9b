/*
 * Keeps only a status code and message from the temperature upload reply; no other field is
 * stored.
 */
package com.bravitia.csb.http.entity;

/**
 * 上报温度的返回，只用到 errcode 与 errmsg
 */
public class ReportTemp {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
