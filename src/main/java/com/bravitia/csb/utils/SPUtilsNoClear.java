/*
 * Stores booleans and strings in a private preferences file of its own, through whatever context
 * the caller passes. Missing booleans read as false and missing strings as empty unless a default
 * is given. Writes are applied asynchronously.
 */
package com.bravitia.csb.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings that outlive a logout (alarm message, vibration, guard notice, OTA reminder date):
 * kept in a file of their own that clearSharedPreference does not touch.
 */
public class SPUtilsNoClear {

    /**
     * Must differ from the file name PreferencesUtils uses, or clearing that file would erase
     * these settings too.
     */
    private static final String FILE_NAME = "sp_no_clear";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }
}
