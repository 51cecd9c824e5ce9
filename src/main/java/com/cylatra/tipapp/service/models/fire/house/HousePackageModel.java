/*
 * Gson model for a "packages" array whose element type is Packages.packageDetail from the Common
 * models package. The nested packageDetail, premium and coverages classes declare the same JSON
 * keys, and packageDetail in turn types its coverages and premium fields with the Packages classes
 * rather than the ones nested here.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylatra.tipapp.service.models.Common.Packages;

import java.util.List;

public class HousePackageModel {
    @Expose
    @SerializedName("packages")
    public List<Packages.packageDetail> packages;

    public class packageDetail {
        @Expose
        @SerializedName("productCode")
        public String productCode;
        @Expose
        @SerializedName("productName")
        public String productName;
        @Expose
        @SerializedName("coverages")
        public List<Packages.coverages> coverages;
        @Expose
        @SerializedName("premium")
        public Packages.premium premium;
    }

    public class premium {
        @Expose
        @SerializedName("premium")
        public String premiumAmount;
        @Expose
        @SerializedName("vatAmount")
        public String vatAmount;
        @Expose
        @SerializedName("dutyAmount")
        public String dutyAmount;
        /**
         * The JSON key "totalPremium" is bound to the field netAmount, and "premium" to
         * premiumAmount, so Java and JSON names differ for these two.
         */
        @Expose
        @SerializedName("totalPremium")
        public String netAmount;
    }

    public class coverages {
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
