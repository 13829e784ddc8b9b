package com.bravitia.csb.utils;

/**
 * The screens' log helper; they hold it but write through android.util.Log.
 */
public class LogUtils {

    private LogUtils() {
    }

    private static class SafeMode {
        private static final LogUtils mLog = new LogUtils();
    }

    public static LogUtils getInstance() {
        return SafeMode.mLog;
    }
}
