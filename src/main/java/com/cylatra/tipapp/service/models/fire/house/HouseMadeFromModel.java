/*
 * Gson model for a JSON object whose "materials" array holds id and label string pairs, read into
 * instances of the inner materialsItem class.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HouseMadeFromModel {
    public HouseMadeFromModel() {
    }

    @Expose
    @SerializedName("materials")
    public List<materialsItem> materials;

    public class materialsItem {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("label")
        public String label;
    }
}
