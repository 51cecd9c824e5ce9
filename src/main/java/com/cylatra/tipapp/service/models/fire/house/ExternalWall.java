/*
 * Gson model that binds the JSON array under the key "externalwall" to a list of
 * ExternalWallItemModel, read and replaced through a getter and setter; the list stays null until
 * set or deserialized.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExternalWall {

    public ExternalWall() {
    }

    @SerializedName("externalwall")
    private List<ExternalWallItemModel> externalWallItemModelList;
    
    public List<ExternalWallItemModel> getExternalWallItemModelList() {
        return externalWallItemModelList;
    }

    public void setExternalWallItemModelList(List<ExternalWallItemModel> externalWallItemModelList) {
        this.externalWallItemModelList = externalWallItemModelList;
    }
}
