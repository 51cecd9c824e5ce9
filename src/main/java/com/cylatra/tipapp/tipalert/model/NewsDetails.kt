/*
 * @SerializedName binds each field to its JSON key, and @Expose keeps the field when Gson is built
 * to skip unannotated fields. Every field is nullable, so an absent key leaves null.
 */
package com.cylatra.tipapp.tipalert.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One news item's detail: a web page when url is set, otherwise an image with its texts.
 */
class NewsDetails {

    @SerializedName("url")
    @Expose
    var url: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    @SerializedName("header")
    @Expose
    var header: String? = null
    @SerializedName("subject")
    @Expose
    var subject: String? = null
    @SerializedName("desc")
    @Expose
    var desc: String? = null

}
