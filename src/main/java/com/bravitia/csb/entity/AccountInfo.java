package com.bravitia.csb.entity;

/**
 * 账户信息。账户页只声明了它的列表，从不使用；账户数据存放在 Login.DataBean.UserInfoBean 中。
 */
public class AccountInfo {
}
