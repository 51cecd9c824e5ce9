/*
 * Holds nullable error, description and status strings; private setters block outside writes.
 */
package com.cylatra.tipapp.login.model

import com.google.gson.annotations.SerializedName

class ErrorResult {

    constructor()

    var error: String? = null
        private set
    /**
     * The JSON key is error_description.
     */
    @SerializedName("error_description")
    var errorDescription: String? = null
        private set
    var status:String?=null
        private set

}
