/*
 * Plain bean holding a callback request's name, phone and email, read and written only through its
 * getters and setters; all three start null and nothing here checks their content or format.
 */
package com.cylatra.tipapp.buyinsure.model;

/**
 * Who asks the insurer to call them back about a motor product.
 */
public class TipCallbackRequest {

    private String customerName;
    private String customerPhone;
    private String customerEmail;

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }
}
