/*
 * Request body that getTAPackages fills and posts to getTAPremium: productType "TA", packageType
 * "Domestic" or "Inter", dayAmount the inclusive day count, isYearly "Y" or "N", and source null
 * on international trips.
 */
package com.cylatra.tipapp.service.models.ta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TAGetPackageDetailModel {

    @Expose
    @SerializedName("productType")
    public String productType;

    @Expose
    @SerializedName("packageType")
    public String packageType;

    @Expose
    @SerializedName("source")
    public String source;

    @Expose
    @SerializedName("destination")
    public String destination;

    @Expose
    @SerializedName("dayAmount")
    public String dayAmount;

    @Expose
    @SerializedName("isYearly")
    public String isYearly;
}
