/*
 * Wraps the addressContact array; a missing key leaves the property null, which differs from an
 * empty list.
 */
package com.cylatra.tipapp.renew.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class AddressContactResponse {
    @SerializedName("addressContact")
    @Expose
    var addressContact: ArrayList<AddressContact>? = null
}
