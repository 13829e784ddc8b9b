/*
 * Runs a firmware upgrade of one thermometer over BLE and closes itself when done. onCreate reads
 * the image file; a missing, unreadable or empty one ends at once with an error. Otherwise a
 * spinner starts and mStart runs after a second. mStart retries each second, asking for a
 * connection between tries, until the BLE layer accepts the image; from then on mProgress drives
 * the bar and the text. Both outcomes go through showEnd, which finishes the page two seconds
 * later.
 */
package com.norvino.ota;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.bluetooth.BluetoothServices;
import com.bravitia.csb.http.CommonCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Firmware upgrade of the thermometer whose MAC comes as OTA_MAC: once the caller's link is torn
 * down it connects, streams Constants.SD_FOLDER + "/thermometer.bin" (else the one in Downloads)
 * through the BLE layer with the progress shown, then shows success or error and closes.
 */
public class OtaUpgradeActivity extends Activity {
    /**
     * Failed attempts allowed before giving up; with the first attempt at 1 s and one each second
     * after, the error shows about 21 s in.
     */
    private static final int CONNECT_TRIES = 20;

    private final Handler mHandler = new Handler();
    private final BluetoothServices mBluetoothService = new BluetoothServices();
    private ImageView mIvUpgrading;
    private TextView mTvProgress;
    private ProgressBar mUvProgress;
    private String mMac;
    private byte[] mImage;
    private int mTries;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promote);
        mIvUpgrading = (ImageView) findViewById(R.id.iv_oad_upgrading);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mUvProgress = (ProgressBar) findViewById(R.id.uv_progress);
        mMac = getIntent().getStringExtra("OTA_MAC");
        mImage = readImage();
        if (mImage == null) {
            showEnd(R.string.promote_error);
            return;
        }
        // anim_loading of this package's R has no matching id; the app's own is the same animation
        mIvUpgrading.startAnimation(AnimationUtils.loadAnimation(this, com.bravitia.csb.R.anim.anim_loading));
        mHandler.postDelayed(mStart, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A queued retry and a queued finish are both dropped so neither runs on a destroyed page;
        // connectDevice is then called with false for this MAC.
        mHandler.removeCallbacksAndMessages(null);
        mBluetoothService.connectDevice(0, mMac, false);
    }

    /** Retries each second until the device is connected and takes the image. */
    private final Runnable mStart = new Runnable() {
        @Override
        public void run() {
            // A false return counts as a failed attempt, and only failures raise mTries.
            if (mBluetoothService.otaUpgrade(mMac, mImage, mProgress)) {
                mTvProgress.setText(R.string.upgrading);
            } else if (++mTries > CONNECT_TRIES) {
                showEnd(R.string.promote_error);
            } else {
                mBluetoothService.connectDevice(0, mMac, true);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private final CommonCallBack<Integer> mProgress = new CommonCallBack<Integer>() {
        @Override
        public void receiveMsg(Integer progress) {
            // Negative progress is an error and 100 is success; any other value moves the bar and
            // shows the upgrading text followed by the number, e.g. 42%.
            if (progress < 0) {
                showEnd(R.string.promote_error);
            } else if (progress == 100) {
                mUvProgress.setProgress(100);
                showEnd(R.string.promote_success);
            } else {
                mUvProgress.setProgress(progress);
                mTvProgress.setText(getString(R.string.upgrading) + progress + "%");
            }
        }
    };

    private void showEnd(int stringId) {
        mIvUpgrading.clearAnimation();
        mTvProgress.setText(stringId);
        // Gives the user two seconds to read the result before the page closes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    private byte[] readImage() {
        File file = new File(Constants.SD_FOLDER + "/thermometer.bin");
        // Downloads is tried only when the first path is missing; if neither file exists,
        // FileInputStream throws and null is returned.
        if (!file.exists()) {
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "thermometer.bin");
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops at end of stream (-1) and also on a 0-byte read; an empty file yields
            // null, which onCreate reports as an error.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.size() > 0 ? out.toByteArray() : null;
        } catch (IOException e) {
            return null;
        }
    }
}
