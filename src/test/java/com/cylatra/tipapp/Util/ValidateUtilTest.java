/*
 * Plain unit checks of ValidateUtil's plate and chassis rules, with no Android involved. A plate
 * must be Thai letters, optionally after a digit and a space, then digits: four digits pass and
 * five fail. A chassis number takes letters, digits and hyphens up to 20 characters. Spaces, empty
 * input and 21 characters fail.
 */
package com.cylatra.tipapp.Util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ValidateUtilTest {

    @Test
    public void licencePlateIsThaiLettersThenUpToFourDigits() {
        assertTrue(ValidateUtil.validateCarlicenseNumber("1กข 1234"));
        assertTrue(ValidateUtil.validateCarlicenseNumber("กข1234"));
        assertFalse(ValidateUtil.validateCarlicenseNumber("AB 1234"));
        assertFalse(ValidateUtil.validateCarlicenseNumber("กข 12345"));
        assertFalse(ValidateUtil.validateCarlicenseNumber(""));
    }

    @Test
    public void chassisIsLettersAndDigitsUpToTwenty() {
        assertTrue(ValidateUtil.validateChassis("MR0FZ22G101234567"));
        assertTrue(ValidateUtil.validateChassis("NCP93-0123456"));
        assertFalse(ValidateUtil.validateChassis(""));
        assertFalse(ValidateUtil.validateChassis("MR0FZ22G1012345678901"));
        assertFalse(ValidateUtil.validateChassis("MR0 FZ22"));
    }
}
