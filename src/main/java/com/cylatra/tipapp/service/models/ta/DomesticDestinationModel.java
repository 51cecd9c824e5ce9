package com.cylatra.tipapp.service.models.ta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DomesticDestinationModel {

    @Expose
    @SerializedName("destinations")
    public List<destinationItem> destinations;
    /**
     * Non-static inner class, so Gson builds its items without an enclosing instance; label_th or
     * label_en, by the app's locale, is what the province spinners show and match on.
     */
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
