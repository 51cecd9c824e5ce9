/*
 * One lifestyle entry: an id and a label, both kept as Strings from JSON.
 */
package com.cylatra.tipapp.service.models.pa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LifeStyleSubModel {
    @SerializedName("id") @Expose
    public String id;
    @SerializedName("label") @Expose
    public String label;
}
