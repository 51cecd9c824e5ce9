/*
 * Gson model for a JSON object whose "funds" array holds id and label string pairs, read into
 * instances of the inner funitureItem class.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FurnitureModel {
    public FurnitureModel() {
    }

    @Expose
    @SerializedName("funds")
    public List<funitureItem> funds;

    public class funitureItem {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("label")
        public String label;
    }
}
