/*
 * Holds the international destination list Gson reads from a destinations reply; this screen lists
 * and matches items by label_en in every locale and parses a non-blank id into
 * Session.InterDestinationId.
 */
package com.cylatra.tipapp.service.models.ta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InterDestinationModel {

    @Expose
    @SerializedName("destinations")
    public List<destinationItem> destinations;
    public class destinationItem {

        @Expose
        @SerializedName("id")
        public String id;

        @Expose
        @SerializedName("label_en")
        public String label_en;

        @Expose
        @SerializedName("label_th")
        public String label_th;

    }

}
