/*
 * Holds one MediaRecorder and one MediaPlayer in an app-wide singleton. Starting a recording first
 * stops and releases any current recorder, and starting playback does the same for the current
 * player, so at most one of each exists. stopMediaRecorder and stopMediaPlayer free the native
 * resources and null the fields, which lets the next start begin fresh.
 */
package com.bravitia.csb.utils;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import com.bravitia.csb.Constants;

import java.io.File;
import java.io.IOException;

/**
 * Records the voice notes of diagnose and nursing records and plays them back, one at a time.
 */
public class MediaUtils {

    private MediaRecorder mRecorder;
    private MediaPlayer mPlayer;

    private MediaUtils() {
    }

    private static class SafeMode {
        private static final MediaUtils mMedia = new MediaUtils();
    }

    public static MediaUtils getInstance() {
        return SafeMode.mMedia;
    }

    /**
     * Records to Constants.SD_FOLDER + folder + "/" + fileName, making the folder.
     */
    public void startMediaRecorder(String folder, String fileName) {
        // Stopping an earlier recording first finishes its file and frees the microphone for the
        // new recorder.
        stopMediaRecorder();
        File dir = new File(Constants.SD_FOLDER + folder);
        dir.mkdirs();
        mRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, output file, prepare,
            // start. Calling them out of order throws IllegalStateException, which the catch below
            // handles.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(new File(dir, fileName).getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // On failure the recorder is released and the field nulled, so a later
            // stopMediaRecorder skips it.
            mRecorder.release();
            mRecorder = null;
        }
    }

    public void stopMediaRecorder() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stopped before anything was recorded
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    public boolean checkIsPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void startMediaPlayer(String path, MediaPlayer.OnCompletionListener listener) {
        // Playing from the start is a seek to second 0.
        seekToTime(path, 0, listener);
    }

    /**
     * Plays the file from the given second on.
     */
    public void seekToTime(String path, int seconds, MediaPlayer.OnCompletionListener listener) {
        stopMediaPlayer();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(path);
            mPlayer.setOnCompletionListener(listener);
            mPlayer.prepare();
            // Seconds become milliseconds: 5 seconds is a seek to 5000.
            mPlayer.seekTo(seconds * 1000);
            mPlayer.start();
        } catch (IOException | RuntimeException e) {
            // On failure mPlayer stays set. The next stopMediaPlayer catches the stop error and
            // still releases it.
            e.printStackTrace();
        }
    }

    public void pauseMediaPlayer() {
        if (checkIsPlaying()) {
            mPlayer.pause();
        }
    }

    public void stopMediaPlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.stop();
            } catch (IllegalStateException e) {
                // never prepared
            }
            mPlayer.release();
            mPlayer = null;
        }
    }
}
