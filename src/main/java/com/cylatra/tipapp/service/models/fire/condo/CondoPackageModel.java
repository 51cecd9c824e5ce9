/*
 * Parses a JSON "packages" array whose elements are Packages.packageDetail, so each entry takes
 * that shared shape, including sumInsure and medicalFee in its premium. The nested packageDetail,
 * premium and coverages declared here mirror that shape. The nested packageDetail points at
 * Packages.coverages and Packages.premium rather than at the types beside it.
 */
package com.cylatra.tipapp.service.models.fire.condo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylatra.tipapp.service.models.Common.Packages;

import java.util.List;

public class CondoPackageModel {

    @SerializedName("packages")
    @Expose
    public List<Packages.packageDetail> packages;

    public class packageDetail {

        @SerializedName("productCode")
        @Expose
        public String productCode;

        @SerializedName("productName")
        @Expose
        public String productName;

        @SerializedName("coverages")
        @Expose
        public List<Packages.coverages> coverages;

        @SerializedName("premium")
        @Expose
        public Packages.premium premium;

    }

    /**
     * Unlike Packages.premium, this type has no sumInsure or medicalFee, though "totalPremium"
     * still maps to netAmount.
     */
    public class premium {

        @SerializedName("premium")
        @Expose
        public String premiumAmount;

        @SerializedName("totalPremium")
        @Expose
        public String netAmount;

        @SerializedName("dutyAmount")
        @Expose
        public String dutyAmount;

        @SerializedName("vatAmount")
        @Expose
        public String vatAmount;

    }

    public class coverages {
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
}
