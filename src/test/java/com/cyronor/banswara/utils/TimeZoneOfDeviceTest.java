/*
 * Tests the relative-time strings, the device zone id, the current timestamp format and the age
 * calculation. ago builds a "yyyy-MM-dd HH:mm:ss" timestamp the given number of seconds before
 * now, in the default zone. Most cases sit midway inside a unit, so a slow run cannot push them
 * across a boundary.
 */
package com.cyronor.banswara.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeZoneOfDeviceTest {

    private static String ago(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - seconds * 1000));
    }

    @Test
    public void timeAgoAcrossMinuteHourAndDayBounds() {
        // Units are floored: 30 seconds is 0 minutes and 59.5 minutes is 59. One hour or day uses
        // the singular.
        assertEquals("0 minutes ago", TimeZoneOfDevice.GetTimeAgo(ago(30)));
        assertEquals("59 minutes ago", TimeZoneOfDevice.GetTimeAgo(ago(59 * 60 + 30)));
        assertEquals("1 hour ago", TimeZoneOfDevice.GetTimeAgo(ago(61 * 60)));
        assertEquals("23 hours ago", TimeZoneOfDevice.GetTimeAgo(ago(23 * 3600 + 1800)));
        assertEquals("1 day ago", TimeZoneOfDevice.GetTimeAgo(ago(47 * 3600 + 1800)));
        assertEquals("2 days ago", TimeZoneOfDevice.GetTimeAgo(ago(50 * 3600)));
        // A time 2.5 hours ahead still reads "2 hours ago", so the size of the gap counts, not its
        // sign. Text that does not parse gives "0 minutes ago".
        assertEquals("2 hours ago", TimeZoneOfDevice.GetTimeAgo(ago(-2 * 3600 - 1800)));
        assertEquals("0 minutes ago", TimeZoneOfDevice.GetTimeAgo("yesterday"));
    }

    @Test
    public void shortTimeAgo() {
        // The short form uses "mins" and "hrs", with singular "1 hr" and "1 day". A
        // slash-separated date fails the expected pattern and yields "0 mins".
        assertEquals("5 mins", TimeZoneOfDevice.GetTimeShortAgo(ago(5 * 60 + 30)));
        assertEquals("1 hr", TimeZoneOfDevice.GetTimeShortAgo(ago(90 * 60)));
        assertEquals("3 hrs", TimeZoneOfDevice.GetTimeShortAgo(ago(3 * 3600 + 1800)));
        assertEquals("1 day", TimeZoneOfDevice.GetTimeShortAgo(ago(25 * 3600)));
        assertEquals("3 days", TimeZoneOfDevice.GetTimeShortAgo(ago(72 * 3600 + 1800)));
        assertEquals("0 mins", TimeZoneOfDevice.GetTimeShortAgo("2026/12/17"));
    }

    @Test
    public void zoneAndNow() throws Exception {
        assertEquals(TimeZone.getDefault().getID(), TimeZoneOfDevice.GetTimeZone());
        String now = TimeZoneOfDevice.getCurrentDateTimeFormat();
        assertTrue(now.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The timestamp must be within 2 seconds of the system clock.
        assertTrue(Math.abs(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(now).getTime() - System.currentTimeMillis()) < 2000);
    }

    @Test
    public void ageCountsWholeYears() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        // Months are 0-based, as in Calendar.MONTH; a birthday falling today counts the full 30
        // years.
        assertEquals(30, new TimeZoneOfDevice().getAge(year - 30, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
        // Calendar.add rolls over month and year ends, so the year is read again after it: a
        // birthday tomorrow still gives 29.
        today.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, new TimeZoneOfDevice().getAge(today.get(Calendar.YEAR) - 30, today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)));
        // A birth year in the future throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new TimeZoneOfDevice().getAge(year + 1, 0, 1));
    }
}
