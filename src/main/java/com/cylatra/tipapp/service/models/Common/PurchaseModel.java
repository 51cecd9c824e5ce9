/*
 * Only a getter: the list stays null unless a deserializer fills the purchase field.
 */
package com.cylatra.tipapp.service.models.Common;

import java.util.List;

/**
 * The product types offered for purchase.
 */
public class PurchaseModel {

    private List<Purchase> purchase;

    public List<Purchase> getPurchase() {
        return purchase;
    }
}
