/*
 * Reads and writes one private SharedPreferences file through the application instance, so callers
 * need no context of their own. Each put is applied asynchronously. Getters fall back to null for
 * strings and 0 for longs unless a default is given.
 */
package com.bravitia.csb.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.bravitia.csb.MyApplication;

/**
 * The login and session store (token, account, settings per member). Logout clears it whole.
 */
public class PreferencesUtils {

    private static final String FILE_NAME = "preferences";

    private static SharedPreferences getPreferences() {
        return MyApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        // apply writes to disk in the background, but the new value can be read from memory at
        // once.
        getPreferences().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static long getLong(String key) {
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public static void clearSharedPreference(Context context) {
        // Opens the same file by name through the given context, so it clears everything the other
        // methods here wrote.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
