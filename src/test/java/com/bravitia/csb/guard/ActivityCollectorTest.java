/*
 * Checks the static ActivityCollector registry. Screens it holds, a repeated one included, are
 * reported as present. Removing a screen drops it. removeAllActivity finishes every screen it
 * still holds and leaves none reported. A screen that finished by itself counts as absent.
 */
package com.bravitia.csb.guard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityCollectorTest {

    public static class ScreenA extends Activity {
    }

    public static class ScreenB extends Activity {
    }

    @Test
    public void tracksOpenScreensAndClosesThemAll() {
        Activity a = Robolectric.buildActivity(ScreenA.class).create().get();
        Activity b = Robolectric.buildActivity(ScreenB.class).create().get();
        ActivityCollector.addActivity(a, a.getClass());
        // The same activity is added a second time here, yet the checks below still expect ScreenA
        // gone after removeAllActivity.
        ActivityCollector.addActivity(a, a.getClass());
        ActivityCollector.addActivity(b, b.getClass());
        assertTrue(ActivityCollector.isActivityExist(ScreenA.class));

        ActivityCollector.removeActivity(b);
        assertFalse(ActivityCollector.isActivityExist(ScreenB.class));
        // b is registered again so the isFinishing check on b below shows that removeAllActivity
        // reaches it too.
        ActivityCollector.addActivity(b, b.getClass());

        ActivityCollector.removeAllActivity();
        assertTrue(a.isFinishing());
        assertTrue(b.isFinishing());
        assertFalse(ActivityCollector.isActivityExist(ScreenA.class));
    }

    @Test
    public void aFinishedScreenDoesNotCount() {
        Activity a = Robolectric.buildActivity(ScreenA.class).create().get();
        ActivityCollector.addActivity(a, a.getClass());
        // finish() is called without removeActivity, so the assertion expects isActivityExist to
        // pass over an activity that is finishing even while it is still registered.
        a.finish();
        assertFalse(ActivityCollector.isActivityExist(ScreenA.class));
    }
}
