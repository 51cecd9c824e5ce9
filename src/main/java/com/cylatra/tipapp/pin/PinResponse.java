/*
 * Carries only the result code of a PIN reply, read through a getter with no setter.
 */
package com.cylatra.tipapp.pin;

/**
 * Answer to the PIN calls: resultCode "00" (check) or "200" (set) means success.
 */
public class PinResponse {

    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }
}
