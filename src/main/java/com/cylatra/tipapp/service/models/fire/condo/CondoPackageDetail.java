/*
 * Matches PackageDetail field for field: a list of static nested coverages objects with cover,
 * unit, description, type and seq as strings.
 */
package com.cylatra.tipapp.service.models.fire.condo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CondoPackageDetail {

    public static class coverages {
        @SerializedName("cover")
        @Expose
        public String cover;
        @SerializedName("coverUnit")
        @Expose
        public String coverUnit;
        @SerializedName("description")
        @Expose
        public String description;
        @SerializedName("type")
        @Expose
        public String type;
        @SerializedName("seq")
        @Expose
        public String seq;
    }

    /**
     * This field has no annotation, so by default Gson reads the "coverages" key by the field's
     * name.
     */
    public List<coverages> coverages;

}
