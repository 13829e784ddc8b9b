package com.bravitia.csb.utils;

/**
 * The screens' popup helper; they hold it but show their popups through CommonDialogUtils.
 */
public class PopupWindowUtils {

    private PopupWindowUtils() {
    }

    private static class SafeMode {
        private static final PopupWindowUtils mPop = new PopupWindowUtils();
    }

    public static PopupWindowUtils getInstance() {
        return SafeMode.mPop;
    }
}
