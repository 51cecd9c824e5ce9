/*
 * Gson model that binds the JSON array under the key "numberOfFloor" to a list of
 * NumberOfFloorItemModel, with a getter and setter.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NumberOfFloorModel {

    @SerializedName("numberOfFloor")
    private List<NumberOfFloorItemModel> numberOfFloor;

    public List<NumberOfFloorItemModel> getNumberOfFloor() {
        return numberOfFloor;
    }

    public void setNumberOfFloor(List<NumberOfFloorItemModel> numberOfFloor) {
        this.numberOfFloor = numberOfFloor;
    }
}
