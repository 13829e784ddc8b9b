/*
 * Holds only the outcome code and message of a password reset or change; no payload field exists.
 */
package com.bravitia.csb.http.entity;

/**
 * 重置/修改密码的返回，只用到 errcode 与 errmsg
 */
public class ResetPwd {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
