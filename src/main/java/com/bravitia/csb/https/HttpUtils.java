/*
 * Sends an xUtils POST, adding the stored token header when one exists, and relays the raw text
 * body, an error message and a finish signal to a CommonCallBack. One shared instance serves all
 * callers.
 */
package com.bravitia.csb.https;

import android.text.TextUtils;

import com.bravitia.csb.utils.PreferencesUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Second HTTP stack, on xUtils: posts the params with the session token and hands the body back
 * as text.
 */
public class HttpUtils {

    private HttpUtils() {
    }

    /**
     * The single instance is built when SafeMode is first loaded, on the first call, and class
     * initialization makes every thread see that same object.
     */
    public static HttpUtils getInstance() {
        return SafeMode.mHttpUtils;
    }

    public void postMethod(RequestParams params, final CommonCallBack<String> callBack) {
        String token = PreferencesUtils.getString("token");
        if (!TextUtils.isEmpty(token)) {
            params.addHeader("token", token);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callBack.requestSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Some throwables have no message, so requestError may receive null.
                callBack.requestError(ex.getMessage());
            }

            // A cancelled request reports neither success nor error to the caller.
            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                callBack.requestFinished();
            }
        });
    }

    private static class SafeMode {
        private static final HttpUtils mHttpUtils = new HttpUtils();
    }
}
