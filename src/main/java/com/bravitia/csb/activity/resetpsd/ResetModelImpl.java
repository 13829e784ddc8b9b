/*
 * Both methods send the same three-field form built by form(). resetPsd posts it to resetPwd and
 * receives a typed ResetPwd. registerAndLogin posts it to regiest, receives a String and parses it
 * into a Login with Gson.
 */
package com.bravitia.csb.activity.resetpsd;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.Login;
import com.bravitia.csb.http.entity.ResetPwd;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets a password with the phone's SMS code: registers (the reply logs the new user in) or resets
 * a forgotten one.
 */
public class ResetModelImpl implements ResetPsdModel {
    @Override
    public void resetPsd(String username, String verifyCode, String password, final CommonCallBack<ResetPwd> callBack) {
        // The username is sent under the "mobile" key, next to the SMS code and the new password.
        HttpManager.getInstance().request().resetPwd(form(username, verifyCode, password)).enqueue(new Callback<ResetPwd>() {
            @Override
            public void onResponse(Call<ResetPwd> call, Response<ResetPwd> response) {
                callBack.receiveMsg(response.body());
            }

            @Override
            public void onFailure(Call<ResetPwd> call, Throwable t) {
            }
        });
    }

    @Override
    public void registerAndLogin(String username, String verifyCode, String password, final CommonCallBack<Login> callBack) {
        HttpManager.getInstance().request().regiest(form(username, verifyCode, password)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body yields a null Login, and malformed JSON throws a JsonSyntaxException
                // inside this callback.
                callBack.receiveMsg(new Gson().fromJson(response.body(), Login.class));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Builds a fresh map on every call, so the two requests never share form state.
     */
    private Map<String, String> form(String username, String verifyCode, String password) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", username);
        map.put("code", verifyCode);
        map.put("password", password);
        return map;
    }
}
