/*
 * Holds one parsed purchase entry: a description, an image string, and a directType and directTo
 * pair. Gson fills the private fields from same-named keys, and the getters and setters give plain
 * access. Nothing here interprets directType or checks directTo.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Purchase {

    @SerializedName("desc")
    @Expose
    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @SerializedName("directType")
    @Expose
    private String directType;

    public String getDirectType() {
        return directType;
    }

    public void setDirectType(String directType) {
        this.directType = directType;
    }

    @SerializedName("directTo")
    @Expose
    private String directTo;

    public String getDirectTo() {
        return directTo;
    }

    public void setDirectTo(String directTo) {
        this.directTo = directTo;
    }

    @SerializedName("image")
    @Expose
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
