/*
 * Gson model for a "timeCovers" array of id and label pairs. The list element type is the
 * timeCoverItem class of the condo package's TimeCoverModel, named here by its full path.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimeCoverModel {
    public TimeCoverModel() {
    }

    @Expose
    @SerializedName("timeCovers")
    public List<com.cylatra.tipapp.service.models.fire.condo.TimeCoverModel.timeCoverItem> timeCovers;

    public class timeCoverItem {
        @Expose
        @SerializedName("id")
        public String id;
        @Expose
        @SerializedName("label")
        public String label;
    }
}
