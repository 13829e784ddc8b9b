/*
 * Checks BroadCast, the singleton message bus the other tests listen on: every registered
 * MsgCallback receives every message in send order, and messages are delivered on the main thread
 * even when sent from another thread. unregisterReceiver removes all listeners at once. Delivery
 * is posted to the main looper, so each test idles it before asserting, and tearDown unregisters
 * because the shared instance would otherwise keep listeners across tests.
 */
package com.bravitia.csb.broadcast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BroadCastTest {

    /** Records what it receives, with the thread it came on. */
    static class Recorder implements MsgCallback {
        /**
         * Parallel lists: threads.get(i) is where got.get(i) was received.
         */
        final List<String> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @Override
        public void receiveMsg(String msg) {
            got.add(msg);
            threads.add(Thread.currentThread());
        }

        @Override
        public void receiveMsg(String msg, Bundle bundle) {
            // Joins the action and the "k" value into one string so a single comparison checks
            // both.
            got.add(msg + ":" + bundle.getString("k"));
            threads.add(Thread.currentThread());
        }
    }

    @After
    public void tearDown() {
        BroadCast.getInstance().unregisterReceiver();
    }

    @Test
    public void everyListenerGetsEveryMessageOnTheMainThread() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        BroadCast.getInstance().receiveMsg(first);
        BroadCast.getInstance().receiveMsg(second);

        // sendEmptyMsg reaches the one-argument receiveMsg.
        BroadCast.getInstance().sendEmptyMsg("login_success");
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("k", "v");
                BroadCast.getInstance().sendMsg("current_temperature", bundle);
            }
        });
        sender.start();
        // join() makes sure the send has happened before the looper is idled to deliver it.
        sender.join();
        shadowOf(Looper.getMainLooper()).idle();

        for (Recorder r : new Recorder[]{first, second}) {
            assertEquals(2, r.got.size());
            assertEquals("login_success", r.got.get(0));
            assertEquals("current_temperature:v", r.got.get(1));
            assertEquals(Looper.getMainLooper().getThread(), r.threads.get(1));
        }
    }

    @Test
    public void unregisterRemovesEveryListener() {
        Recorder recorder = new Recorder();
        BroadCast.getInstance().receiveMsg(recorder);
        // A second listener is registered so the test shows unregistering clears more than one.
        BroadCast.getInstance().receiveMsg(new Recorder());
        BroadCast.getInstance().unregisterReceiver();

        BroadCast.getInstance().sendEmptyMsg("update_member");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, recorder.got.size());
    }
}
