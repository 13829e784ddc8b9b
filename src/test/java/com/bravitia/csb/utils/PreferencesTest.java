/*
 * Writes to three stores, PreferencesUtils, SPUtilsNoClear and SPUtilsBle, then calls
 * PreferencesUtils.clearSharedPreference. Only the PreferencesUtils keys are expected to be wiped.
 * The other two keep the guard flag, the OTA date and the per-MAC value.
 */
package com.bravitia.csb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @Test
    public void logoutClearsTheSessionButKeepsTheLastingSettings() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesUtils.putString("token", "t1");
        PreferencesUtils.putLong("accountId", 7);
        SPUtilsNoClear.putBoolean(context, "GUARD_SHOW", true);
        SPUtilsNoClear.putString(context, "OTA_DATE", "2024-03-01");
        SPUtilsBle.putLong(context, "AA:BB", 7);

        PreferencesUtils.clearSharedPreference(context);

        assertNull(PreferencesUtils.getString("token"));
        // A cleared long key reads back as 0, and a cleared string key as null.
        assertEquals(0L, PreferencesUtils.getLong("accountId"));
        assertTrue(SPUtilsNoClear.getBoolean(context, "GUARD_SHOW", false));
        assertEquals("2024-03-01", SPUtilsNoClear.getString(context, "OTA_DATE", "x"));
        assertEquals(7L, SPUtilsBle.getLong(context, "AA:BB"));
    }
}
