/*
 * Converts between Gregorian dates and a tabular Misri (Islamic) calendar by way of Julian day
 * numbers. It also supplies display helpers for Arabic-Indic digits and for English names of
 * weekdays, Gregorian months and Misri months. getMisriDate turns Gregorian fields into a Julian
 * day and then runs them through 30-year cycle arithmetic, and misriToGregorian runs the reverse
 * path and rebuilds a Date. Nothing is kept between calls, so one instance from newInstance serves
 * any number of conversions. getMisriDate yields months 1 to 12, while the name lookups take
 * indexes 0 to 11.
 */
package com.cyronor.banswara.utils;

import java.util.Calendar;
import java.util.Date;

public class MisriCalender {
    public static MisriCalender newInstance() {
        return new MisriCalender();
    }

    /**
     * Returns {year, month, day} with month 1 to 12, built from the fields of currentDate as read
     * in the device's default time zone.
     */
    public int[] getMisriDate(Date currentDate) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);

        int year;
        int month;
        int day;

        int jd;

        int km=0;

        int iln=0;

        int jh=0;
        int lh=0;

        int n=0;

        int misriYear=0;
        int misriMonth=0;
        int misriDay=0;

            year=cal.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so one is added here because both Julian day formulas
            // expect months 1 to 12.
            month=cal.get(Calendar.MONTH)+1;
            day=cal.get(Calendar.DAY_OF_MONTH);

            // Julian day number: Gregorian formula after 1582-10-14, Julian calendar formula before
            if (year > 1582 || (year == 1582 && month > 10) || ((year == 1582 && month == 10) && day > 14)) {
                // The formula relies on Java integer division truncating toward zero: (month - 14)
                // / 12 is -1 for January and February and 0 otherwise, which folds those two
                // months into the previous year.
                jd = ((1461 * (year + 4800 + (month - 14) / 12)) / 4 + (367 * (month - 2 - 12 * ((month - 14) / 12))) / 12 - (3 * ((year + 4900 + (month - 14) / 12) / 100)) / 4 + day - 32075);
            } else {
                jd = 367 * year - (7 * (year + 5001 + (month - 9) / 7)) / 4 + (275 * month) / 9 + day + 1729777;
            }

            // Tabular Islamic calendar: 30-year cycles of 10631 days
            n = (jd + 1 - 1948440) + 10632;
            // n is offset from jd + 1 rather than jd, and the jd-- in misriToGregorian undoes that
            // step so the two methods round-trip. iln counts the whole 10631-day cycles before
            // that day.
            iln = ((n - 1) / 10631);
            // km is the day within the current cycle plus 354. From it, lh becomes the year within
            // the cycle and jh the day of that year plus 29, so the first day of a year gives jh
            // 30.
            km = ((n - 10631 * iln) + 354);
            lh = ((10985 - km) / 5316) * ((50 * km) / 17719) + (km / 5670) * ((43 * km) / 15238);
            jh = ((km - (30 - lh) / 15 * ((17719 * lh) / 50) - (lh / 16) * ((15238 * lh) / 43)) + 29);
            // 709/24 is about 29.54 days per month, so 24*jh/709 gives the month and subtracting
            // the whole days of earlier months leaves the day. Julian day 2451545 traces to n
            // 513738, iln 48, km 3804, lh 10, jh 290, month 9, day 290 - 6381/24 = 25 and year
            // 30*48 + 10 - 30 = 1420.
            misriMonth = ((24 * jh) / 709);
            misriDay = (jh - (709 * misriMonth) / 24);
            misriYear = 30 * iln + lh - 30;

            return new int[]{misriYear, misriMonth, misriDay};


    }

    /**
     * Takes a Misri year, a month from 1 to 12 and a day, and reuses the three parameters to hold
     * the Gregorian result. The first expression adds whole years of 354 days, (3 + 11 * year) /
     * 30 leap days and months alternating by (month - 1) / 2. For 1420, 9, 25 it gives 2451546.
     */
    public Date misriToGregorian(int year, int month, int day) {
        int jd = (year * 354)
                + (((3 + (11 * year)) / 30) + (30 * month) - ((month - 1) / 2) + day
                + 1948440) - 385;
        int l, n, i, j;
        // Above 2299160 the Gregorian inverse is used, matching the cutover in getMisriDate. The
        // jd-- in both branches cancels the + 1 there, so 2451546 becomes 2451545 and turns back
        // into the same Gregorian day that getMisriDate maps to 1420, 9, 25.
        if (jd > 2299160) {
            jd--;
            l = jd + 68569;
            n = ((4 * l) / 146097);
            l = l - (146097 * n + 3) / 4;
            i = ((4000 * (l + 1)) / 1461001);
            l = l - ((1461 * i) / 4) + 31;
            j = ((80 * l) / 2447);
            day = l - ((2447 * j) / 80);
            l = j / 11;
            month = (j + 2) - (12 * l);
            year = (100 * (n - 49)) + i + l;
        } else {
            jd--;
            l = jd + 1402;
            n = ((l - 1) / 1461);
            l = l - (1461 * n);
            i = ((l - 1) / 365) - (l / 1461);
            l = l - (365 * i) + 30;
            j = ((80 * l) / 2447);
            day = l - ((2447 * j) / 80);
            l = j / 11;
            month = (j + 2) - (12 * l);
            year = (4 * n) + i + l - 4716;
        }
        // Date's deprecated constructor takes years since 1900 and a 0-based month, and yields
        // local midnight in the default time zone.
        return new Date(year - 1900, month - 1, day);

    }

    /**
     * Digits become Arabic-Indic digits and every other character stays, so "12/05" keeps its
     * separator.
     */
    public String convertNumberToArabic(String date) {
        StringBuilder arabicText = new StringBuilder();
        char[] arabicChars = {'٠', '١', '٢', '٣', '٤', '٥', '٦', '٧', '٨', '٩'};
        for (int i = 0; i < date.length(); i++) {
            if (Character.isDigit(date.charAt(i))) {
                // The index is the digit's offset from '0', so '7' picks the eighth entry, '٧'.
                arabicText.append(arabicChars[date.charAt(i) - '0']);
            } else {
                arabicText.append(date.charAt(i));
            }
        }


        return arabicText.toString();
    }

    /**
     * Numbering 1 for Sunday through 7 for Saturday matches Calendar.DAY_OF_WEEK, and any other
     * value returns an empty string.
     */
    public String getDay(int i) {
        String day = "";
        switch (i) {
            case 1:
                day = "Sunday";
                break;
            case 2:
                day = "Monday";
                break;
            case 3:
                day = "Tuesday";
                break;
            case 4:
                day = "Wednesday";
                break;
            case 5:
                day = "Thursday";
                break;
            case 6:
                day = "Friday";
                break;
            case 7:
                day = "Saturday";
                break;

        }
        return day;
    }

    /**
     * Indexes 0 to 11 match Calendar.MONTH, and other values give an empty string.
     */
    public String getEnglishMonth(int month) {
        String englishMonth = "";

        switch (month) {
            case 0:
                englishMonth = "January";
                break;
            case 1:
                englishMonth = "February";
                break;
            case 2:
                englishMonth = "March";
                break;
            case 3:
                englishMonth = "April";
                break;
            case 4:
                englishMonth = "May";
                break;
            case 5:
                englishMonth = "June";
                break;
            case 6:
                englishMonth = "July";
                break;
            case 7:
                englishMonth = "August";
                break;
            case 8:
                englishMonth = "September";
                break;
            case 9:
                englishMonth = "October";
                break;
            case 10:
                englishMonth = "November";
                break;
            case 11:
                englishMonth = "December";
                break;

        }

        return englishMonth;
    }

    /**
     * Takes 0 to 11, so a month from getMisriDate needs one subtracted before lookup; other values
     * give an empty string.
     */
    public String getMisriMonth(int month) {
        String misriMonth = "";

        switch (month) {
            case 0:
                misriMonth = "Shehre Moharramul Haram";
                break;
            case 1:
                misriMonth = "Safarul Muzaffar";
                break;
            case 2:
                misriMonth = "Rabiul Awwal";
                break;
            case 3:
                misriMonth = "Rabiul Akhar";
                break;
            case 4:
                misriMonth = "Jamadal Ula";
                break;
            case 5:
                misriMonth = "Jamadal Ukhra";
                break;
            case 6:
                misriMonth = "Shehre Rajabul Asab";
                break;
            case 7:
                misriMonth = "Shabanul Karim";
                break;
            case 8:
                misriMonth = "Shehre Ramazanul Moazzam";
                break;
            case 9:
                misriMonth = "Shawwalul Mukarram";
                break;
            case 10:
                misriMonth = "Zilqadatil Haram";
                break;
            case 11:
                misriMonth = "Zilhijjatil Haram";
                break;

        }

        return misriMonth;
    }

}
