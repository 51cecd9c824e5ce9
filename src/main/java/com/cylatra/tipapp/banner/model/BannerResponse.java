/*
 * Wraps the list of banners that Gson reads from the JSON key "banner". The class is a Parcelable,
 * so the whole set can travel in fragment arguments. writeToParcel writes the list as a typed
 * list, and CREATOR rebuilds it with BannerDetail.CREATOR.
 */
package com.cylatra.tipapp.banner.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BannerResponse implements Parcelable {
    @SerializedName("banner")
    @Expose
    private List<BannerDetail> banner = null;

    public List<BannerDetail> getBanner() {
        return banner;
    }

    public void setBanner(List<BannerDetail> banner) {
        this.banner = banner;
    }

    public static final Creator<BannerResponse> CREATOR = new Creator<BannerResponse>() {
        @Override
        public BannerResponse createFromParcel(Parcel parcel) {
            List<BannerDetail> bannerDetailList = new ArrayList<>();
            // Rebuilds each entry through BannerDetail.CREATOR into a new ArrayList, so the
            // restored object holds new BannerDetail instances, not the originals.
            parcel.readTypedList(bannerDetailList, BannerDetail.CREATOR);
            return new BannerResponse(bannerDetailList);
        }

        @Override
        public BannerResponse[] newArray(int size) {
            return new BannerResponse[size];
        }
    };

    public BannerResponse(List<BannerDetail> bannerDetailList) {
        this.banner = bannerDetailList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(banner);
    }
}
