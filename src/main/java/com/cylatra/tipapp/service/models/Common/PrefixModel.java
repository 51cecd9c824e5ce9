/*
 * Parses the JSON "prefixs" array into prefixItem entries, each holding an id and a label as
 * strings read from same-named keys.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrefixModel {

    @SerializedName("prefixs")
    @Expose
    public List<prefixItem> prefixs;

    public class prefixItem {
        @SerializedName("id")
        @Expose
        public String id;

        @SerializedName("label")
        @Expose
        public String label;

    }

}
