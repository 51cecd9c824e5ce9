/*
 * Getter only, so additional holds whatever was deserialized into it, or null.
 */
package com.cylatra.tipapp.service.models.pa;

/**
 * The additional coverage text of a PA product.
 */
public class CoverageAdditional {

    private String additional;

    public String getAdditional() {
        return additional;
    }
}
