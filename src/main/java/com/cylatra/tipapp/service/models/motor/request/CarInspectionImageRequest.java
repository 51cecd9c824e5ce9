/*
 * Setters only: every field is a string except images, and anything not set stays null. setImages
 * keeps the caller's list rather than a copy, so later changes to that list also change this
 * request.
 */
package com.cylatra.tipapp.service.models.motor.request;

import java.util.List;

/**
 * An inspection order with the images the server holds for one group, copied from a
 * CarImageDetailResponse.
 */
public class CarInspectionImageRequest {

    private String orderId;
    private String licenseNumber;
    private String province;
    private String status;
    private String statusDesc;
    private String date;
    /**
     * A string flag, not a Boolean; its value is whatever text the copied response held.
     */
    private String isActiveAck;
    private String inspector;
    private String packageName;
    /**
     * Names the one group whose images this request carries.
     */
    private String group;
    private List<CarImageRequest> images;

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsActiveAck(String isActiveAck) {
        this.isActiveAck = isActiveAck;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setImages(List<CarImageRequest> images) {
        this.images = images;
    }
}
