/*
 * Formats numbers with thousands separators, either always with two decimals or without trailing
 * decimal zeros, and returns "0.00" for NaN.
 */
package com.cylatra.tipapp.Util;

import java.text.DecimalFormat;

public class NumberFormatUtil {

    private static final String DECIMAL_FORMAT_COMMA2_DIGIT = "#,###,###.00";
    private static final String DECIMAL_FORMAT_COMMA2_NO_ZERO_DIGIT = "#,###,###.##";
    private static DecimalFormat decimalFormat;



    /**
     * 1234.5 gives "1,234.50"; null also gives "0.00".
     */
    public static String decimalFormatCommaDigit(Double digit){
        decimalFormat = new DecimalFormat(DECIMAL_FORMAT_COMMA2_DIGIT);
        if(digit == null || digit.isNaN()){
            return "0.00";
        }

        return decimalFormat.format(digit);
    }

    /**
     * 1234.5 gives "1,234.5"; digit must not be null, because isNaN is called on it.
     */
    public static String decimalFormatCommaDigitNoZero(Double digit){
        decimalFormat = new DecimalFormat(DECIMAL_FORMAT_COMMA2_NO_ZERO_DIGIT);
        if(digit.isNaN()){
            return "0.00";
        }

        return decimalFormat.format(digit);
    }

}
