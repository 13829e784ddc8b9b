package com.bravitia.csb.utils;

import android.content.Context;

/**
 * For each thermometer (by MAC), the member whose data it held when last disconnected.
 */
public class SPUtilsBle {

    private static final String FILE_NAME = "sp_ble";

    public static void putLong(Context context, String mac, long memberId) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putLong(mac, memberId).apply();
    }

    public static long getLong(Context context, String mac) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(mac, 0L);
    }
}
