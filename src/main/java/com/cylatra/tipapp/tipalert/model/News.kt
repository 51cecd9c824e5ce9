/*
 * Gson model pairing one date string with the news entries listed under it.
 */
package com.cylatra.tipapp.tipalert.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class News {
    @SerializedName("newsDate")
    @Expose
    var newsDate: String? = null
    @SerializedName("news")
    @Expose
    var news: MutableList<NewsDetail>? = null
}
