/*
 * Wraps ActivityCompat.requestPermissions for the one activity given at construction. There is one
 * method for each permission the app asks for, and each sends a request for that single
 * permission. Every call returns at once, so callers must wait for the result callback before
 * using the permission.
 */
package com.bravitia.csb.utils;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Asks for one permission at a time; the answer comes to the activity's
 * onRequestPermissionsResult with the given code.
 */
public class PermissionUtil {

    private Activity mActivity;

    public PermissionUtil(Activity activity) {
        mActivity = activity;
    }

    private void request(String permission, int requestCode) {
        ActivityCompat.requestPermissions(mActivity, new String[]{permission}, requestCode);
    }

    public void requestLocationPermission(int requestCode) {
        request(Manifest.permission.ACCESS_FINE_LOCATION, requestCode);
    }

    public void requestStoragePermission(int requestCode) {
        request(Manifest.permission.WRITE_EXTERNAL_STORAGE, requestCode);
    }

    public void requestCameraPermission(int requestCode) {
        request(Manifest.permission.CAMERA, requestCode);
    }

    public void requestAudioPermission(int requestCode) {
        request(Manifest.permission.RECORD_AUDIO, requestCode);
    }

    public void requestPhoneStatePermission(int requestCode) {
        request(Manifest.permission.READ_PHONE_STATE, requestCode);
    }
}
