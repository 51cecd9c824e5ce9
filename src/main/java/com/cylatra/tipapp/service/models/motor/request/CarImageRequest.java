/*
 * Has the same string fields as CarImageDetail apart from status, with setters only, so a caller
 * fills it field by field and anything not set stays null.
 */
package com.cylatra.tipapp.service.models.motor.request;

/**
 * One server image (path, not picture data) of a CarInspectionImageRequest.
 */
public class CarImageRequest {

    private String id;
    private String type;
    private String side;
    private String sideDesc;
    private String image;
    private String remark;
    private String date;

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public void setSideDesc(String sideDesc) {
        this.sideDesc = sideDesc;
    }

    /**
     * Holds the image path text, whereas image in CarInspectionImageSendDataRequest carries the
     * picture itself.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
