/*
 * Model contract the presenter calls to submit a mobile, old and new password; the reply comes
 * back through the callback.
 */
package com.bravitia.csb.activity.changepass;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.entity.ResetPwd;
import com.bravitia.csb.mvp.BaseModel;

public interface ChangePassModel extends BaseModel {
    void checkPassword(String mobile, String pastPass, String currentPass, CommonCallBack<ResetPwd> commonCallBack);
}
