/*
 * Builds one shared Retrofit client for the server API and hands out its RequestService. Scalars
 * is registered before Gson because Retrofit asks converter factories in order and Gson accepts
 * any type, so only this order lets Call<String> endpoints receive the raw body.
 */
package com.bravitia.csb.http;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HttpManager {
    private static RequestService requestService;

    //单例
    private HttpManager() {
        //实例化okhttp
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ReadCookiesInterceptor())
                .addInterceptor(new WriteCookiesInterceptor())
                .build();
        //实例化retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HttpConstant.baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();
        requestService = retrofit.create(RequestService.class);
    }

    public static HttpManager getInstance(){
        return SafeMode.mHttpManager;
    }

    public RequestService request(){
        return requestService;
    }

    //单例模式
    private static class SafeMode{
        /**
         * The JVM initializes this holder once, on first access, so concurrent first callers of
         * getInstance all get the same instance and the constructor runs once.
         */
        private static final HttpManager mHttpManager = new HttpManager();
    }

}
