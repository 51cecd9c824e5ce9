/*
 * A mutable holder filled through setters. It keeps the decoded Bitmap itself, so each instance
 * holds the picture's full pixel memory for as long as the instance is referenced.
 */
package com.cylatra.tipapp.service.models.motor;

import android.graphics.Bitmap;

/**
 * One photo staged for upload: the slot it fills, its remark and the picture itself.
 */
public class CarCameraImage {

    private String id;
    /**
     * Slot code, the same kind of value as side in CarImageDetail and CarImageRequest; sideDesc is
     * its display text.
     */
    private String side;
    private String sideDesc;
    private String remark;
    private String type;
    private Bitmap image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSide() {
        return side;
    }

    public void setSide(String side) {
        this.side = side;
    }

    public String getSideDesc() {
        return sideDesc;
    }

    public void setSideDesc(String sideDesc) {
        this.sideDesc = sideDesc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
