/*
 * Reply shared by login, registration and user sync: data holds a token and the user, and the user
 * holds its members. UserInfoBean and UserMembersBean double as xUtils table rows keyed by the
 * server's ids, and carry a local upload flag that starts true.
 */
package com.bravitia.csb.http.entity;

import java.io.Serializable;
import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 登录/注册/同步用户信息的返回
 */
public class Login {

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
         * Plain field, not a column; it is only carried by the reply.
         */
        private String token;
        private UserInfoBean user_info;

        /**
         * Only a getter: the token is read from the reply and nothing here stores it.
         */
        public String getToken() {
            return token;
        }

        /**
         * Returns the bean itself, so changes such as setUpload affect this reply's object.
         */
        public UserInfoBean getUser_info() {
            return user_info;
        }

        /**
         * 用户信息，本地只存一行，主键是服务器的user_id
         */
        @Table(name = "UserInfoBean", onCreated = "")
        public static class UserInfoBean {

            /**
             * Not generated (autoGen false): the key is the server's user id, so saving again with
             * the same id targets the same row.
             */
            @Column(name = "user_id", isId = true, autoGen = false, property = "NOT NULL")
            private int user_id;

            /**
             * Write-only here: there is a setter but no getter.
             */
            @Column(name = "user_name")
            private String user_name;

            /**
             * Read-only: only a getter, so the mobile number comes from the reply alone.
             */
            @Column(name = "user_mobile")
            private String user_mobile;

            @Column(name = "user_nick_name")
            private String user_nick_name;

            @Column(name = "user_logo")
            private String user_logo;

            @Column(name = "user_email")
            private String user_email;

            /**
             * Local only: false means the row still has to be sent with editUser. The server does
             * not send it, so a user read from a reply starts as uploaded.
             */
            @Column(name = "upload")
            private boolean upload = true;

            private List<UserMembersBean> user_members;

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public String getUser_mobile() {
                return user_mobile;
            }

            public String getUser_nick_name() {
                return user_nick_name;
            }

            /**
             * Setters change only their own field; none clears upload, so a caller editing the row
             * calls setUpload(false) itself.
             */
            public void setUser_nick_name(String user_nick_name) {
                this.user_nick_name = user_nick_name;
            }

            public String getUser_logo() {
                return user_logo;
            }

            public void setUser_logo(String user_logo) {
                this.user_logo = user_logo;
            }

            public String getUser_email() {
                return user_email;
            }

            public void setUser_email(String user_email) {
                this.user_email = user_email;
            }

            public boolean isUpload() {
                return upload;
            }

            public void setUpload(boolean upload) {
                this.upload = upload;
            }

            public List<UserMembersBean> getUser_members() {
                // Returns the list itself, so edits through it change this bean.
                return user_members;
            }

            /**
             * 成员信息，主键是member_id（未上传的成员用本地id）
             */
            @Table(name = "UserMembersBean", onCreated = "")
            public static class UserMembersBean implements Serializable {

                /**
                 * Not generated (autoGen false), so it must be set before saving; a long, unlike
                 * EditMember's string id.
                 */
                @Column(name = "member_id", isId = true, autoGen = false, property = "NOT NULL")
                private long member_id;

                @Column(name = "member_name")
                private String member_name;

                @Column(name = "member_logo")
                private String member_logo;

                /**
                 * 1 男 2 女
                 */
                @Column(name = "member_sex")
                private int member_sex;

                /**
                 * 生日，单位秒
                 */
                @Column(name = "member_birth")
                private long member_birth;

                /**
                 * Local only, as in UserInfoBean: members read from a reply start as uploaded.
                 */
                @Column(name = "upload")
                private boolean upload = true;

                /**
                 * No-argument constructor, leaving upload at its default true; UserMembersBean is
                 * Serializable, so a member can be passed in an Intent or Bundle.
                 */
                public UserMembersBean() {
                }

                /**
                 * Sets every field, upload included: passing false overrides the default true and
                 * marks a new member as still to be sent.
                 */
                public UserMembersBean(long member_id, String member_name, String member_logo, int member_sex, long member_birth, boolean upload) {
                    this.member_id = member_id;
                    this.member_name = member_name;
                    this.member_logo = member_logo;
                    this.member_sex = member_sex;
                    this.member_birth = member_birth;
                    this.upload = upload;
                }

                public long getMember_id() {
                    return member_id;
                }

                public void setMember_id(long member_id) {
                    this.member_id = member_id;
                }

                public String getMember_name() {
                    return member_name;
                }

                /**
                 * As in UserInfoBean, setters leave upload alone.
                 */
                public void setMember_name(String member_name) {
                    this.member_name = member_name;
                }

                public String getMember_logo() {
                    return member_logo;
                }

                public void setMember_logo(String member_logo) {
                    this.member_logo = member_logo;
                }

                public int getMember_sex() {
                    return member_sex;
                }

                /**
                 * Expects 1 or 2 as documented on member_sex; the value is not checked.
                 */
                public void setMember_sex(int member_sex) {
                    this.member_sex = member_sex;
                }

                public long getMember_birth() {
                    return member_birth;
                }

                /**
                 * Seconds: multiply by 1000 for millisecond APIs, so 86400 becomes 86400000.
                 */
                public void setMember_birth(long member_birth) {
                    this.member_birth = member_birth;
                }

                public boolean isUpload() {
                    return upload;
                }

                public void setUpload(boolean upload) {
                    this.upload = upload;
                }
            }
        }
    }
}
