/*
 * Gson fills both private fields by reflection from the "id" and "description" keys and leaves
 * either null when its key is absent; the getters only read them back.
 */
package com.cylatra.tipapp.userGuide.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the usability (how-to) list: its id and the text shown.
 */
public class Usability {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("description")
    @Expose
    private String description;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

}
