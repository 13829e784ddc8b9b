package com.bravitia.csb.broadcast;

import android.os.Bundle;

/**
 * A listener of the in-app messages sent through BroadCast.
 */
public interface MsgCallback {

    void receiveMsg(String msg);

    void receiveMsg(String msg, Bundle bundle);
}
