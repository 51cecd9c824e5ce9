/*
 * Gson model for one news entry. Each nullable string is filled from the JSON key named in its
 * annotation and stays null when that key is absent.
 */
package com.cylatra.tipapp.tipalert.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class NewsDetail {
    @SerializedName("newsId")
    @Expose
    var newsId: String? = null
    @SerializedName("announcementDate")
    @Expose
    var announcementDate: String? = null
    @SerializedName("announcementDateStr")
    @Expose
    var announcementDateStr: String? = null
    @SerializedName("newsSubject")
    @Expose
    var newsSubject: String? = null
    @SerializedName("newsDesc")
    @Expose
    var newsDesc: String? = null
    @SerializedName("image")
    @Expose
    var image: String? = null
    /**
     * The serialized key is spelled like the property, so the JSON must use this exact spelling.
     */
    @SerializedName("ackhowlege")
    @Expose
    var ackhowlege: String? = null
}
