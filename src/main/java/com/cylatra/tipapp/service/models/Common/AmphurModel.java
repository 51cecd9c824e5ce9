/*
 * Gson maps a JSON object whose "amphur" array holds id and label pairs onto a list of amphurItem
 * objects, with both values kept as strings.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AmphurModel {

    @SerializedName("amphur")
    @Expose
    public List<amphurItem> amphur;

    public class amphurItem {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("label")
        @Expose
        public String label;
    }
}
