/*
 * A singleton that fans each message out to a snapshot of the registered listeners. Delivery
 * happens later, through a Handler on the main looper. Registering, clearing and sending all lock
 * the same instance, but delivery itself runs without the lock.
 */
package com.bravitia.csb.broadcast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app message bus. Every message goes to every registered listener, on the main thread,
 * whichever thread sent it. Listeners accumulate until unregisterReceiver removes them all.
 */
public class BroadCast {

    /**
     * Only read or changed inside synchronized methods; the posted delivery reads a copy instead.
     */
    private final List<MsgCallback> mCallbacks = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BroadCast() {
    }

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily and once, with the JVM's class-init locking.
     */
    private static class SafeMode {
        private static final BroadCast mBroadCast = new BroadCast();
    }

    public static BroadCast getInstance() {
        return SafeMode.mBroadCast;
    }

    public synchronized void receiveMsg(MsgCallback callback) {
        mCallbacks.add(callback);
    }

    public synchronized void unregisterReceiver() {
        mCallbacks.clear();
    }

    /**
     * Listeners get the one-argument receiveMsg; sendMsg always uses the two-argument form, even
     * when its bundle is null.
     */
    public void sendEmptyMsg(String msg) {
        send(msg, null, false);
    }

    public void sendMsg(String msg, Bundle bundle) {
        send(msg, bundle, true);
    }

    private synchronized void send(final String msg, final Bundle bundle, final boolean bundled) {
        // The snapshot fixes who gets this message. A listener added or cleared after send returns
        // does not change it, and a listener registering during delivery cannot disturb the loop.
        final List<MsgCallback> callbacks = new ArrayList<>(mCallbacks);
        // Delivery is always posted, even when send is called on the main thread, so send returns
        // before any listener runs.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (MsgCallback callback : callbacks) {
                    if (bundled) {
                        callback.receiveMsg(msg, bundle);
                    } else {
                        callback.receiveMsg(msg);
                    }
                }
            }
        });
    }
}
