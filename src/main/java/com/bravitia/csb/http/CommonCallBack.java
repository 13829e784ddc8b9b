/*
 * Callback contract that hands one result of type T to receiveMsg.
 */
package com.bravitia.csb.http;

public interface CommonCallBack<T> {
    void receiveMsg(T object);
}
