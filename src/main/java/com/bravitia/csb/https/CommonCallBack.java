package com.bravitia.csb.https;

/**
 * Callback of HttpUtils: the answer or the error, then always requestFinished. All on the UI thread.
 */
public interface CommonCallBack<T> {
    void requestSuccess(T result);

    void requestError(String error);

    void requestFinished();
}
