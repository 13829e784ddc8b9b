package com.bravitia.csb.activity.forgetPsd;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.VerifyCode;
import com.bravitia.csb.mvp.BaseModel;

/**
 * 忘记密码模块
 */

public interface ForgetPsdModel extends BaseModel {
    /**
     * 请求验证码
     * @param phone
     * @param callBack
     */
    void requestVerifyCode(String phone, CommonCallBack<VerifyCode> callBack);

    /**
     * 检测验证码
     * @param phone
     * @param verifyCode
     * @param callBack
     */
    void checkVerifyCode(String phone, String verifyCode, CommonCallBack<VerifyCode> callBack);
}
