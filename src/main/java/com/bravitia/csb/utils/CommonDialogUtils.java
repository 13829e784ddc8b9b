/*
 * Keeps one app-wide Dialog in a lazily created singleton, so all callers share the same mDialog
 * slot. createDialog first closes whatever dialog is showing. It then puts the caller's view in a
 * title-less dialog with a transparent background, sized by fractions of the screen. setAnimations
 * acts on that current dialog, so it only has an effect after createDialog.
 */
package com.bravitia.csb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows one custom dialog at a time; a new one closes the one before.
 */
public class CommonDialogUtils {

    private Dialog mDialog;

    private CommonDialogUtils() {
    }

    /**
     * The holder class loads on the first getInstance call, which gives a lazy instance without
     * locking.
     */
    private static class SafeMode {
        private static final CommonDialogUtils mDialogUtils = new CommonDialogUtils();
    }

    public static CommonDialogUtils getInstance() {
        return SafeMode.mDialogUtils;
    }

    /**
     * The ratios are fractions of the screen's width and height; a height of 0 wraps the content.
     */
    public void createDialog(Activity activity, View view, int gravity, double widthRatio, double heightRatio) {
        exitDialog();
        // A view can have only one parent. Detaching it lets the same view go into a new dialog
        // even if the old one still holds it.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mDialog = new Dialog(activity);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(view);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Window window = mDialog.getWindow();
        window.setGravity(gravity);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (dm.widthPixels * widthRatio);
        // Example: on a 1080 by 1920 screen, widthRatio 0.8 and heightRatio 0.5 give 864 by 960
        // pixels; heightRatio 0 gives 864 wide and as tall as the content.
        lp.height = heightRatio == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : (int) (dm.heightPixels * heightRatio);
        window.setAttributes(lp);
        mDialog.show();
    }

    public void setAnimations(int styleRes) {
        if (mDialog != null) {
            mDialog.getWindow().setWindowAnimations(styleRes);
        }
    }

    public void exitDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the dialog's screen is already gone
            }
        }
        // Cleared even when the dialog was not showing, so setAnimations does nothing until the
        // next createDialog.
        mDialog = null;
    }
}
