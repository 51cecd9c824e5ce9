/*
 * Gson model that binds the JSON array under the key "upperfloor" to a list of
 * UpperFloorItemModel, read and replaced through its getter and setter.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpperFloorModel {

    @SerializedName("upperfloor")
    private List<UpperFloorItemModel> upperFloorItemModelList;

    public List<UpperFloorItemModel> getUpperFloorItemModelList() {
        return upperFloorItemModelList;
    }

    public void setUpperFloorItemModelList(List<UpperFloorItemModel> upperFloorItemModelList) {
        this.upperFloorItemModelList = upperFloorItemModelList;
    }
}
