/*
 * One lazily created instance holds the scan state. startScanBluetoothDevice stops any earlier
 * scan, clears the found list, starts a BLE scan filtered to the thermometer service and schedules
 * mScanEnd on the main thread. Scan results add each new MAC once. mScanEnd stops the scan and
 * broadcasts a copy of the list together with the member id. closeBluetooth also tears down every
 * GATT connection in MyApplication.mGattMap, the map BluetoothServices uses.
 */
package com.bravitia.csb.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.bluetooth.entity.DeviceInfo;
import com.bravitia.csb.broadcast.BroadCast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Process-wide Bluetooth state: the adapter, the scan for thermometers and the closing of every
 * connection. A scan runs for SCAN_PERIOD and then sends "found_devices" for the member that
 * started it.
 */
public class BluetoothManagers {
    /**
     * Five seconds, in milliseconds, from the start of a scan to its broadcast.
     */
    private static final long SCAN_PERIOD = 5000L;

    /**
     * A main-looper handler, so mScanEnd and its broadcast run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by scan callbacks and read by mScanEnd, so every access locks on the list itself.
     */
    private final ArrayList<DeviceInfo> mFoundDevices = new ArrayList<>();
    /**
     * Non-null only while a scan runs; stopScan uses it to tell whether there is anything to stop.
     */
    private BluetoothLeScanner mScanner;
    /**
     * The member the latest scan belongs to, echoed in the result bundle.
     */
    private long mScanMemberId;

    private BluetoothManagers() {
    }

    private static class SafeMode {
        private static final BluetoothManagers mBluetoothManagers = new BluetoothManagers();
    }

    public static BluetoothManagers getInstance() {
        return SafeMode.mBluetoothManagers;
    }

    public boolean checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Starts a scan for the member, or with start false stops the running one without a result.
     */
    public boolean startScanBluetoothDevice(long memberId, boolean start) {
        // Stopping first also cancels a pending mScanEnd, so an earlier scan never reports into
        // this one.
        stopScan();
        if (!start) {
            return true;
        }
        mScanMemberId = memberId;
        synchronized (mFoundDevices) {
            // Cleared so that devices from an earlier scan are not reported again.
            mFoundDevices.clear();
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing or disabled adapter leaves mScanner null, and the method then returns false.
        mScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (mScanner != null) {
            ScanFilter filter = new ScanFilter.Builder()
                    .setServiceUuid(new ParcelUuid(BluetoothConstants.SERVICE_UUID)).build();
            // Only advertisements carrying SERVICE_UUID pass the filter; the ScanSettings are the
            // defaults.
            mScanner.startScan(Collections.singletonList(filter), new ScanSettings.Builder().build(), mScanCallback);
        }
        // Scheduled even when no scanner started. In that case an empty list is broadcast after
        // SCAN_PERIOD.
        mHandler.postDelayed(mScanEnd, SCAN_PERIOD);
        return mScanner != null;
    }

    /**
     * Stops scanning, then disconnects and closes every connection.
     */
    public void closeBluetooth() {
        stopScan();
        // Locks the map shared with BluetoothServices, so no connection is added or removed during
        // the teardown.
        synchronized (MyApplication.mGattMap) {
            for (BluetoothGatt gatt : MyApplication.mGattMap.values()) {
                gatt.disconnect();
                gatt.close();
            }
            MyApplication.mGattMap.clear();
        }
    }

    private void stopScan() {
        // Removing the scheduled end first keeps it from firing after a stop, whether or not a
        // scanner was running.
        mHandler.removeCallbacks(mScanEnd);
        if (mScanner != null) {
            try {
                // stopScan needs the same callback object that startScan received.
                mScanner.stopScan(mScanCallback);
            } catch (IllegalStateException e) {
                // the adapter was turned off meanwhile
            }
            mScanner = null;
        }
    }

    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            stopScan();
            Bundle bundle = new Bundle();
            bundle.putLong("member_id", mScanMemberId);
            synchronized (mFoundDevices) {
                // A copy goes into the bundle, so a later scan clearing mFoundDevices cannot
                // change what receivers already hold.
                bundle.putSerializable("found_devices", new ArrayList<>(mFoundDevices));
            }
            BroadCast.getInstance().sendMsg("found_devices", bundle);
        }
    };

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // Takes the name from the advertisement record first and falls back to the device's
            // cached name. Either may be null, and DeviceInfo then gets null.
            String serialNum = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
            if (TextUtils.isEmpty(serialNum)) {
                serialNum = device.getName();
            }
            synchronized (mFoundDevices) {
                for (DeviceInfo info : mFoundDevices) {
                    // Devices advertise repeatedly; the MAC check keeps one entry per device, and
                    // the first name seen wins.
                    if (info.getMac().equals(device.getAddress())) {
                        return;
                    }
                }
                mFoundDevices.add(new DeviceInfo(device.getAddress(), serialNum));
            }
        }
    };
}
