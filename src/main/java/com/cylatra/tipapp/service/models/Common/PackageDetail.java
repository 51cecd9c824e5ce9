/*
 * Holds a list of coverage entries, each a static nested coverages object whose cover, unit,
 * description, type and seq arrive as strings from same-named JSON keys.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PackageDetail {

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
     * This field has no annotation, so by default Gson reads it from a "coverages" key by its
     * field name; the field shares its name with its element type.
     */
    public List<coverages> coverages;

}
