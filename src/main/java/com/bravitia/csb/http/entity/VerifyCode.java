/*
 * Carries just the outcome code and message for sending or checking a verification code.
 */
package com.bravitia.csb.http.entity;

/**
 * 发送/校验验证码的返回，只用到 errcode 与 errmsg
 */
public class VerifyCode {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
