/*
 * Reply to a user edit, read through getters only.
 */
package com.bravitia.csb.http.entity;

/**
 * 修改用户信息的返回，只用到 errcode 与 errmsg
 */
public class EditUser {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
