/*
 * Stores the cookies from each response under the "cookie" preference, reading Set-Cookie only
 * after the request has completed.
 */
package com.bravitia.csb.http;

import com.bravitia.csb.MyApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class WriteCookiesInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        StringBuffer buffer = new StringBuffer();
        //只保留每个Set-Cookie中第一个分号前的name=value部分
        if (!originalResponse.headers("Set-Cookie").isEmpty()) {
            for (String header : originalResponse.headers("Set-Cookie")) {
                // Keeps text up to and including the first semicolon, so "sid=ab; Path=/" adds
                // "sid=ab;" and several headers join as "a=1;b=2;". A header with no semicolon
                // gives -1 plus 1, and nothing is kept.
                buffer.append(header.substring(0, header.indexOf(";") + 1));
            }
            // Only a response with Set-Cookie replaces the stored cookie; one without keeps it.
            PreferencesCookie.putString(MyApplication.getInstance(), "cookie", buffer.toString());
        }
        return originalResponse;
    }
}
