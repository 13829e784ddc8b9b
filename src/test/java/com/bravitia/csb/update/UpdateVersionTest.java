package com.bravitia.csb.update;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.bravitia.csb.TestServer;
import com.bravitia.csb.activity.HomeActivity;
import com.bravitia.csb.activity.menubottom.Records;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SPUtilsNoClear;
import com.bravitia.csb.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home asks the server for the app's release and offers the update only when it is newer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateVersionTest {

    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing())
                return (AlertDialog) dialog;
        return null;
    }

    @Test
    public void onlyANewerReleaseIsOfferedAndItsApkGoesToTheInstaller() {
        Application app = RuntimeEnvironment.getApplication();
        Records.shareReady();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferencesUtils.putString("token", TestServer.register("13600000001", "secret1").get("token").getAsString());
        SPUtilsNoClear.putBoolean(app, "GUARD_SHOW", true);
        int installed = Util.getAppVersionCode();

        TestServer.setRelease(installed, "1.0", "same", 0, new byte[]{1});
        Robolectric.buildActivity(HomeActivity.class).setup();
        long end = System.currentTimeMillis() + 1000;
        TestServer.await(() -> System.currentTimeMillis() > end);
        assertNull(updateDialog());

        TestServer.setRelease(installed + 1, "1.1", "fixes", 0, new byte[]{1, 2, 3});
        Robolectric.buildActivity(HomeActivity.class).setup();
        TestServer.await(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().startsWith("1.1"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        TestServer.await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals("application/vnd.android.package-archive", install[0].getType());
    }
}
