/*
 * id and label are set by Gson from the "id" and "label" keys; with no setters they stay as
 * parsed, null when missing.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the house master-data list: its code and the text shown.
 */
public class UpperFloorItemModel {

    @SerializedName("id")
    private String id;

    @SerializedName("label")
    private String label;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
