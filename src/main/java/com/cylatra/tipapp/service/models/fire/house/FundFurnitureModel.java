/*
 * Gson model holding a single string bound to the JSON key "fundFurniture", read and written
 * through a plain getter and setter.
 */
package com.cylatra.tipapp.service.models.fire.house;

import com.google.gson.annotations.SerializedName;

public class FundFurnitureModel {
    public FundFurnitureModel() {
    }

    @SerializedName("fundFurniture")
    private String fundFurniture;

    public String getFundFurniture() {
        return fundFurniture;
    }

    public void setFundFurniture(String fundFurniture) {
        this.fundFurniture = fundFurniture;
    }
}
