/*
 * Open wrapper around a single mutable, non-null Premium reference.
 */
package com.cylatra.tipapp.buyinsure.model

open class PremiumNetAmount (
    var premium: Premium
)
