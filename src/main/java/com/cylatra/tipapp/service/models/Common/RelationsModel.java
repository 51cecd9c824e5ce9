/*
 * Parses a JSON "relations" array into relationItem entries, each with an id and two labels,
 * label_th and label_en, so a caller picks one of them by field rather than reading the single
 * label the other lookup models use.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RelationsModel {

    @SerializedName("relations")
    @Expose
    public List<relationItem> relations;

    public class relationItem {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("label_th")
        @Expose
        public String label_th;

        @SerializedName("label_en")
        @Expose
        public String label_en;
    }

}
