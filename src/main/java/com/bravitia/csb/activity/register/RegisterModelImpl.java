/*
 * Mirrors the forgotten-password flow: both requests post a mobile-keyed form through HttpManager
 * and share reply(). The only difference is that requestVerifyCode tags the send request with
 * Constants.PASSWORD_UI_REGISTER.
 */
package com.bravitia.csb.activity.register;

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
 * Sends and checks the SMS code of a phone that is to be registered.
 */
public class RegisterModelImpl implements RegisterModel {
    @Override
    public void requestVerifyCode(String phone, CommonCallBack<VerifyCode> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The type constant is sent as its decimal string, and it is what tells this request apart
        // from the forgotten-password one.
        map.put("type", String.valueOf(Constants.PASSWORD_UI_REGISTER));
        HttpManager.getInstance().request().sendValidCode(map).enqueue(reply(callback));
    }

    @Override
    public void checkVerifyCode(String phone, String verify_code, CommonCallBack<VerifyCode> callback) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", verify_code);
        // The check sends only mobile and code, with no type.
        HttpManager.getInstance().request().checkValidCode(map).enqueue(reply(callback));
    }

    /**
     * Builds a new Callback per request, bound to that request's callback.
     */
    private Callback<VerifyCode> reply(final CommonCallBack<VerifyCode> callBack) {
        return new Callback<VerifyCode>() {
            @Override
            public void onResponse(Call<VerifyCode> call, Response<VerifyCode> response) {
                // Retrofit's body() is null for a non-2xx status, so receiveMsg can get null.
                callBack.receiveMsg(response.body());
            }

            @Override
            public void onFailure(Call<VerifyCode> call, Throwable t) {
            }
        };
    }
}
