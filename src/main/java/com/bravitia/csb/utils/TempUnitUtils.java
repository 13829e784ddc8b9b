/*
 * Stores each body's temperature unit in preferences and converts readings for display. The unit
 * is saved as "℃" or "℉" under the body id written as a decimal string. Every reader falls back to
 * "℃" when nothing is stored. autoConvetValue treats its input as Celsius and returns it rounded
 * to two decimals, converted to Fahrenheit first when that body's unit is "℉".
 */
package com.bravitia.csb.utils;

import android.content.Context;

import com.bravitia.csb.MyApplication;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class TempUnitUtils {

    private Context mContext;

    private DecimalFormat df;

    /**
     * The "#.00" pattern keeps two decimals and drops a leading zero, so 0.456 formats as ".46",
     * which parseDouble still reads as 0.46.
     */
    private TempUnitUtils() {
        // A point as decimal separator whatever the phone's language, so parseDouble reads it back.
        df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
        mContext = MyApplication.getInstance();
    }

    /**
     * The holder class is loaded, and the single instance built, only on the first getInstance
     * call; the JVM runs that class initialisation once even when threads race.
     */
    private static class SafeMode {
        private static final TempUnitUtils mTempUnit = new TempUnitUtils();
    }

    public static TempUnitUtils getInstance() {
        return SafeMode.mTempUnit;
    }

    public void convertUnitCtoF(long bodyId) {
        PreferencesUtils.putString(String.valueOf(bodyId), "℉");
    }

    public void convertUnitFtoC(long bodyId) {
        PreferencesUtils.putString(String.valueOf(bodyId), "℃");
    }

    //0 = ℃ 1= ℉
    public int getCurrentUnitNum(long bodyId) {
        String unit = PreferencesUtils.getString(String.valueOf(bodyId), "℃");
        // Any stored string other than the two unit signs also maps to 0.
        if(unit.equals("℃")) {
           return 0;
        } else if(unit.equals("℉"))
           return 1;
        return 0;
    }

    public String getCurrentUnit(long bodyId) {
        return PreferencesUtils.getString(String.valueOf(bodyId), "℃");
    }

    public double convertValueCtoF(double value) {
        // For example, 37 gives about 98.6000…, which formats as "98.60" and parses back to 98.6.
        return Double.parseDouble(df.format(value*1.8+32));
    }

    public double convertValueFtoC(double value) {
        return Double.parseDouble(df.format((value-32)/1.8));
    }

    public double autoConvetValue(long bodyId, double value) {
        double resultValue = 0;
        String unit = PreferencesUtils.getString(String.valueOf(bodyId), "℃");
        if(unit.equals("℃")) {
            // In Celsius the value is only rounded, so 36.567 becomes 36.57. A stored string
            // matching neither sign leaves the result at 0.
            resultValue = Double.parseDouble(df.format(value));
        } else if(unit.equals("℉")) {
            resultValue = convertValueCtoF(value);
        }
        return resultValue;
    }
}
