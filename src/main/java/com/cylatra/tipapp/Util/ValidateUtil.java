/*
 * Static checks that return false for null and otherwise test the whole string, either with a
 * regex or through TextValidatorKt.
 */
package com.cylatra.tipapp.Util;

import com.cylatra.tipapp.login.helper.event.utility.TextValidatorKt;

/**
 * Format checks of what the purchase and search screens ask for.
 */
public class ValidateUtil {

    /** Letters and digits only, 6 to 20 of them. */
    public static Boolean validatePassport(String passport) {
        return passport != null && passport.matches("[A-Za-z0-9]{6,20}");
    }

    /** Letters and digits, with single dashes between them, at most 20 characters in all. */
    public static Boolean validateChassis(String chassis) {
        // matches must cover the whole string, so "AB-12" passes while "AB--12", "-AB" and "AB-"
        // fail.
        return chassis != null && chassis.length() <= 20 && chassis.matches("[A-Za-z0-9]+(-[A-Za-z0-9]+)*");
    }

    /** A Thai licence plate number, e.g. "1กข 1234" or "กข1234". */
    public static Boolean validateCarlicenseNumber(String licenseNumber) {
        return licenseNumber != null && TextValidatorKt.isCarLicenseNumber(licenseNumber);
    }
}
