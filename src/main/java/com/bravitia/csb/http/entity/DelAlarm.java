/*
 * Reply to an alarm deletion; fields are read through getters only.
 */
package com.bravitia.csb.http.entity;

/**
 * 删除温度报警的返回，只用到 errcode 与 errmsg
 */
public class DelAlarm {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
