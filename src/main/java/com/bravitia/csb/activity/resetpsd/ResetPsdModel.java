/*
 * Declares the two server calls behind this screen, resetting a password and registering then
 * logging in. Each call reports its typed result through a callback.
 */
package com.bravitia.csb.activity.resetpsd;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.ResetPwd;
import com.bravitia.csb.mvp.BaseModel;

public interface ResetPsdModel extends BaseModel {

    void resetPsd(String username, String verifyCode, String password, CommonCallBack<ResetPwd> callBack);

    void registerAndLogin(String username, String verifyCode, String password, CommonCallBack<Login> callBack);
}
