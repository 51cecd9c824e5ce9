/*
 * Parses the JSON "provinces" array into provinceItem entries, each holding an id and a label read
 * as strings from keys of the same names.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProvinceModel {

    @SerializedName("provinces")
    @Expose
    public List<provinceItem> provinces;

    public class provinceItem {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("label")
        @Expose
        public String label;
    }
}
