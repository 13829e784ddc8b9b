/*
 * Exercises BluetoothServices and BluetoothManagers under Robolectric and reads their results only
 * through the BroadCast actions they send, recorded as parallel action and bundle lists. With
 * Bluetooth off, a scan reports an empty found_devices list and connecting fails; with a
 * ThermometerStandIn installed for the MAC, connecting yields state_connected, stored history,
 * periodic live readings and answers to each sync command. Simulated time moves only when idle()
 * advances the main looper, so each check depends on idling long enough for the awaited broadcast.
 * close() shuts Bluetooth down and removes listeners before the next test.
 */
package com.bravitia.csb.bluetooth;

import android.os.Bundle;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.bluetooth.entity.TemperatureInfo;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.device.ThermometerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/** The BLE layer against the thermometer stand-in, through the broadcasts the member page reads. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLayerTest {
    static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * Kept in step with bundles; last() pairs them by index.
     */
    final List<String> actions = new ArrayList<>();
    final List<Bundle> bundles = new ArrayList<>();

    @Before
    public void listen() {
        BroadCast.getInstance().receiveMsg(new MsgCallback() {
            @Override
            public void receiveMsg(String msg) {
            }

            @Override
            public void receiveMsg(String msg, Bundle bundle) {
                actions.add(msg);
                bundles.add(bundle);
            }
        });
    }

    @After
    public void close() {
        BluetoothManagers.getInstance().closeBluetooth();
        BroadCast.getInstance().unregisterReceiver();
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due, which is what
     * lets the BLE layer's delayed work and the device's periodic readings happen.
     */
    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The last bundle sent with this action, or null. */
    Bundle last(String action) {
        // Walks backwards so the newest matching broadcast wins; returns null when the action
        // never came, and callers then fail with a NullPointerException.
        for (int i = actions.size() - 1; i >= 0; i--) {
            if (actions.get(i).equals(action)) {
                return bundles.get(i);
            }
        }
        return null;
    }

    @Test
    public void bluetoothOffFindsNothing() {
        assertFalse(BluetoothManagers.getInstance().checkBluetoothState());
        BluetoothManagers.getInstance().startScanBluetoothDevice(7L, true);
        // Within 6000 ms of simulated time the scan has ended and sent found_devices, here an
        // empty list.
        idle(6000);
        assertTrue(((List<?>) last("found_devices").getSerializable("found_devices")).isEmpty());
        assertFalse(new BluetoothServices().connectDevice(7L, MAC, true));
    }

    @Test
    public void connectedThermometerReportsAndObeys() {
        // install() returns the device itself, so it can be created and installed in one
        // expression.
        ThermometerStandIn device = new ThermometerStandIn("SN20240001", MAC).install();
        Calendar minute = Calendar.getInstance();
        minute.set(2024, Calendar.MARCH, 5, 8, 30);
        // Readings are sent as hundredths of a degree: 3712 comes back as 37.12.
        device.addHistory(minute.getTimeInMillis(), 3712);
        BluetoothServices services = new BluetoothServices();
        // connectDevice with true connects; the same call with false later disconnects.
        assertTrue(services.connectDevice(7L, MAC, true));
        idle(1000);
        assertEquals(7L, last("state_connected").getLong("member_id"));
        // mGattMap holds the open connection under its MAC until the disconnect empties it.
        assertTrue(MyApplication.mGattMap.containsKey(MAC));

        // stored history, then the year-3000 end marker
        int first = actions.indexOf("history_temperature");
        TemperatureInfo stored = (TemperatureInfo) bundles.get(first).getSerializable("history_temperature");
        assertEquals(37.12, stored.getTemperature(), 0);
        // Calendar.MARCH is 2 in Calendar, yet the entry reports month 3, so the broadcast month
        // is 1-based.
        assertEquals("2024-3-5 8:30", stored.getYear() + "-" + stored.getMonth() + "-" + stored.getDay() + " " + stored.getHour() + ":" + stored.getMin());
        assertEquals(3000, ((TemperatureInfo) last("history_temperature").getSerializable("history_temperature")).getYear());

        // One LIVE_PERIOD of idling lets the device send at least one live reading.
        idle(ThermometerStandIn.LIVE_PERIOD);
        Bundle live = last("current_temperature");
        assertEquals(7L, live.getLong("member_id"));
        TemperatureInfo reading = (TemperatureInfo) live.getSerializable("current_temperature");
        // Comparing String.valueOf avoids a float tolerance: the reading must print exactly as
        // 36.5.
        assertEquals("36.5", String.valueOf(reading.getTemperature()));
        assertEquals(0, reading.getUnit());
        // Before synTime the device clock gives year 2000; after it, the current year.
        assertEquals(2000, reading.getYear());

        // status code "device on", the time sync, battery, both versions, member, screen
        device.setTemperature(8890);
        assertTrue(services.synTime(MAC));
        assertTrue(services.synMember(MAC, 7L));
        assertTrue(services.synLDE(MAC, true));
        services.synBattery(MAC);
        assertTrue(services.synDeviceVersion(MAC));
        assertTrue(services.synDeviceFirmwareVersion(MAC));
        idle(ThermometerStandIn.LIVE_PERIOD);
        reading = (TemperatureInfo) last("current_temperature").getSerializable("current_temperature");
        assertEquals("88.9", String.valueOf(reading.getTemperature()));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), reading.getYear());
        // The battery level arrives as a long under battery_char.
        assertEquals(80L, last("battery_char").getLong("battery_char"));
        assertEquals("SW8.00", last("device_version").getString("device_version"));
        assertEquals("HW1.00", last("firmware_device_version").getString("firmware_device_version"));
        // synMember and synLDE are checked on the device's own state, not through broadcasts.
        assertEquals(7L, device.getMemberId());
        assertTrue(device.isLedOn());

        // the unit reaches the device, whose readings and status codes follow it
        assertTrue(services.synTempUnit(MAC, 1));
        idle(ThermometerStandIn.LIVE_PERIOD);
        assertEquals(1, device.getUnit());
        reading = (TemperatureInfo) last("current_temperature").getSerializable("current_temperature");
        assertEquals(1, reading.getUnit());
        // After switching to unit 1 the same 88.9 reading arrives as 192.02, which matches 88.9 ×
        // 9 / 5 + 32.
        assertEquals("192.02", String.valueOf(reading.getTemperature()));

        assertTrue(services.connectDevice(7L, MAC, false));
        // 100 ms is enough here for state_disconnected to be sent.
        idle(100);
        assertEquals(7L, last("state_disconnected").getLong("member_id"));
        assertTrue(MyApplication.mGattMap.isEmpty());
    }

    @Test
    public void missingMacIsIgnored() {
        // A null or empty MAC makes each call return false or do nothing without throwing;
        // synTempUnit with a valid MAC also returns false, because this test never connected it.
        BluetoothServices services = new BluetoothServices();
        assertFalse(services.connectDevice(7L, null, true));
        assertFalse(services.synLDE("", true));
        assertFalse(services.synBattery(null));
        services.closeConnectingDevice(null);
        assertFalse(services.synTempUnit(MAC, 1));
    }
}
