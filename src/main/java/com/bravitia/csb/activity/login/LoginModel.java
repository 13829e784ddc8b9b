package com.bravitia.csb.activity.login;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.mvp.BaseModel;

/**
 * 登录界面Model层
 */

public interface LoginModel extends BaseModel {
    /**
     * 检测帐号密码
     * @param phone
     * @param password
     * @param callBack
     */
    void checkAccount(String phone, String password, CommonCallBack<Login> callBack);
}
