package com.bravitia.csb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.x;

/**
 * The app process starts from the manifest: MyApplication.onCreate sets up xUtils, crash
 * reporting, the refresh layouts and the country names.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsFromManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, MyApplication.getInstance());
        // xUtils keeps the first Application it is given; an earlier test in this JVM may have made it
        assertTrue(x.app() instanceof MyApplication);
        assertEquals(app.getString(R.string.zh_CN), MyApplication.mCountryMap.get("zh_CN"));
        assertEquals(app.getString(R.string.en_CL), MyApplication.mCountryMap.get("en_CL"));
    }
}
