package com.bravitia.csb.utils;

import com.bravitia.csb.MyApplication;
import com.bravitia.csb.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates and times as the app writes them: "yyyy-MM-dd", "yyyy-MM-dd HH:mm",
 * "yyyy-MM-dd HH:mm:ss" and "HH:mm". A formatter is made per call, as some callers run off the
 * main thread.
 */
public class DateTimeUtils {

    private static final String YMD = "yyyy-MM-dd";
    private static final String YMDHM = "yyyy-MM-dd HH:mm";
    private static final String YMDHMS = "yyyy-MM-dd HH:mm:ss";
    private static final String HM = "HH:mm";
    private static final long MINUTE = 60 * 1000L;

    private static String format(String pattern, long msec) {
        return new SimpleDateFormat(pattern).format(new Date(msec));
    }

    private static long parse(String pattern, String date) {
        try {
            return new SimpleDateFormat(pattern).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0L;
        }
    }

    public static String getCurrentTime() {
        return format(YMDHMS, System.currentTimeMillis());
    }

    public static String getCurrentDate() {
        return format(YMD, System.currentTimeMillis());
    }

    public static String getCurrentYMD() {
        return format(YMD, System.currentTimeMillis());
    }

    public static String getCurrentYMDHM() {
        return format(YMDHM, System.currentTimeMillis());
    }

    public static String getCurrentMinute() {
        return format(YMDHM, System.currentTimeMillis());
    }

    public static String getRecordTime() {
        return format(YMDHM, System.currentTimeMillis());
    }

    public static String getLastMinute() {
        return format(YMDHM, System.currentTimeMillis() - MINUTE);
    }

    public static String getCurrentHM() {
        return format(HM, System.currentTimeMillis());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; 0 when the text does not parse.
     */
    public static Long convertDateToMsec(String date) {
        return parse(YMDHMS, date);
    }

    public static String convertMsecToDate(String msec) {
        return format(YMDHMS, Long.parseLong(msec));
    }

    public static String convertMsecToYMD(String msec) {
        return format(YMD, Long.parseLong(msec));
    }

    public static long convertYMDToMsec(String ymd) {
        return parse(YMD, ymd);
    }

    public static long convertYMDHMToMsec(String ymdhm) {
        return parse(YMDHM, ymdhm);
    }

    /**
     * A time of day, for comparing with another.
     */
    public static long convertHMToMsec(String hm) {
        return parse(HM, hm);
    }

    /**
     * The time of day the given hours later, past midnight from 00:00 again.
     */
    public static String getNextHour(String hm, int hours) {
        return format(HM, parse(HM, hm) + hours * 60 * MINUTE);
    }

    public static String getNextDay(String ymd, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parse(YMD, ymd));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(YMD, calendar.getTimeInMillis());
    }

    public static String getNextMinute(String ymdhm, int minutes) {
        return format(YMDHM, parse(YMDHM, ymdhm) + minutes * MINUTE);
    }

    /**
     * Minutes from the first to the last history entry ("yyyy-MM-dd HH:mm"); 0 when there is only
     * one entry.
     */
    public static long getRemainTimeFromHistory(String start, String end) {
        if (end == null) {
            return 0;
        }
        return (parse(YMDHM, end) - parse(YMDHM, start)) / MINUTE;
    }

    /**
     * Whether the picked day is not after today.
     */
    public static boolean getRemainTimeYMD(String today, String picked) {
        return parse(YMD, picked) <= parse(YMD, today);
    }

    /**
     * Whether the picked time of day is not after now.
     */
    public static boolean getRemainTimeHM(String now, String picked) {
        return parse(HM, picked) <= parse(HM, now);
    }

    /**
     * Whether the other time is later than now.
     */
    public static boolean getRemainTimeYMDHMFlag(String now, String other) {
        return parse(YMDHM, other) > parse(YMDHM, now);
    }

    /**
     * The time from one "yyyy-MM-dd HH:mm" to another, in hours and minutes.
     */
    public static String getRemainTimeYMDHM(String from, String to) {
        long minutes = (parse(YMDHM, to) - parse(YMDHM, from)) / MINUTE;
        MyApplication app = MyApplication.getInstance();
        return minutes / 60 + app.getString(R.string.temp_remind_7)
                + minutes % 60 + app.getString(R.string.temp_continue_c_m);
    }

    /**
     * Whether two "yyyy-MM-dd HH:mm:ss" times are less than ten minutes apart.
     */
    public static boolean getLastTenMinute(String picked, String last) {
        return Math.abs(parse(YMDHMS, picked) - parse(YMDHMS, last)) < 10 * MINUTE;
    }
}
