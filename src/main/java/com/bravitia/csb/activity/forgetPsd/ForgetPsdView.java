package com.bravitia.csb.activity.forgetPsd;

import com.bravitia.csb.mvp.BaseView;

/**
 * 忘记密码模块
 */

public interface ForgetPsdView extends BaseView {
    /**
     * 获取注册的账号
     */
    String getPhone();

    /**
     * 获取验证短信
     * @return 短信字符串
     */
    String getVerifyCode();
}
