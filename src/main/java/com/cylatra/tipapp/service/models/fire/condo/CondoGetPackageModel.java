/*
 * Carries five strings under fixed JSON keys: a fire class, a subclass, a furniture fund, and a
 * cover date and time. The date and time stay as text, so their format is whatever the caller
 * sets.
 */
package com.cylatra.tipapp.service.models.fire.condo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CondoGetPackageModel {

    @SerializedName("fireClass")
    @Expose
    public String fireClass;

    @SerializedName("subClass")
    @Expose
    public String subClass;

    @SerializedName("fundFurniture")
    @Expose
    public String fundFurniture;

    @SerializedName("dateCover")
    @Expose
    public String dateCover;

    @SerializedName("timeCover")
    @Expose
    public String timeCover;
}
