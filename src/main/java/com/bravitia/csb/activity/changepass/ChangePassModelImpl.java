/*
 * Builds a form from the mobile number, the old password and the new password, and posts it
 * asynchronously through the shared HttpManager's resetPwd request. The reply, parsed as a
 * ResetPwd, is handed to the caller's CommonCallBack.
 */
package com.bravitia.csb.activity.changepass;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.ResetPwd;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the password through resetPwd, with the old password in place of an SMS code.
 */
public class ChangePassModelImpl implements ChangePassModel {
    @Override
    public void checkPassword(String mobile, String pastPass, String currentPass, final CommonCallBack<ResetPwd> commonCallBack) {
        // The keys "mobile", "old_password" and "password" are the form field names that are sent.
        // A null argument is stored in the HashMap as it is.
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("old_password", pastPass);
        map.put("password", currentPass);
        HttpManager.getInstance().request().resetPwd(map).enqueue(new Callback<ResetPwd>() {
            @Override
            public void onResponse(Call<ResetPwd> call, Response<ResetPwd> response) {
                // Retrofit's body() is null for a non-2xx status, so receiveMsg can receive null.
                commonCallBack.receiveMsg(response.body());
            }

            @Override
            public void onFailure(Call<ResetPwd> call, Throwable t) {
            }
        });
    }
}
