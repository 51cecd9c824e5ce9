/*
 * Request model with one orderId field; Gson keys it by the field name.
 */
package com.cylatra.tipapp.service.models.pa;

public class PaymentStatusRequestModel {
    public String orderId;
}
