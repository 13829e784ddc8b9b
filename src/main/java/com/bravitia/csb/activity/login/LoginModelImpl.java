/*
 * Posts mobile and password to the login endpoint. Its reply arrives as a raw String, and Gson
 * parses it into a Login before it reaches the caller's callback.
 */
package com.bravitia.csb.activity.login;

import com.bravitia.csb.http.CommonCallBack;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.Login;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with phone and password; a failed call hands back null.
 */
public class LoginModelImpl implements LoginModel {
    @Override
    public void checkAccount(String phone, String password, final CommonCallBack<Login> callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("password", password);
        HttpManager.getInstance().request().login(map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A null body gives a null Login. Malformed JSON throws a JsonSyntaxException
                // inside this callback.
                callBack.receiveMsg(new Gson().fromJson(response.body(), Login.class));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                callBack.receiveMsg(null);
            }
        });
    }
}
