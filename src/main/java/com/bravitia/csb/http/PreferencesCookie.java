package com.bravitia.csb.http;

import android.content.Context;

/**
 * The cookie store the two cookie interceptors share, in its own preferences file.
 */
public class PreferencesCookie {
    private static final String FILE_NAME = "cookie";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
