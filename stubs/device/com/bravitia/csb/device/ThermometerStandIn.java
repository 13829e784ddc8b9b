/*
 * Simulates a BLE thermometer on top of Robolectric's Bluetooth shadows, so what it answers shows
 * only this code's protocol handling and nothing about a real device. install() must run before
 * the app scans or connects. Each GATT connection is then routed through an inner callback that
 * sees the app's writes and reposts them to the app on the main looper. History and live readings
 * flow only after the notification descriptor is enabled and while that link stays open.
 */
package com.bravitia.csb.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static com.bravitia.csb.bluetooth.BluetoothConstants.*;

/**
 * STAND-IN for the BLE thermometer, a device these machines lack (test and start support code,
 * not part of the app). It lives in Robolectric's Bluetooth shadows: install() turns the adapter
 * on, advertises the serial number and the vendor service to the LE scanner, and takes every GATT
 * connection the app opens to its MAC. It then speaks the protocol of BluetoothConstants: it
 * keeps the clock, member, unit and screen setting the app writes, answers the version, battery
 * and member requests, pushes its stored history (ending with the year-3000 record) once
 * notifications are on and then a live reading every LIVE_PERIOD ms in the unit last set, and
 * takes a firmware image, accepting it when size and byte sum match. Everything runs on the main
 * looper, so a test moves it on with ShadowLooper.idleFor.
 */
public class ThermometerStandIn {
    public static final long LIVE_PERIOD = 2000L;

    private final String mac;
    private final String serialNum;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<long[]> history = new ArrayList<>();
    /** What the probe measures, in hundredths of a degree Celsius (status codes included). */
    private int hundredthsC = 3650;
    private int battery = 80;
    private int unit;
    private boolean ledOn;
    private long memberId;
    /** Device clock minus phone clock; the clock starts at 2000-01-01 00:00 until the app sets it. */
    private long clockOffset;
    private String version = "SW8.00";
    private String firmwareVersion = "HW1.00";
    private ByteArrayOutputStream image;
    private int imageSize;
    private byte[] firmware;

    private BluetoothGatt gatt;
    private ShadowBluetoothGatt shadowGatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notifyChar;
    private boolean notifying;

    public ThermometerStandIn(String serialNum, String mac) {
        this.serialNum = serialNum;
        this.mac = mac;
        Calendar y2000 = Calendar.getInstance();
        y2000.set(2000, Calendar.JANUARY, 1, 0, 0, 0);
        clockOffset = y2000.getTimeInMillis() - System.currentTimeMillis();
    }

    /** Turns Bluetooth on and makes the thermometer visible to scans and connections. */
    public ThermometerStandIn install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(serialNum);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
        byte[] name = serialNum.getBytes();
        ByteBuffer adv = ByteBuffer.allocate(3 + 18 + 2 + name.length).order(ByteOrder.LITTLE_ENDIAN);
        adv.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        adv.put((byte) 17).put((byte) 0x07).putLong(SERVICE_UUID.getLeastSignificantBits()).putLong(SERVICE_UUID.getMostSignificantBits());
        adv.put((byte) (name.length + 1)).put((byte) 0x09).put(name);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(adv.array()), -50, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    public void setTemperature(int hundredthsC) {
        this.hundredthsC = hundredthsC;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /** Stores a minute measured while no phone was connected (time on the device clock). */
    public void addHistory(long deviceTimeMillis, int hundredthsC) {
        history.add(new long[]{deviceTimeMillis, hundredthsC});
    }

    public int getUnit() {
        return unit;
    }

    public boolean isLedOn() {
        return ledOn;
    }

    public long getMemberId() {
        return memberId;
    }

    /** The last firmware image the device accepted, or null. */
    public byte[] getFirmware() {
        return firmware;
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        shadowGatt = Shadow.extract(newGatt);
        app = shadowGatt.getGattCallback();
        notifying = false;
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notifyChar = new BluetoothGattCharacteristic(NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notifyChar);
        final ShadowBluetoothGatt linkGatt = shadowGatt;
        linkGatt.setGattCallback(new Peer());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!linkGatt.isClosed()) {
                    linkGatt.notifyConnection(mac);
                }
            }
        }, 300);
    }

    private boolean linked(BluetoothGatt g) {
        return g == gatt && shadowGatt.isConnected() && !shadowGatt.isClosed();
    }

    /** Sits between the shadow GATT and the app's callback: sees the app's writes, then forwards. */
    private class Peer extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED && g == gatt) {
                notifying = false;
            }
            final BluetoothGattCallback to = app;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    to.onConnectionStateChange(g, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            final BluetoothGattCallback to = app;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    to.onServicesDiscovered(g, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            final BluetoothGattCallback to = app;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    to.onDescriptorWrite(g, descriptor, status);
                }
            });
            if (g == gatt && !notifying && Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                notifying = true;
                sendHistory();
                handler.postDelayed(live, LIVE_PERIOD);
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            byte[] v = characteristic.getValue().clone();
            final BluetoothGattCallback to = app;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    to.onCharacteristicWrite(g, characteristic, status);
                }
            });
            if (g == gatt) {
                receive(v);
            }
        }
    }

    private final Runnable live = new Runnable() {
        @Override
        public void run() {
            if (notifying && linked(gatt)) {
                send(temperature(LIVE_TEMPERATURE, System.currentTimeMillis() + clockOffset, hundredthsC));
                handler.postDelayed(this, LIVE_PERIOD);
            }
        }
    };

    private void receive(byte[] v) {
        ByteBuffer in = ByteBuffer.wrap(v, 1, v.length - 1);
        switch (v[0]) {
            case SET_TIME:
                Calendar c = Calendar.getInstance();
                c.set(in.getShort(), in.get() - 1, in.get(), in.get(), in.get(), in.get());
                clockOffset = c.getTimeInMillis() - System.currentTimeMillis();
                break;
            case SET_MEMBER:
                memberId = in.getLong();
                break;
            case SET_UNIT:
                unit = in.get();
                break;
            case SET_LED:
                ledOn = in.get() == 1;
                break;
            case GET_VERSION:
                send(text(GET_VERSION, version));
                break;
            case GET_FIRMWARE_VERSION:
                send(text(GET_FIRMWARE_VERSION, firmwareVersion));
                break;
            case GET_BATTERY:
                send(new byte[]{GET_BATTERY, (byte) battery});
                break;
            case GET_MEMBER:
                send(ByteBuffer.allocate(9).put(GET_MEMBER).putLong(memberId).array());
                break;
            case OTA_START:
                imageSize = in.getInt();
                image = new ByteArrayOutputStream();
                break;
            case OTA_DATA:
                if (image != null) {
                    image.write(v, 1, v.length - 1);
                }
                break;
            case OTA_END:
                long sum = 0;
                byte[] received = image == null ? new byte[0] : image.toByteArray();
                for (byte b : received) {
                    sum += b & 0xff;
                }
                boolean ok = received.length > 0 && received.length == imageSize && (int) sum == in.getInt();
                if (ok) {
                    firmware = received;
                }
                image = null;
                send(new byte[]{OTA_END, (byte) (ok ? 0 : 1)});
                break;
        }
    }

    private void sendHistory() {
        for (long[] record : history) {
            send(temperature(HISTORY_TEMPERATURE, record[0], (int) record[1]));
        }
        history.clear();
        Calendar end = Calendar.getInstance();
        end.set(HISTORY_END_YEAR, Calendar.JANUARY, 1, 0, 0, 0);
        send(temperature(HISTORY_TEMPERATURE, end.getTimeInMillis(), 0));
    }

    /** A reading in the unit the app set: ℉ hundredths are ℃ hundredths × 9 / 5 + 3200, truncated. */
    private byte[] temperature(byte opcode, long deviceTime, int celsius) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(deviceTime);
        int value = unit == 1 ? celsius * 9 / 5 + 3200 : celsius;
        return ByteBuffer.allocate(10).put(opcode).put((byte) unit).putShort((short) value)
                .putShort((short) c.get(Calendar.YEAR)).put((byte) (c.get(Calendar.MONTH) + 1))
                .put((byte) c.get(Calendar.DAY_OF_MONTH)).put((byte) c.get(Calendar.HOUR_OF_DAY))
                .put((byte) c.get(Calendar.MINUTE)).array();
    }

    private static byte[] text(byte opcode, String s) {
        byte[] t = s.getBytes();
        return ByteBuffer.allocate(t.length + 1).put(opcode).put(t).array();
    }

    private void send(final byte[] value) {
        final BluetoothGatt to = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (notifying && linked(to)) {
                    notifyChar.setValue(value);
                    app.onCharacteristicChanged(to, notifyChar, value);
                }
            }
        });
    }
}
