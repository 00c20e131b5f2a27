/*
 * Formats times for display. Two relative-age formatters turn a "yyyy-MM-dd HH:mm:ss" string into
 * text such as "3 hours ago" or "3 hrs". GetTimeZone reports the device zone id,
 * getCurrentDateTimeFormat prints the current local time in the same pattern the formatters parse,
 * and getAge counts whole years since a birth date. Both formatters share one computation, the
 * absolute distance from now, counted in minutes below an hour and in hours otherwise, and they
 * differ only in their suffixes. Everything reads the device clock and the default time zone.
 */
package com.cyronor.banswara.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeZoneOfDevice {

    /**
     * Future times read like past ones because the distance is absolute. For example, 45 seconds
     * gives "0 minutes ago", 90 minutes "1 hour ago", 30 hours "1 day ago" and 50 hours "2 days
     * ago". An unparsable string leaves both counts at zero and yields "0 minutes ago".
     */
    public static String  GetTimeAgo(String date){

        String timeAgo="";
        // Parsing uses the default time zone, so the string is read as device local time.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        long minutes=0,hours=0;
        try
        {
            Date commentDate = format.parse(date);
            Calendar commentDateCal = Calendar.getInstance();
            commentDateCal.setTime(commentDate);
            Calendar currentCal = Calendar.getInstance();

            long diff;
            if(currentCal.getTimeInMillis()>commentDateCal.getTimeInMillis())
            {
                diff = currentCal.getTimeInMillis() - commentDateCal.getTimeInMillis();
            }
            else {
                diff = commentDateCal.getTimeInMillis() - currentCal.getTimeInMillis();
            }
            // Below one hour only minutes is set and hours stays 0, which sends the selection
            // below to the minutes branch.
            if(diff<(60*60*1000)) {

                minutes = diff / (60 * 1000);

            }
            else
            {
                hours = diff / (60 * 60 * 1000);
            }



        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if(hours==1)
        {
            timeAgo=" hour ago";

        }
        else  if(hours>1 && hours<24)
        {
            timeAgo=" hours ago";
        }
        else if(hours>=24)
        {
            // hours becomes whole days, truncated, so 47 hours is 1 day. After this the value is
            // at least 1, so the <= 1 test matches only exactly 1.
            hours=hours/24;
            if(hours<=1) {
                timeAgo = " day ago";
            }
            else
            {
                timeAgo=" days ago";
            }
        }

         else
        {
            timeAgo=" minutes ago";
            // hours is reused to carry whichever number is printed in front of the suffix.
            hours=minutes;
        }


        return hours+timeAgo;
    }

    /**
     * Uses the same computation and branches as GetTimeAgo with short suffixes: 90 minutes gives
     * "1 hr", 5 hours "5 hrs", 50 hours "2 days", and a parse failure "0 mins".
     */
    public static String  GetTimeShortAgo(String date){

        String timeAgo="";
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        long minutes=0,hours=0;
        try
        {
            Date commentDate = format.parse(date);
            Calendar commentDateCal = Calendar.getInstance();
            commentDateCal.setTime(commentDate);
            Calendar currentCal = Calendar.getInstance();

            long diff;
            if(currentCal.getTimeInMillis()>commentDateCal.getTimeInMillis())
            {
                diff = currentCal.getTimeInMillis() - commentDateCal.getTimeInMillis();
            }
            else {
                diff = commentDateCal.getTimeInMillis() - currentCal.getTimeInMillis();
            }
            if(diff<(60*60*1000)) {

                minutes = diff / (60 * 1000);

            }
            else
            {
                hours = diff / (60 * 60 * 1000);
            }



        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        if(hours==1)
        {
            timeAgo=" hr";

        }
        else  if(hours>1 && hours<24)
        {
            timeAgo=" hrs";
        }
        else if(hours>=24)
        {
            hours=hours/24;
            if(hours<=1) {
                timeAgo = " day";
            }
            else
            {
                timeAgo=" days";
            }
        }

        else
        {
            timeAgo=" mins";
            hours=minutes;
        }


        return hours+timeAgo;
    }

    public static String GetTimeZone()
    {
        TimeZone tz = null;
        try
        {
            tz= TimeZone.getDefault();
            if(tz!=null) {
                return tz.getID();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // This fallback zone id is returned when the default zone is null or reading it throws.
        return "Asia/Calcutta";
    }

    /**
     * Builds "yyyy-MM-dd HH:mm:ss" by hand from the default-zone calendar, padding each field
     * below 10 with one zero, so month 3 and hour 9 give "-03" and " 09".
     */
    public static String getCurrentDateTimeFormat()
    {
        Calendar calendar=Calendar.getInstance();
        String formatedDate="";
        int year=calendar.get(Calendar.YEAR);

        // Only years below 10 get a zero, so a year is not padded out to four digits.
        if(year<10)
        {
            formatedDate="0" + year;
        }
        else
        {
            formatedDate=""+ year;
        }

        int month = calendar.get(Calendar.MONTH) + 1;
        if(month<10)
        {
            formatedDate= formatedDate + "-0" + month;
        }
        else
        {
            formatedDate=formatedDate+ "-" + month;
        }

        int date = calendar.get(Calendar.DAY_OF_MONTH);
        if(date<10)
        {
            formatedDate=formatedDate+ "-0" + date;
        }
        else
        {
            formatedDate=formatedDate+ "-" + date;
        }

        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if(hour<10)
        {
            formatedDate=formatedDate+" " + "0" + hour;
        }
        else
        {
            formatedDate=formatedDate+" " + hour;
        }

        int minute =  calendar.get(Calendar.MINUTE);
        if(minute<10)
        {
            formatedDate=formatedDate+ ":0" + minute;
        }
        else
        {
            formatedDate=formatedDate+ ":" + minute;
        }

        int second = calendar.get(Calendar.SECOND);
        if(second<10)
        {
            formatedDate=formatedDate+ ":" + "0" + second;
        }
        else
        {
            formatedDate=formatedDate+ ":" + second;
        }

        return formatedDate;
    }

    /**
     * birthMonth counts from 0, like Calendar.MONTH. Calendar.set is lenient by default, so
     * out-of-range fields roll over (month 12 becomes month 0 of the next year), and the
     * comparisons below use the rolled-over values.
     */
    public int getAge(int birthyear, int birthMonth, int birthDate)
    {
        GregorianCalendar cal = new GregorianCalendar();
        int y, m, d, a;

        y = cal.get(Calendar.YEAR);
        m = cal.get(Calendar.MONTH);
        d = cal.get(Calendar.DAY_OF_MONTH);
        cal.set(birthyear, birthMonth, birthDate);
        a = y - cal.get(Calendar.YEAR);
        // One year comes off while this year's birthday is still ahead: today in month 4 with a
        // birth month of 5 gives a - 1.
        if ((m < cal.get(Calendar.MONTH))
                || ((m == cal.get(Calendar.MONTH)) && (d < cal
                .get(Calendar.DAY_OF_MONTH)))) {
            --a;
        }
        // A birth date after today leaves a negative count, which is rejected with
        // IllegalArgumentException.
        if (a < 0)
            throw new IllegalArgumentException("Age < 0");
        return a;
    }

}
