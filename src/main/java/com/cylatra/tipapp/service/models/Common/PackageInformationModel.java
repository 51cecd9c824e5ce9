/*
 * Parses a JSON "package" object into packageInformationDetail, which holds a title and a
 * description as strings; the field is named packages although the key is "package".
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackageInformationModel {

    @SerializedName("package")
    @Expose
    public packageInformationDetail packages;

    public class packageInformationDetail {
        @SerializedName("title")
        @Expose
        public String title;


        @SerializedName("description")
        @Expose
        public String description;

    }
}
