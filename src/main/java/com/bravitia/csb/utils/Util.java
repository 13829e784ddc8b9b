package com.bravitia.csb.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.bravitia.csb.Constants;
import com.bravitia.csb.MyApplication;

/**
 * Strings of the screen's resources, the app's version, and sizes scaled to the screen: the
 * layout is drawn for a reference screen of Constants.NORMAL_WIDTH by NORMAL_HEIGHT dp.
 */
public class Util {

    private Context mContext;

    public Util(Context context) {
        mContext = context;
    }

    public String getStringResource(int resId) {
        return mContext.getString(resId);
    }

    private static PackageInfo getPackageInfo() {
        MyApplication app = MyApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getAppVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getAppVersionName() {
        return getPackageInfo().versionName;
    }

    public static boolean isEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static DisplayMetrics getDisplayMetrics() {
        return MyApplication.getInstance().getResources().getDisplayMetrics();
    }

    /**
     * A width in reference dp to pixels of this screen.
     */
    public static float dp2pxW(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().widthPixels / Constants.NORMAL_WIDTH;
    }

    /**
     * A height in reference dp to pixels of this screen.
     */
    public static float dp2pxH(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().heightPixels / Constants.NORMAL_HEIGHT;
    }

    public static float dp2px(float dp) {
        return dp * getDisplayMetrics().density;
    }

    /**
     * A height in pixels, scaled by how much taller this screen is than the reference one.
     */
    public static float adjustHeight(Context context, float px) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return px * (dm.heightPixels / dm.density) / Constants.NORMAL_HEIGHT;
    }
}
