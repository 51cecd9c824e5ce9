/*
 * Static helpers for the purchase screens: input filters on EditText, amount formatting, date
 * comparisons and field checks. Every date check goes through parseDate and today(), so all of
 * them share one strict pattern and use local midnight as the cut-off. A date that cannot be
 * parsed always makes a check false.
 */
package com.cylatra.tipapp.service.common;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.widget.EditText;

import com.cylatra.tipapp.builderblock.network.URL;
import com.cylatra.tipapp.login.helper.event.utility.TextValidatorKt;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks and formats shared by the purchase screens. Dates are "dd/MM/yyyy" texts.
 */
public class CommonServices {

    /** The payment page; the screens append the query parameters to it. */
    public static String serverURL = URL.INSTANCE.getPAY_2C2P_URL() + "?";

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /** Ends the purchase flow and goes back to the dashboard, where the menu is. */
    public static void DisplayDashboardHamburger(Activity activity) {
        Session.IsGoHome = true;
        activity.finish();
    }

    /** Opens the notification list. */
    public static void DisplayNotification(Activity activity) {
        activity.startActivity(new Intent().setClassName(activity, "com.cylatra.tipapp.tipalert.TipAlertNotificationActivity"));
    }

    public static String GetTodayDate() {
        // Locale.US keeps ASCII digits and the Gregorian year whatever the device language, which
        // matches what parseDate expects.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
    }

    public static void clearFilter(EditText editText) {
        if (editText != null) editText.setFilters(new InputFilter[0]);
    }

    /** Adds a filter that drops Thai characters from what is typed, keeping the other filters. */
    public static void setInputNotThaiLanguage(EditText editText) {
        if (editText == null) return;
        // Returning null keeps the typed text unchanged; otherwise the returned text replaces it,
        // so typing or pasting "aกb" inserts "ab". The range is the Thai Unicode block.
        InputFilter notThai = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (c < '\u0E00' || c > '\u0E7F') kept.append(c);
            }
            return kept.length() == end - start ? null : kept.toString();
        };
        InputFilter[] filters = editText.getFilters();
        // copyOf keeps the existing filters, such as a length limit, and appends this one last;
        // calling the method twice adds it twice.
        InputFilter[] withNotThai = Arrays.copyOf(filters, filters.length + 1);
        withNotThai[filters.length] = notThai;
        editText.setFilters(withNotThai);
    }

    /**
     * A number with thousands commas and two decimals, e.g. "1000000" gives "1,000,000.00"; an
     * already formatted number is formatted again alike; a text that is not a number is kept.
     */
    public static String getDecimalWithFormat(String value) {
        try {
            // Commas are stripped before parsing, so "1,234.5" gives "1,234.50". BigDecimal keeps
            // the decimal exact, and DecimalFormat's default half-even rounding turns "0.125" into
            // "0.12". A null value throws inside the try and is returned as null.
            return new DecimalFormat("#,##0.00").format(new BigDecimal(value.replace(",", "").trim()));
        } catch (RuntimeException e) {
            return value;
        }
    }

    public static boolean isFirstDateMorethanSecondDate(String firstDate, String secondDate) {
        Date first = parseDate(firstDate);
        Date second = parseDate(secondDate);
        // The check is strict: equal dates give false, and so does either text failing to parse.
        return first != null && second != null && first.after(second);
    }

    /** True when the date is before today; false when it is today or later, or not a date. */
    public static boolean isLessthanToday(String date) {
        Date day = parseDate(date);
        // today() is midnight and a parsed date is midnight too, so today's own date is neither
        // before nor after it.
        return day != null && day.before(today());
    }

    /** True when the date is after today; false when it is today or earlier, or not a date. */
    public static boolean isMorethanToday(String date) {
        Date day = parseDate(date);
        return day != null && day.after(today());
    }

    /** Only digits, at least one. */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("[0-9]+");
    }

    /** A Thai citizen ID: 13 digits whose last digit is the check digit of the first 12. */
    public static boolean isValidIdCard(String id) {
        if (id == null || !id.matches("[0-9]{13}")) return false;
        int sum = 0;
        for (int i = 0; i < 12; i++) {
            // Weights run from 13 down to 2. For "1111111111119" the sum is 90, 90 % 11 is 2, and
            // 11 - 2 is 9, which matches the last digit. The final % 10 turns a result of 10 into
            // 0 and 11 into 1.
            sum += (id.charAt(i) - '0') * (13 - i);
        }
        return (11 - sum % 11) % 10 == id.charAt(12) - '0';
    }

    /** A Thai mobile number: ten digits starting with 0. */
    public static boolean isValidPhone(String phone) {
        return phone != null && TextValidatorKt.isMobileNumber(phone);
    }

    public static boolean isValidEmailAddress(String email) {
        return email != null && TextValidatorKt.isEmail(email);
    }

    private static Date parseDate(String date) {
        if (date == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // Non-lenient parsing rejects a day of 32 or a month of 13 instead of rolling it over.
        // parse(String) stops after the year, so text after a valid date still parses.
        format.setLenient(false);
        try {
            return format.parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Date today() {
        // Calendar.getInstance and SimpleDateFormat both use the default time zone, so this local
        // midnight lines up with the parsed dates.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
