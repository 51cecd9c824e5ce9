/*
 * Gson model that binds the JSON array under the key "type" to a list of HouseTypeItemModel, with
 * a getter and setter.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HouseTypeModel {
    
    @SerializedName("type")
    private List<HouseTypeItemModel> houseTypeItem;

    public List<HouseTypeItemModel> getHouseTypeItem() {
        return houseTypeItem;
    }

    public void setHouseTypeItem(List<HouseTypeItemModel> houseTypeItem) {
        this.houseTypeItem = houseTypeItem;
    }
}
