/*
 * Holds the welcome product list, which is null until set.
 */
package com.cylatra.tipapp.buyinsure.model

import com.google.gson.annotations.SerializedName

class WelcomeProductResult {
    /**
     * Gson maps this field to the JSON key products.
     */
    @SerializedName("products")
    var welcomeProductList: List<WelcomeProduct>? = null
}
