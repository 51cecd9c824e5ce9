/*
 * Holds one banner's image address and link URL, which Gson fills from the JSON keys "image" and
 * "url". The class is a Parcelable, so a banner can be passed in a Bundle: writeToParcel writes
 * the two strings and CREATOR reads them back into a new instance.
 */
package com.cylatra.tipapp.banner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BannerDetail implements Parcelable {
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("url")
    @Expose
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public BannerDetail(String image, String url) {
        this.image = image;
        this.url = url;
    }

    public static final Creator<BannerDetail> CREATOR = new Creator<BannerDetail>() {
        @Override
        public BannerDetail createFromParcel(Parcel in) {
            // Reads the fields in the same order that writeToParcel writes them, image then url.
            // Changing the order on only one side would swap the two values.
            String image = in.readString();
            String url = in.readString();
            return new BannerDetail(image, url);
        }

        @Override
        public BannerDetail[] newArray(int size) {
            return new BannerDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(image);
        parcel.writeString(url);
    }
}
