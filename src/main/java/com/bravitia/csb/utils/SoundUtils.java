/*
 * A singleton that owns one looping MediaPlayer and the system Vibrator. playSoundByMedia starts
 * an alarm and releaseSoundSource ends it. isAlarming tells whether an alarm was started and not
 * yet released.
 */
package com.bravitia.csb.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.bravitia.csb.MyApplication;

/**
 * The alarm ring and the vibration.
 */
public class SoundUtils {

    private MediaPlayer mPlayer;
    private Vibrator mVibrator;
    private boolean mAlarming;

    private SoundUtils() {
        mVibrator = (Vibrator) MyApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private static class SafeMode {
        private static final SoundUtils mSound = new SoundUtils();
    }

    public static SoundUtils getInstance() {
        return SafeMode.mSound;
    }

    public void startVibrate() {
        mVibrator.vibrate(200);
    }

    /**
     * Rings the raw sound over and over at volume percent, vibrating with it if asked, until
     * releaseSoundSource.
     */
    public void playSoundByMedia(int rawResId, int volume, boolean vibrate) {
        releaseSoundSource();
        // create returns null when the sound can't be prepared. The alarm then only vibrates, but
        // it still counts as alarming.
        mPlayer = MediaPlayer.create(MyApplication.getInstance(), rawResId);
        if (mPlayer != null) {
            mPlayer.setLooping(true);
            // volume is a percent turned into the 0 to 1 scale: 60 becomes 0.6 on both channels.
            mPlayer.setVolume(volume / 100f, volume / 100f);
            mPlayer.start();
        }
        if (vibrate) {
            // The pattern waits 500 ms and vibrates 1000 ms. Repeat index 0 loops it until cancel.
            mVibrator.vibrate(new long[]{500, 1000}, 0);
        }
        mAlarming = true;
    }

    public void releaseSoundSource() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
        // Always cancelled, so an alarm that only vibrated also stops.
        mVibrator.cancel();
        mAlarming = false;
    }

    public boolean isAlarming() {
        return mAlarming;
    }
}
