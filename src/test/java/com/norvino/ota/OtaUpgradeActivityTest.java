/*
 * Runs OtaUpgradeActivity against the ThermometerStandIn on the Robolectric main looper. The first
 * test writes a 1000-byte image to thermometer.bin under Constants.SD_FOLDER. BluetoothServices
 * then connects and disconnects, and the activity starts with the MAC as the OTA_MAC extra. The
 * test expects success text, a full progress bar and the exact bytes stored on the device, with
 * the activity finishing 2 s later. The second test removes the file and expects error text and no
 * firmware on the device.
 */
package com.norvino.ota;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.MyApplication;
import com.bravitia.csb.bluetooth.BluetoothManagers;
import com.bravitia.csb.bluetooth.BluetoothServices;
import com.bravitia.csb.device.ThermometerStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The firmware file goes to the thermometer, whose link the member page has just dropped. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeActivityTest {
    static final String MAC = "C0:FF:EE:00:00:01";

    @After
    public void close() {
        // BluetoothManagers is reached through getInstance, so it is closed after each test to end
        // the links that test opened.
        BluetoothManagers.getInstance().closeBluetooth();
    }

    static void idle(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    OtaUpgradeActivity start() {
        Intent intent = new Intent(MyApplication.getInstance(), OtaUpgradeActivity.class).putExtra("OTA_MAC", MAC);
        return Robolectric.buildActivity(OtaUpgradeActivity.class, intent).setup().get();
    }

    String progressText(OtaUpgradeActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_progress)).getText().toString();
    }

    @Test
    public void firmwareFileReachesTheDevice() throws IOException {
        ThermometerStandIn device = new ThermometerStandIn("SN20240001", MAC).install();
        byte[] image = new byte[1000];
        for (int i = 0; i < image.length; i++) {
            // i * 7 is truncated to a byte, so the values wrap every 256 and the image is not a
            // constant fill.
            image[i] = (byte) (i * 7);
        }
        new File(Constants.SD_FOLDER).mkdirs();
        try (FileOutputStream out = new FileOutputStream(Constants.SD_FOLDER + "/thermometer.bin")) {
            out.write(image);
        }
        BluetoothServices page = new BluetoothServices();
        // The link is opened and given 1 s of looper time. The same call with false is then made
        // before the activity starts.
        page.connectDevice(7L, MAC, true);
        idle(1000);
        page.connectDevice(7L, MAC, false);

        OtaUpgradeActivity activity = start();
        idle(2500);
        assertEquals(activity.getString(R.string.promote_success), progressText(activity));
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.uv_progress)).getProgress());
        assertArrayEquals(image, device.getFirmware());
        idle(2000);
        // The activity is expected to close itself within a further 2 s after success.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingFirmwareFileIsAnError() {
        ThermometerStandIn device = new ThermometerStandIn("SN20240001", MAC).install();
        new File(Constants.SD_FOLDER + "/thermometer.bin").delete();
        OtaUpgradeActivity activity = start();
        idle(3000);
        assertEquals(activity.getString(R.string.promote_error), progressText(activity));
        // Without a file no image is accepted, so the device still reports null.
        assertNull(device.getFirmware());
    }
}
