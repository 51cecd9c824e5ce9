/*
 * Gson model that binds the JSON array under the key "roofbeam" to a list of RoofBeamItemModel,
 * reached through a getter and setter.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RoofBeamModel {

    @SerializedName("roofbeam")
    private List<RoofBeamItemModel> roofBeamItemModelList;

    public List<RoofBeamItemModel> getRoofBeamItemModelList() {
        return roofBeamItemModelList;
    }

    public void setRoofBeamItemModelList(List<RoofBeamItemModel> roofBeamItemModelList) {
        this.roofBeamItemModelList = roofBeamItemModelList;
    }
}
