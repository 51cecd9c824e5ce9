/*
 * Request body carrying a list of OrderRequest entries; the setter stores the given list reference
 * as is, with no copy or checks.
 */
package com.cylatra.tipapp.service.models.motor.request;

import java.util.List;

public class FindCarInspectionRequest {
    List<OrderRequest> orderIdList;

    public List<OrderRequest> getOrderIdList() {
        return orderIdList;
    }

    public void setOrderIdList(List<OrderRequest> orderIdList) {
        this.orderIdList = orderIdList;
    }
}
