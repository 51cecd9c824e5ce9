/*
 * Checks CommonServices' static validators and formatters against fixed strings, and its date
 * checks against days counted from the clock at run time.
 */
package com.cylatra.tipapp.service.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommonServicesTest {

    /**
     * Gives today moved by the given days, as dd/MM/yyyy. Calendar carries over month and year
     * ends, so -1 on the first of a month gives the previous month's last day.
     */
    private static String dayFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(calendar.getTime());
    }

    @Test
    public void idCardNeedsThirteenDigitsWithTheRightCheckDigit() {
        assertTrue(CommonServices.isNumeric("1101700207030") && CommonServices.isValidIdCard("1101700207030"));
        // Changing only the last digit of the valid number makes it invalid, and so does dropping
        // that digit.
        assertFalse(CommonServices.isValidIdCard("1101700207031"));
        assertFalse(CommonServices.isValidIdCard("110170020703"));
        assertFalse(CommonServices.isNumeric("1-1017-00207-03-0"));
    }

    @Test
    public void emailAndPhoneChecks() {
        assertTrue(CommonServices.isValidEmailAddress("somchai.j@mail.example.com"));
        assertFalse(CommonServices.isValidEmailAddress("somchai@mail"));
        assertTrue(CommonServices.isValidPhone("0812345678"));
        // Nine digits are refused, and so are ten digits that do not start with 0.
        assertFalse(CommonServices.isValidPhone("081234567"));
        assertFalse(CommonServices.isValidPhone("8812345678"));
    }

    @Test
    public void motorDatesAreComparedWithToday() {
        // An effective date before today and a birthday after today are refused; today passes both.
        assertTrue(CommonServices.isLessthanToday(dayFromToday(-1)));
        assertFalse(CommonServices.isLessthanToday(dayFromToday(0)));
        assertTrue(CommonServices.isMorethanToday(dayFromToday(1)));
        assertFalse(CommonServices.isMorethanToday(dayFromToday(0)));
        // An empty date gives false rather than an exception.
        assertFalse(CommonServices.isMorethanToday(""));
        // The strings are compared as dates: the first is the later date, though it sorts before
        // the second as text.
        assertTrue(CommonServices.isFirstDateMorethanSecondDate("02/01/2025", "31/12/2024"));
        assertEquals(dayFromToday(0), CommonServices.GetTodayDate());
    }

    @Test
    public void amountsGetThousandsCommasAndTwoDecimals() {
        assertEquals("1,000,000.00", CommonServices.getDecimalWithFormat("1000000"));
        // A comma in the input is accepted, and one decimal place is padded to two.
        assertEquals("1,500.50", CommonServices.getDecimalWithFormat("1,500.5"));
        assertEquals("null", CommonServices.getDecimalWithFormat("null"));
    }
}
