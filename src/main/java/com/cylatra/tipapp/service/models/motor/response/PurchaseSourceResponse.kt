/*
 * The items live in the nested class; isEnabled is a primitive that stays false unless set, and
 * the list itself can be null.
 */
package com.cylatra.tipapp.service.models.motor.response

/**
 * Where a car's insurance can have been bought; an enabled source needs a coordinator.
 */
class PurchaseSourceResponse {
    var purchaseSourceItemList: List<PurchaseSourceItem>? = null

    class PurchaseSourceItem {
        var id: String? = null
        var label: String? = null
        var isEnabled: Boolean = false
    }
}
