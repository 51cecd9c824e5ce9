/*
 * One mutable field: orderId is null until setOrderId is called, and getOrderId reads it back.
 */
package com.cylatra.tipapp.service.models.motor.request;

/**
 * One order number of a find-car-inspection request.
 */
public class OrderRequest {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
