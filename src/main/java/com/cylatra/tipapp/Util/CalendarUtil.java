/*
 * Date helpers built around the "dd/MM/yyyy" text form: counting days to or from such a date,
 * turning epoch milliseconds into it, and rebuilding it from a Date.toString style string through
 * a month-name lookup. The shared sdf formatter is used by checkDateMotor, convertMillisecond and
 * getDiffDateCurrent.
 */
package com.cylatra.tipapp.Util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class CalendarUtil {
    final static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

    /**
     * Counts days from today to a "dd/MM/yyyy" date. Both calendars take the month minus one, as
     * Calendar counts months from zero; they also keep the current time of day.
     */
    public static long checkDateMotor(String dueDateFinal) {

        Calendar startCal = Calendar.getInstance(Locale.US);
        Calendar endCal = Calendar.getInstance(Locale.US);

        Date d = new Date();
        String[] sDate = sdf.format(d).split("/");

        startCal.set(Integer.parseInt(sDate[2]), Integer.parseInt(sDate[1]) - 1, Integer.parseInt(sDate[0]));

        String[] eDate = dueDateFinal.split("/");
        endCal.set(Integer.parseInt(eDate[2]), Integer.parseInt(eDate[1]) - 1, Integer.parseInt(eDate[0]));

        return daysBetween(startCal, endCal);
    }

    /**
     * Counts by stepping a copy of startDate forward one day until it is no longer before endDate,
     * so the input is left unchanged and an end on or before the start gives 0. For a start on day
     * 1 at 10:00 and an end on day 3 at 10:00, the copy reaches day 2 (count 1), then day 3 (count
     * 2), and stops.
     */
    public static long daysBetween(Calendar startDate, Calendar endDate) {
        Calendar date = (Calendar) startDate.clone();
        long daysBetween = 0;
        while (date.before(endDate)) {
            date.add(Calendar.DAY_OF_MONTH, 1);
            daysBetween++;
        }
        Log.d("daysBetween ", String.valueOf(daysBetween));
        return daysBetween;
    }

    public static String convertMillisecond(long timeMilli) {
        Date date = new Date(timeMilli);
        return sdf.format(date);
    }


    public static String convertMonth(String month) {

        Date date = null;
        try {
            date = new SimpleDateFormat("MMMM",Locale.US).parse(month);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int monthNumber = cal.get(Calendar.MONTH) + 1;
        String strMonth = String.valueOf(monthNumber);

        if (strMonth.length() < 2) {
            strMonth = "0" + strMonth;
        }

        return strMonth;


    }

    public static String convert(String input) {
        if (StringUtils.isBlank(input)) {
            return input;
        }

        // Expects the space-separated shape of Date.toString, "EEE MMM dd HH:mm:ss zzz yyyy":
        // index 1 is the month, 2 the day and 5 the year, and fewer than six fields throws
        // ArrayIndexOutOfBoundsException.
        String[] temp = input.split(" ");
        String day = temp[2];
        String month = temp[1];
        month = convertMonth(month);
        String year = temp[5];

        return day + "/" + month + "/" + year;

    }

    public static int getDiffDateCurrent(String input) {
        long diff = 0;
        if(StringUtils.isBlank(input)){
            return 0;
        }
        try {
            Date getDate = sdf.parse(input);
            Date today = new Date();

            // Now minus the parsed date's midnight, truncated to whole days, so past dates come
            // out positive; for example, 36 hours gives 1. A parse failure leaves diff at 0.
            diff = today.getTime() - getDate.getTime();
            diff = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return (int) diff;
    }
}
