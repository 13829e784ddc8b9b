package com.bravitia.csb;

import android.os.Bundle;

import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: records the in-app messages (BroadCast) sent while it listens, with their bundles.
 */
public class Messages implements MsgCallback {
    public final List<String> got = new ArrayList<>();
    public final List<Bundle> bundles = new ArrayList<>();

    /** Drops the listeners earlier tests left and listens alone. */
    public static Messages listen() {
        Messages messages = new Messages();
        BroadCast.getInstance().unregisterReceiver();
        BroadCast.getInstance().receiveMsg(messages);
        return messages;
    }

    @Override
    public void receiveMsg(String msg) {
        got.add(msg);
    }

    @Override
    public void receiveMsg(String msg, Bundle bundle) {
        got.add(msg);
        bundles.add(bundle);
    }
}
