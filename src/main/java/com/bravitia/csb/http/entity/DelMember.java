/*
 * Reply to a member deletion, read through getters only.
 */
package com.bravitia.csb.http.entity;

/**
 * 删除成员的返回，只用到 errcode 与 errmsg
 */
public class DelMember {

    private int errcode;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
