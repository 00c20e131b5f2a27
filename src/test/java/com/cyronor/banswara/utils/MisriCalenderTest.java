/*
 * Checks the Misri calendar helper. It converts one known date pair both ways, swaps digits for
 * Arabic-Indic ones while keeping '/', and names days and months, including out-of-range indexes.
 */
package com.cyronor.banswara.utils;

import static org.junit.Assert.*;

import org.junit.Test;

import java.text.SimpleDateFormat;

public class MisriCalenderTest {

    private final MisriCalender calendar = MisriCalender.newInstance();

    @Test
    public void convertsBothWays() throws Exception {
        // The result array is ordered year, month, day.
        assertArrayEquals(new int[]{1420, 9, 25}, calendar.getMisriDate(new SimpleDateFormat("yyyy-MM-dd").parse("2000-01-01")));
        assertEquals("2000-01-01", new SimpleDateFormat("yyyy-MM-dd").format(calendar.misriToGregorian(1420, 9, 25)));
    }

    @Test
    public void arabicDigitsKeepTheSeparators() {
        assertEquals("٢٥/٠٩/١٤٢٠", calendar.convertNumberToArabic("25/09/1420"));
    }

    @Test
    public void namesDaysAndMonths() {
        // Days are 1-based (1 Sunday, 7 Saturday) and English months 0-based. Indexes 8, 12 and
        // Misri month -1 each give an empty string, which leaves the trailing space.
        assertEquals("Sunday Saturday ", calendar.getDay(1) + " " + calendar.getDay(7) + " " + calendar.getDay(8));
        assertEquals("January December ", calendar.getEnglishMonth(0) + " " + calendar.getEnglishMonth(11) + " " + calendar.getEnglishMonth(12));
        assertEquals("Shehre Moharramul Haram Zilhijjatil Haram ",
                calendar.getMisriMonth(0) + " " + calendar.getMisriMonth(11) + " " + calendar.getMisriMonth(-1));
    }
}
