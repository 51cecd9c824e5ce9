/*
 * Plain holder whose two text fields both start null.
 */
package com.cylatra.tipapp.buyinsure.model

/**
 * One product of the buy-insurance welcome list: its title and description.
 */
class WelcomeProduct {
    var productName: String? = null
    var productDesc: String? = null
}
