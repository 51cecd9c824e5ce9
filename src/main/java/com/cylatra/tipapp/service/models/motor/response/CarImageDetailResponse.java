/*
 * Gson model of one car inspection order's image details: order status, plate and province, and a
 * list of per-image entries. Every field is a public String or list that callers read directly,
 * and any JSON key that is absent leaves its field null.
 */
package com.cylatra.tipapp.service.models.motor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarImageDetailResponse {
    @SerializedName("status") @Expose
    public String status;
    @SerializedName("statusDesc") @Expose
    public String statusDesc;
    @SerializedName("isActiveAck") @Expose
    public String isActiveAck;
    @SerializedName("group") @Expose
    public String group;
    @SerializedName("orderId") @Expose
    public String orderId;
    @SerializedName("date") @Expose
    public String date;
    @SerializedName("licenseNumber") @Expose
    public String licenseNumber;
    @SerializedName("province") @Expose
    public String province;
    /**
     * Each element maps one object of the JSON images array; a missing array leaves this null
     * rather than empty.
     */
    @SerializedName("images") @Expose
    public List<ImageItem> images;
    @SerializedName("packageName") @Expose
    public String packageName;

    /**
     * Non-static inner class, so building one in Java code needs an enclosing
     * CarImageDetailResponse instance.
     */
    public class ImageItem{
        @SerializedName("id") @Expose
        public String id;
        @SerializedName("date") @Expose
        public String date;
        @SerializedName("type") @Expose
        public String type;
        @SerializedName("side") @Expose
        public String side;
        @SerializedName("sideDesc") @Expose
        public String sideDesc;
        @SerializedName("status") @Expose
        public String status;
        @SerializedName("remark") @Expose
        public String remark;
        @SerializedName("image") @Expose
        public String image;
    }

    @SerializedName("inspector") @Expose
    public String inspector;
}
