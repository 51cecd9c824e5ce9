/*
 * Maps a JSON "products" array onto productDetail entries that carry a product code, a name and a
 * description, all as strings; these entries hold none of the premium or coverage data that
 * Packages carries.
 */
package com.cylatra.tipapp.service.models.Common;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProductModel {

    @SerializedName("products")
    @Expose
    public List<productDetail> products;

    public class productDetail {

        @SerializedName("productCode")
        @Expose
        public String productCode;

        @SerializedName("productName")
        @Expose
        public String productName;

        @SerializedName("productDesc")
        @Expose
        public String productDesc;

    }
}
