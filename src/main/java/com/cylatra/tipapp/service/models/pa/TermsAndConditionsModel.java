/*
 * Holds one text value from the term_and_privacy key, mapped by @SerializedName onto the field
 * termAndPrivacy and reached through its getter and setter.
 */
package com.cylatra.tipapp.service.models.pa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TermsAndConditionsModel {

    @SerializedName("term_and_privacy") @Expose
    private String termAndPrivacy;

    public String getTermAndPrivacy() {
        return termAndPrivacy;
    }

    public void setTermAndPrivacy(String termAndPrivacy) {
        this.termAndPrivacy = termAndPrivacy;
    }
}
