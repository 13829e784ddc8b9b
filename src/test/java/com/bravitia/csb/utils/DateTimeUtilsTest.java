/*
 * Pins the text formats and arithmetic of DateTimeUtils. Day strings from the current-date helpers
 * must agree, and day steps cross month ends. Dates convert to milliseconds and back, and hour
 * steps wrap past midnight. In the comparisons, the first argument stands for now and the second
 * for the picked value.
 */
package com.bravitia.csb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    /** Rows saved under getCurrentYMD are queried by getCurrentDate; the OTA date is compared with equals. */
    @Test
    public void dayTextsMatch() {
        String today = DateTimeUtils.getCurrentDate();
        assertEquals(DateTimeUtils.getCurrentYMD(), today);
        // A step of 0 days gives back the same text.
        assertEquals(today, DateTimeUtils.getNextDay(today, 0));
        // The full timestamp begins with the same yyyy-MM-dd text.
        assertEquals(today, DateTimeUtils.getCurrentTime().substring(0, 10));
        // 2024 is a leap year: 02-28 plus one day is 02-29, plus two is 03-01.
        assertEquals("2024-03-01", DateTimeUtils.getNextDay("2024-02-28", 2));
        assertEquals(DateTimeUtils.getCurrentMinute(), DateTimeUtils.getCurrentYMDHM());
        assertEquals(DateTimeUtils.getCurrentMinute(),
                DateTimeUtils.getNextMinute(DateTimeUtils.getLastMinute(), 1));
    }

    @Test
    public void timesConvertBothWays() {
        Long msec = DateTimeUtils.convertDateToMsec("2024-05-06 07:08:09");
        assertEquals("2024-05-06 07:08:09", DateTimeUtils.convertMsecToDate(String.valueOf(msec)));
        assertEquals("2024-05-06", DateTimeUtils.convertMsecToYMD(String.valueOf(msec)));
        // Text without a time part does not fit the full pattern and yields 0 instead of a date.
        assertEquals(0L, DateTimeUtils.convertDateToMsec("2024-05-06").longValue());
        // The minute form drops the seconds, so 07:08 is 9 s, 9000 ms, before 07:08:09.
        assertEquals(msec - 9000, DateTimeUtils.convertYMDHMToMsec("2024-05-06 07:08"));
    }

    @Test
    public void nextHourWrapsAtMidnight() {
        assertEquals("10:30", DateTimeUtils.getNextHour("09:30", 1));
        // 23 + 2 = 25 wraps to 01, and the minutes are kept.
        assertEquals("01:05", DateTimeUtils.getNextHour("23:05", 2));
        // 23 + 23 = 46, and 46 - 24 gives 22.
        assertEquals("22:00", DateTimeUtils.getNextHour("23:00", 23));
    }

    @Test
    public void remainTimeChecksKeepTheirSenses() {
        // picked day and time of day are accepted when not later than now
        assertTrue(DateTimeUtils.getRemainTimeYMD("2024-05-06", "2024-05-06"));
        assertFalse(DateTimeUtils.getRemainTimeYMD("2024-05-06", "2024-05-07"));
        assertTrue(DateTimeUtils.getRemainTimeHM("09:00", "08:59"));
        assertFalse(DateTimeUtils.getRemainTimeHM("09:00", "09:01"));
        // the flag is true only for a time later than now
        assertTrue(DateTimeUtils.getRemainTimeYMDHMFlag("2024-05-06 09:00", "2024-05-06 09:01"));
        assertFalse(DateTimeUtils.getRemainTimeYMDHMFlag("2024-05-06 09:00", "2024-05-06 09:00"));
        // history span in minutes, 0 with a single entry
        assertEquals(61, DateTimeUtils.getRemainTimeFromHistory("2024-05-06 23:30", "2024-05-07 00:31"));
        assertEquals(0, DateTimeUtils.getRemainTimeFromHistory("2024-05-06 23:30", null));
        // 23:30 to 01:00 is 90 minutes, written as 1 hour and 30 minutes in the expected text.
        assertEquals("1小时30分钟", DateTimeUtils.getRemainTimeYMDHM("2024-05-06 23:30", "2024-05-07 01:00"));
    }

    @Test
    public void recordsUnderTenMinutesApartAreRepeats() {
        // 8 min 59 s apart counts as a repeat. The next line shows that the order of the two times
        // does not matter.
        assertTrue(DateTimeUtils.getLastTenMinute("2024-05-06 09:09:00", "2024-05-06 09:00:01"));
        assertTrue(DateTimeUtils.getLastTenMinute("2024-05-06 09:00:00", "2024-05-06 09:05:00"));
        // Exactly 10 minutes apart is no longer a repeat.
        assertFalse(DateTimeUtils.getLastTenMinute("2024-05-06 09:10:00", "2024-05-06 09:00:00"));
    }
}
