/*
 * Adds the stored cookie to each request before passing it down the OkHttp chain.
 */
package com.bravitia.csb.http;

import android.text.TextUtils;

import com.bravitia.csb.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends back, as the Cookie header, what WriteCookiesInterceptor stored from the last response.
 */
public class ReadCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // Reads the key "cookie" from the cookie preferences; when that is empty no header is
        // added and the request goes on unchanged.
        String cookie = PreferencesCookie.getString(MyApplication.getInstance(), "cookie");
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("Cookie", cookie);
        }
        return chain.proceed(builder.build());
    }
}
