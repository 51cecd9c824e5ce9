/*
 * Gson model for a list of coverage entries, each holding five strings.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HousePackageDetail {
    /**
     * Unannotated, so Gson binds it by its field name and drops it when unexposed fields are
     * excluded.
     */
    public List<coverages> coverages;

    public  static class coverages {
        @Expose
        @SerializedName("type")
        public String type;
        @Expose
        @SerializedName("coverUnit")
        public String coverUnit;
        @Expose
        @SerializedName("seq")
        public String seq;
        @Expose
        @SerializedName("cover")
        public String cover;
        @Expose
        @SerializedName("description")
        public String description;
    }
}
