/*
 * Holds a parsed JSON object whose "districts" array becomes a list of districtItem entries, each
 * carrying an id and a label read as strings from keys of the same names.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistrictModel {

    @SerializedName("districts")
    @Expose
    public List<districtItem> districts;

    public class districtItem {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("label")
        @Expose
        public String label;

    }
}
