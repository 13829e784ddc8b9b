/*
 * Reply to saving a member; data carries the server's id for it.
 */
package com.bravitia.csb.http.entity;

/**
 * 新增/修改成员的返回
 */
public class EditMember {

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
         * 服务器的成员id（数字字符串）
         */
        private String member_id;

        /**
         * A string, while UserMembersBean.member_id is a long, so it needs converting before use
         * as that key.
         */
        public String getMember_id() {
            return member_id;
        }
    }
}
