/*
 * Drives the device-management screen under Robolectric with one stored connected device for
 * member 7 and checks the row's texts, its switches, the firmware-upgrade path and disconnecting.
 * Each test starts in open(), which clears stored devices, stores one, registers a BroadCast
 * listener that appends every action and its bundle to two parallel lists, then builds the
 * activity and drains the main looper. Assertions find the latest bundle for an action through
 * lastIndexOf in actions, then read the same index in bundles, so both lists must always grow
 * together. close() unregisters listeners so a later test's broadcasts do not land in this
 * instance's lists.
 */
package com.bravitia.csb.activity.menuleft;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.broadcast.BroadCast;
import com.bravitia.csb.broadcast.MsgCallback;
import com.bravitia.csb.db.DbManagers;
import com.norvino.ota.OtaUpgradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manage the connected thermometers and disconnect one, on the device-management screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {
    /**
     * One MAC ties the stored row, the broadcast bundles and the OTA intent extra together.
     */
    static final String MAC = "C0:FF:EE:00:00:01";
    /**
     * Parallel to bundles: entry i here is the action whose bundle is entry i there.
     */
    final List<String> actions = new ArrayList<>();
    final List<Bundle> bundles = new ArrayList<>();
    DeviceManageActivity activity;

    @Before
    public void open() {
        // Clearing first makes this device the only stored one, so the row at position 0 is always
        // it.
        DbManagers.getInstance().delAllConnectedDevice();
        // Member id 7 is what the open and disconnect bundles must carry; both trailing flags
        // start false, so the low-alarm tap can be seen switching its flag on.
        DbManagers.getInstance().addConnectedDeviceInfo(7L, "SN20240001", MAC, "Tom",
                "电量充足", "2027-01-01", "SW8.00", false, false);
        // Registered before the activity is built, so broadcasts sent while the screen sets up,
        // such as close_led_mac, are recorded too.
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
        // setup() runs the activity through create, start and resume; idling then runs work posted
        // to the main thread, which includes BroadCast deliveries.
        activity = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
    }

    @After
    public void close() {
        BroadCast.getInstance().unregisterReceiver();
    }

    /**
     * Forces a measure and layout at a fixed 1080×1920 so the RecyclerView creates its child
     * views; without it getChildCount stays 0. Returns null when the list has no rows, which the
     * disconnect test relies on. Tests call it afresh after each click instead of keeping an older
     * view.
     */
    View row() {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.sdrv_device);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildCount() == 0 ? null : list.getChildAt(0);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Drains the main looper after the click so broadcasts and UI updates the click posts have run
     * before anything is asserted.
     */
    void click(View row, int id) {
        row.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rowShowsTheThermometerAndItsSwitchesWork() throws IOException {
        View row = row();
        // The first row's number is the label string followed by the two-digit "01".
        assertEquals(activity.getString(R.string.temp_device) + "01", text(row, R.id.tv_device_num));
        assertEquals("Tom", text(row, R.id.tv_device_member_name));
        assertEquals("SN20240001", text(row, R.id.tv_device_serial_num));
        assertEquals("2027-01-01", text(row, R.id.tv_device_deadline));
        assertEquals(activity.getString(R.string.device_version_num) + "SW8.00", text(row, R.id.tv_device_upgrade));
        // Opening the screen alone has already sent close_led_mac for the row's MAC, before any
        // tap.
        assertEquals(MAC, bundles.get(actions.lastIndexOf("close_led_mac")).getString("close_led_mac"));

        click(row, R.id.iv_device_screen);
        Bundle open = bundles.get(actions.lastIndexOf("open_led_mac"));
        assertEquals(MAC, open.getString("open_led_mac"));
        assertEquals(7L, open.getLong("member_id"));

        // The low-alarm tap is written straight to the database, so it is checked there rather
        // than on screen.
        click(row(), R.id.iv_device_low_alarm);
        assertTrue(DbManagers.getInstance().queryConnectedDevice(7L).isAlarmToggle());

        // upgrade without a firmware file: only the toast
        File bin = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "thermometer.bin");
        bin.delete();
        // Dropping earlier started activities makes the assertNull below see only what this
        // upgrade attempt starts.
        shadowOf(activity).clearNextStartedActivities();
        click(row(), R.id.tv_device_upgrade);
        // The upgrade tap only opens a confirmation dialog; the missing file is noticed once its
        // confirm button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_oad_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(activity.getString(R.string.no_file), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        bin.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so exists() keeps the
        // assertion true on a rerun.
        assertTrue(bin.createNewFile() || bin.exists());
        click(row(), R.id.tv_device_upgrade);
        Dialog prompt = ShadowDialog.getLatestDialog();
        prompt.findViewById(R.id.tv_dialog_oad_confirm).performClick();
        shadowOf(getMainLooper()).idle();
        // With the file present, confirming starts OtaUpgradeActivity with the MAC as OTA_MAC and
        // also broadcasts disconnect_mac for the same device.
        Intent ota = shadowOf(activity).getNextStartedActivity();
        assertEquals(OtaUpgradeActivity.class.getName(), ota.getComponent().getClassName());
        assertEquals(MAC, ota.getStringExtra("OTA_MAC"));
        assertEquals(MAC, bundles.get(actions.lastIndexOf("disconnect_mac")).getString("disconnect_mac"));
    }

    @Test
    public void disconnectRemovesTheRow() {
        // A single tap broadcasts the disconnect with MAC and member id, deletes the stored row,
        // empties the list and shows the ll_device_no view.
        click(row(), R.id.tv_device_disconnect);
        Bundle disconnect = bundles.get(actions.lastIndexOf("disconnect_mac"));
        assertEquals(MAC, disconnect.getString("disconnect_mac"));
        assertEquals(7L, disconnect.getLong("member_id"));
        assertNull(DbManagers.getInstance().queryConnectedDevice(7L));
        assertNull(row());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_device_no).getVisibility());
    }
}
