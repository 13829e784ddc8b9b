package com.bravitia.csb.guard;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The open screens, one per class (a later instance replaces the earlier), so the app can close
 * them all at once and ask whether a screen is showing.
 */
public class ActivityCollector {

    private static final Map<Class<?>, Activity> mActivities = new LinkedHashMap<>();

    public static void addActivity(Activity activity, Class<?> clazz) {
        mActivities.put(clazz, activity);
    }

    public static void removeActivity(Activity activity) {
        Iterator<Activity> it = mActivities.values().iterator();
        while (it.hasNext()) {
            if (it.next() == activity) {
                it.remove();
            }
        }
    }

    public static void removeAllActivity() {
        for (Activity activity : new ArrayList<>(mActivities.values())) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }

    /**
     * Entries are not removed when a screen is destroyed, so a finishing or destroyed one does
     * not count.
     */
    public static boolean isActivityExist(Class<?> clazz) {
        Activity activity = mActivities.get(clazz);
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
