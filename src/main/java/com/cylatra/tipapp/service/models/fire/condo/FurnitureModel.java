/*
 * Maps the JSON "funds" array onto funitureItem entries, each holding an id and a label string,
 * kept in a field of the same name.
 */
package com.cylatra.tipapp.service.models.fire.condo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FurnitureModel {

    @SerializedName("funds")
    @Expose
    public List<funitureItem> funds;

    public class funitureItem {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("label")
        @Expose
        public String label;

    }
}
