/*
 * Returns false for null, and otherwise whatever TextValidatorKt.isEmail reports.
 */
package com.cylatra.tipapp.Util;

import com.cylatra.tipapp.login.helper.event.utility.TextValidatorKt;

/**
 * Checks an e-mail address by the app's e-mail rule.
 */
public class EmailValidator {

    public boolean validate(String email) {
        return email != null && TextValidatorKt.isEmail(email);
    }
}
