/*
 * Both requests post a mobile-keyed form through HttpManager and share reply(), which passes each
 * VerifyCode body to the caller's callback. requestVerifyCode tags the send request with
 * Constants.PASSWORD_UI_FORGET. The registration flow's otherwise identical request uses
 * PASSWORD_UI_REGISTER instead.
 */
package com.bravitia.csb.activity.forgetPsd;

import com.bravitia.csb.Constants;
import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.VerifyCode;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends and checks the SMS code of a registered phone whose password is forgotten.
 */
public class ForgetPsdModelImpl implements ForgetPsdModel {
    @Override
    public void requestVerifyCode(String phone, CommonCallBack<VerifyCode> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The type constant travels as its decimal string.
        map.put("type", String.valueOf(Constants.PASSWORD_UI_FORGET));
        HttpManager.getInstance().request().sendValidCode(map).enqueue(reply(callBack));
    }

    @Override
    public void checkVerifyCode(String phone, String verifyCode, CommonCallBack<VerifyCode> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The check carries only mobile and code, with no type field.
        map.put("code", verifyCode);
        HttpManager.getInstance().request().checkValidCode(map).enqueue(reply(callBack));
    }

    /**
     * Each request gets its own Callback instance, bound to that request's callBack.
     */
    private Callback<VerifyCode> reply(final CommonCallBack<VerifyCode> callBack) {
        return new Callback<VerifyCode>() {
            @Override
            public void onResponse(Call<VerifyCode> call, Response<VerifyCode> response) {
                // Retrofit's body() is null for a non-2xx status, so the callback can receive
                // null.
                callBack.receiveMsg(response.body());
            }

            @Override
            public void onFailure(Call<VerifyCode> call, Throwable t) {
            }
        };
    }
}
