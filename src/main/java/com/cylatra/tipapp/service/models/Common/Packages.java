/*
 * Maps a JSON "packages" array onto packageDetail objects, each joining a product code and name, a
 * premium breakdown and a list of coverages. Every amount is kept as a string, so any arithmetic
 * or formatting happens in callers. The condo package model reuses the nested packageDetail,
 * premium and coverages types.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Packages {

    @SerializedName("packages")
    @Expose
    public List<packageDetail> packages;

    public class packageDetail {
        @SerializedName("premium")
        @Expose
        public premium premium;

        @SerializedName("productCode")
        @Expose
        public String productCode;

        @SerializedName("productName")
        @Expose
        public String productName;

        @SerializedName("coverages")
        @Expose
        public List<coverages> coverages;

    }

    public class premium {

        /**
         * Concatenating an empty string still gives a compile-time constant, so the key is just
         * "premium", and its value is read into premiumAmount.
         */
        @SerializedName("premium" +
                "")
        @Expose
        public String premiumAmount;

        /**
         * The JSON total goes into netAmount, so {"totalPremium":"1070"} sets netAmount to "1070",
         * and no field is named totalPremium.
         */
        @SerializedName("totalPremium")
        @Expose
        public String netAmount;

        @SerializedName("dutyAmount")
        @Expose
        public String dutyAmount;

        @SerializedName("vatAmount")
        @Expose
        public String vatAmount;

        @SerializedName("sumInsure")
        @Expose
        public String sumInsure;

        @SerializedName("medicalFee")
        @Expose
        public String medicalFee;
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
