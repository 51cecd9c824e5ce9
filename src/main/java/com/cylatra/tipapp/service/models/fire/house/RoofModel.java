/*
 * Gson model that binds the JSON array under the key "roof" to a list of RoofItemModel, with a
 * getter and setter.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoofModel {
    
    @SerializedName("roof")
    private List<RoofItemModel> roofItemModelList;

    public List<RoofItemModel> getRoofItemModelList() {
        return roofItemModelList;
    }

    public void setRoofItemModelList(List<RoofItemModel> roofItemModelList) {
        this.roofItemModelList = roofItemModelList;
    }
}
