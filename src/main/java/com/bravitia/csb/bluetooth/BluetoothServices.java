/*
 * connectDevice registers a GattLink, the connection's callback, in sLinks and its BluetoothGatt
 * in MyApplication.mGattMap under the MAC. The link then connects, discovers services and enables
 * notifications on the notify characteristic. When that descriptor write completes, it becomes
 * ready and broadcasts "state_connected". The syn*, readMember and otaUpgrade methods build
 * protocol packets and enqueue them on the ready link. The link writes them one at a time,
 * starting each next write from onCharacteristicWrite. Notifications are decoded by opcode into
 * broadcasts, and a disconnect removes the link from both maps and closes it.
 */
package com.bravitia.csb.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.bluetooth.entity.TemperatureInfo;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.http.CommonCallBack;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import static com.bravitia.csb.bluetooth.BluetoothConstants.*;

/**
 * GATT operations on the thermometers. The connections live in MyApplication.mGattMap (MAC to
 * BluetoothGatt, guarded by itself) and are shared by every instance; each has one queue of
 * writes, because a connection takes one operation at a time. Every event is broadcast with the
 * member_id the connection was opened for. A method given a null or empty MAC does nothing.
 */
public class BluetoothServices {
    private static final String TAG = "BluetoothServices";
    /** Per MAC, the link of the connection in mGattMap; guarded by mGattMap. */
    private static final Map<String, GattLink> sLinks = new HashMap<>();

    /** The MAC this instance connected last, for readMember(). */
    private String mCurrentMac;

    /**
     * With connect true, opens a connection for the member; false when it can't start. With
     * connect false, disconnects; "state_disconnected" follows.
     */
    public boolean connectDevice(long memberId, String mac, boolean connect) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        // Disconnecting affects only a current link. An open link is disconnected, and its
        // callback later closes it and broadcasts. A pending link is closed at once, with no
        // broadcast.
        if (!connect) {
            GattLink link = link(mac);
            if (link == null) {
                return false;
            }
            if (link.connected) {
                link.gatt.disconnect();
            } else {
                closeConnectingDevice(mac);
            }
            return true;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // checkBluetoothAddress rejects a malformed MAC before getRemoteDevice, which would throw
        // IllegalArgumentException for it.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return false;
        }
        synchronized (MyApplication.mGattMap) {
            // One connection per MAC: an existing entry, whether pending or open, makes this
            // return false instead of opening a second.
            if (MyApplication.mGattMap.containsKey(mac)) {
                return false;
            }
            GattLink link = new GattLink(mac, memberId);
            // autoConnect false makes a direct attempt. connectGatt runs under the lock, so any
            // early callback blocks in isCurrent until the map holds this gatt.
            link.gatt = adapter.getRemoteDevice(mac).connectGatt(MyApplication.getInstance(), false, link);
            if (link.gatt == null) {
                return false;
            }
            MyApplication.mGattMap.put(mac, link.gatt);
            sLinks.put(mac, link);
        }
        // Only a successful open updates mCurrentMac, which readMember uses.
        mCurrentMac = mac;
        return true;
    }

    /**
     * Aborts a pending connection or closes an open one, without "state_disconnected".
     */
    public void closeConnectingDevice(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        BluetoothGatt gatt;
        synchronized (MyApplication.mGattMap) {
            // Removing from both maps first makes isCurrent false for this gatt. Its later
            // callbacks, including the disconnect, are then ignored.
            gatt = MyApplication.mGattMap.remove(mac);
            sLinks.remove(mac);
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    public boolean synTempUnit(String mac, int unit) {
        // The packet is [SET_UNIT, unit]. Like every syn method, this returns false when the MAC
        // has no ready link, and true once the packet is queued, not once the device has received
        // it.
        return write(mac, new byte[]{SET_UNIT, (byte) unit});
    }

    public boolean synLDE(String mac, boolean on) {
        return write(mac, new byte[]{SET_LED, (byte) (on ? 1 : 0)});
    }

    public boolean synTime(String mac) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // The year goes high byte first. Calendar's month is 0-based, hence the +1 to fit the
        // protocol's 1-12.
        return write(mac, new byte[]{SET_TIME, (byte) (year >> 8), (byte) year, (byte) (now.get(Calendar.MONTH) + 1),
                (byte) now.get(Calendar.DAY_OF_MONTH), (byte) now.get(Calendar.HOUR_OF_DAY),
                (byte) now.get(Calendar.MINUTE), (byte) now.get(Calendar.SECOND)});
    }

    public boolean synMember(String mac, long memberId) {
        // Nine bytes: the opcode, then the id as 8 big-endian bytes, which is ByteBuffer's default
        // order.
        return write(mac, ByteBuffer.allocate(9).put(SET_MEMBER).putLong(memberId).array());
    }

    public boolean synDeviceVersion(String mac) {
        return write(mac, new byte[]{GET_VERSION});
    }

    public boolean synDeviceFirmwareVersion(String mac) {
        return write(mac, new byte[]{GET_FIRMWARE_VERSION});
    }

    public boolean synBattery(String mac) {
        return write(mac, new byte[]{GET_BATTERY});
    }

    public void readMember() {
        // Goes to the last MAC this instance connected and ignores the result. The device's answer
        // is only logged in onCharacteristicChanged.
        write(mCurrentMac, new byte[]{GET_MEMBER});
    }

    /**
     * Streams a firmware image to a connected device. The callback gets the percentage sent
     * (0-99) on the main thread, then 100 when the device accepts the image or -1 when it
     * refuses it or the link drops. False when the device is not connected.
     */
    public boolean otaUpgrade(String mac, byte[] image, CommonCallBack<Integer> callBack) {
        GattLink link = link(mac);
        // An image is sent only on a ready link; a link that is still discovering services is
        // refused.
        if (link == null || !link.ready) {
            return false;
        }
        // These fields are set before any packet is queued, because onCharacteristicWrite reads
        // otaSize and otaSent as the packets go out.
        link.otaCallBack = callBack;
        link.otaSize = image.length;
        link.otaSent = 0;
        long sum = 0;
        // Queue order is wire order: OTA_START with the size, then the chunks, then OTA_END. For
        // example, a 40-byte image is sent in chunks of 16, 16 and 8.
        link.enqueue(ByteBuffer.allocate(5).put(OTA_START).putInt(image.length).array());
        for (int i = 0; i < image.length; i += OTA_CHUNK) {
            int n = Math.min(OTA_CHUNK, image.length - i);
            link.enqueue(ByteBuffer.allocate(n + 1).put(OTA_DATA).put(image, i, n).array());
        }
        for (byte b : image) {
            // Masking with & 0xff adds each byte as unsigned 0-255, and the int cast below keeps
            // the low 32 bits of the sum.
            sum += b & 0xff;
        }
        return link.enqueue(ByteBuffer.allocate(5).put(OTA_END).putInt((int) sum).array());
    }

    private static GattLink link(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        synchronized (MyApplication.mGattMap) {
            GattLink link = sLinks.get(mac);
            // A link counts only while mGattMap still maps its MAC to the link's own gatt, so a
            // closed or replaced connection is never returned.
            return link != null && MyApplication.mGattMap.get(mac) == link.gatt ? link : null;
        }
    }

    private static boolean write(String mac, byte[] data) {
        GattLink link = link(mac);
        return link != null && link.enqueue(data);
    }

    /**
     * One connection: its callback, its write queue and the member its events are sent for.
     * Callbacks of a connection no longer in mGattMap are ignored.
     */
    private static class GattLink extends BluetoothGattCallback {
        final String mac;
        final long memberId;
        /**
         * Used only by postOta, so OTA progress reaches the callback on the main thread.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Packets waiting to be written, guarded by this.
         */
        final LinkedList<byte[]> queue = new LinkedList<>();
        BluetoothGatt gatt;
        /**
         * Set in onServicesDiscovered. It is non-null whenever ready is true, because ready is
         * only set after that method's check has passed.
         */
        BluetoothGattCharacteristic writeChar;
        /**
         * True between STATE_CONNECTED and STATE_DISCONNECTED. It is volatile because GATT
         * callbacks and callers run on different threads.
         */
        volatile boolean connected;
        /**
         * Becomes true only after the notification descriptor write; until then enqueue refuses
         * packets.
         */
        volatile boolean ready;
        /**
         * True while a write is in flight, guarded by this.
         */
        boolean busy;
        CommonCallBack<Integer> otaCallBack;
        /**
         * The image size of the running upgrade, or 0 when none is running. An OTA_END answer
         * resets it.
         */
        int otaSize;
        int otaSent;

        GattLink(String mac, long memberId) {
            this.mac = mac;
            this.memberId = memberId;
        }

        boolean enqueue(byte[] data) {
            synchronized (this) {
                if (!ready) {
                    return false;
                }
                queue.add(data);
                // A write is already in flight; its onCharacteristicWrite will drain this packet.
                if (busy) {
                    return true;
                }
                // Claiming busy inside the lock lets exactly one caller start writeNext; the write
                // itself runs outside the lock.
                busy = true;
            }
            writeNext();
            return true;
        }

        private void writeNext() {
            byte[] data;
            synchronized (this) {
                data = queue.poll();
                // busy follows the queue and drops to false when the queue is empty, so the next
                // enqueue starts writing again.
                busy = data != null;
            }
            if (data != null) {
                writeChar.setValue(data);
                writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                // A refused write produces no onCharacteristicWrite, so the packet is dropped and
                // the next one is tried at once. Otherwise the queue would stall with busy still
                // true.
                if (!gatt.writeCharacteristic(writeChar)) {
                    Log.i(TAG, "write refused: " + data[0]);
                    writeNext();
                }
            }
        }

        private boolean isCurrent(BluetoothGatt g) {
            synchronized (MyApplication.mGattMap) {
                // Both checks are needed: the map must hold g, and g must be this link's own gatt.
                return MyApplication.mGattMap.get(mac) == g && g == gatt;
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (!isCurrent(g)) {
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true;
                // Services are discovered before anything is written, and ready stays false until
                // the descriptor write.
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean wasConnected = connected;
                connected = false;
                ready = false;
                // The link is removed from both maps before close, so link() and isCurrent stop
                // matching this gatt.
                synchronized (MyApplication.mGattMap) {
                    MyApplication.mGattMap.remove(mac);
                    sLinks.remove(mac);
                }
                g.close();
                // An upgrade still running, with otaSize not yet reset by an OTA_END answer,
                // reports -1.
                if (otaCallBack != null && otaSize > 0) {
                    postOta(-1);
                }
                // A link that never reached STATE_CONNECTED drops silently, so only connections
                // that were up broadcast a disconnect.
                if (wasConnected) {
                    send("state_disconnected", new Bundle());
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (!isCurrent(g)) {
                return;
            }
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic notifyChar = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
            writeChar = service == null ? null : service.getCharacteristic(WRITE_UUID);
            BluetoothGattDescriptor cccd = notifyChar == null ? null : notifyChar.getDescriptor(CCCD_UUID);
            // The device is disconnected if any piece is missing: the service, either
            // characteristic or the notify descriptor, or if setCharacteristicNotification fails.
            // The resulting STATE_DISCONNECTED then cleans up.
            if (writeChar == null || cccd == null || !g.setCharacteristicNotification(notifyChar, true)) {
                Log.i(TAG, "not a thermometer: " + mac);
                g.disconnect();
                return;
            }
            cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            // Enabling notifications takes both the local setCharacteristicNotification call and
            // this descriptor write to the device.
            g.writeDescriptor(cccd);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // The link becomes ready once; any later descriptor-write callback is ignored.
            if (!isCurrent(g) || ready) {
                return;
            }
            ready = true;
            send("state_connected", new Bundle());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (!isCurrent(g)) {
                return;
            }
            byte[] value = characteristic.getValue();
            // Progress counts image bytes without the opcode. For a 40-byte image it reports 40,
            // 80, then min(99, 100) = 99, leaving 100 to the OTA_END answer.
            if (value != null && value.length > 0 && value[0] == OTA_DATA && otaSize > 0) {
                otaSent += value.length - 1;
                postOta(Math.min(99, otaSent * 100 / otaSize));
            }
            // Each completed write, whatever its status, releases the next queued packet.
            writeNext();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] v = characteristic.getValue();
            if (!isCurrent(g) || v == null || v.length == 0) {
                return;
            }
            Bundle bundle = new Bundle();
            // The buffer starts after the opcode, and its reads are big-endian to match the
            // device.
            ByteBuffer buffer = ByteBuffer.wrap(v, 1, v.length - 1);
            switch (v[0]) {
                case LIVE_TEMPERATURE:
                    bundle.putSerializable("current_temperature", readTemperature(buffer));
                    send("current_temperature", bundle);
                    break;
                case HISTORY_TEMPERATURE:
                    bundle.putSerializable("history_temperature", readTemperature(buffer));
                    send("history_temperature", bundle);
                    break;
                case GET_BATTERY:
                    // Masking with & 0xff reads the percentage as unsigned.
                    bundle.putLong("battery_char", buffer.get() & 0xff);
                    send("battery_char", bundle);
                    break;
                case GET_VERSION:
                    // The version string is every byte after the opcode, decoded as ASCII.
                    bundle.putString("device_version", new String(v, 1, v.length - 1, Charset.forName("US-ASCII")));
                    send("device_version", bundle);
                    break;
                case GET_FIRMWARE_VERSION:
                    bundle.putString("firmware_device_version", new String(v, 1, v.length - 1, Charset.forName("US-ASCII")));
                    send("firmware_device_version", bundle);
                    break;
                case GET_MEMBER:
                    Log.i(TAG, mac + " last member " + buffer.getLong());
                    break;
                case OTA_END:
                    if (otaCallBack != null) {
                        // Answer byte 0 means accepted (100), and anything else gives -1. Setting
                        // otaSize to 0 ends the upgrade, so a later disconnect reports nothing.
                        postOta(buffer.get() == 0 ? 100 : -1);
                        otaSize = 0;
                    }
                    break;
            }
        }

        /** Hundredths of a degree divided by 100.0, so that e.g. 8890 is exactly 88.9. */
        private TemperatureInfo readTemperature(ByteBuffer buffer) {
            int unit = buffer.get();
            // Masking with & 0xffff reads the value as unsigned; for example, bytes 0x22 0xBA give
            // 8890.
            int hundredths = buffer.getShort() & 0xffff;
            int year = buffer.getShort() & 0xffff;
            // Java evaluates arguments left to right, so the four get() calls read month, day,
            // hour and minute in wire order.
            return new TemperatureInfo(hundredths / 100.0, unit, year, buffer.get(), buffer.get(), buffer.get(), buffer.get());
        }

        private void send(String action, Bundle bundle) {
            // Every broadcast carries the member this connection was opened for.
            bundle.putLong("member_id", memberId);
            BroadCast.getInstance().sendMsg(action, bundle);
        }

        private void postOta(final int progress) {
            // The callback is captured now, so the posted runnable uses the one that was set when
            // this progress value was produced.
            final CommonCallBack<Integer> callBack = otaCallBack;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.receiveMsg(progress);
                }
            });
        }
    }
}
