/*
 * Declares the registration server calls: send a code to a phone number and check a phone-and-code
 * pair, each answering through a callback.
 */
package com.bravitia.csb.activity.register;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.VerifyCode;
import com.bravitia.csb.mvp.BaseModel;

public interface RegisterModel extends BaseModel {

    void requestVerifyCode(String phone, CommonCallBack<VerifyCode> callback);
    void checkVerifyCode(String phone, String verify_code, CommonCallBack<VerifyCode> callback);
}
