/*
 * Gson sets content by reflection from the "content" key; with no setter, the field changes only
 * through deserialisation.
 */
package com.cylatra.tipapp.userGuide.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Content of one user guide entry: an HTML page shown in a web view; null when the response has
 * no "content" field.
 */
public class UserGuideDetail {

    @SerializedName("content")
    @Expose
    private String content = null;

    public String getContent() {
        return content;
    }
}
