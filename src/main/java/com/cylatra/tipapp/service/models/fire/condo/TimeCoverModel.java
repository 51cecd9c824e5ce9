/*
 * Parses the JSON "timeCovers" array into timeCoverItem entries, each holding an id and a label
 * read as strings from same-named keys.
 */
package com.cylatra.tipapp.service.models.fire.condo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeCoverModel {

    @SerializedName("timeCovers")
    @Expose
    public List<timeCoverItem> timeCovers;

    public class timeCoverItem {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("label")
        @Expose
        public String label;
    }
}
