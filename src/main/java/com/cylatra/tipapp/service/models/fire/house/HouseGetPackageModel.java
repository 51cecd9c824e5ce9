/*
 * Flat Gson model carrying house details as strings, one per JSON key, from length, width and
 * cover period through material, floor, fund amounts, area, fire class and property type.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HouseGetPackageModel {
    public HouseGetPackageModel() {
    }
    @Expose
    @SerializedName("longInMeter")
    public String longInMeter;
    @Expose
    @SerializedName("wide")
    public String wide;
    @Expose
    @SerializedName("timeCover")
    public String timeCover;
    @Expose
    @SerializedName("coverDate")
    public String coverDate;
    @Expose
    @SerializedName("dateCover")
    public String dateCover;
    @Expose
    @SerializedName("material")
    public String material;
    @Expose
    @SerializedName("floor")
    public String floor;
    @Expose
    @SerializedName("fundFurniture")
    public String fundFurniture;
    @Expose
    @SerializedName("fundBuilding")
    public String fundBuilding;
    @Expose
    @SerializedName("totalSqm")
    public String totalSqm;
    @Expose
    @SerializedName("fireClass")
    public String fireClass;
    @Expose
    @SerializedName("subClass")
    public String subClass;

    @Expose
    @SerializedName("typeOfProperty")
    public String typeOfProperty;

}
