/*
 * Holds one claim record as thirteen string properties, each read and written through a plain
 * getter and setter pair with no checks or conversion. Nothing is computed or validated here, so
 * any parsing of amounts or dates falls to the caller, and a fresh instance returns null from
 * every getter until its setter runs.
 */
package com.cylatra.tipapp.profile.model;

public class ClaimHistory {
    /**
     * Only the implicit no-arg constructor exists, so every field starts as null.
     */
    private String policyNo;
    /**
     * Accident, payment and admission dates are raw strings; no format is enforced when they are
     * set.
     */
    private String accidentDate;
    private String paymentDate;
    private String claimNo;
    private String payFee;
    /**
     * payFee and payLoss sit beside paidFee and paidLoss as four separate strings; none is derived
     * from another, so setting one never updates the rest.
     */
    private String payLoss;
    private String paidFee;
    private String paidLoss;
    private String status;
    private String productType;
    private String fault;
    private String causeOfLoss;
    private String admissionDate;


    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getAccidentDate() {
        return accidentDate;
    }

    public void setAccidentDate(String accidentDate) {
        this.accidentDate = accidentDate;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public String getClaimNo() {
        return claimNo;
    }

    public void setClaimNo(String claimNo) {
        this.claimNo = claimNo;
    }

    public String getPayFee() {
        return payFee;
    }

    public void setPayFee(String payFee) {
        this.payFee = payFee;
    }

    public String getPayLoss() {
        return payLoss;
    }

    public void setPayLoss(String payLoss) {
        this.payLoss = payLoss;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Any string is accepted as the status; the setter checks it against no set of allowed values.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getPaidFee() {
        return paidFee;
    }

    public void setPaidFee(String paidFee) {
        this.paidFee = paidFee;
    }

    public String getPaidLoss() {
        return paidLoss;
    }

    public void setPaidLoss(String paidLoss) {
        this.paidLoss = paidLoss;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getFault() {
        return fault;
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public String getCauseOfLoss() {
        return causeOfLoss;
    }

    public void setCauseOfLoss(String causeOfLoss) {
        this.causeOfLoss = causeOfLoss;
    }

    public String getAdmissionDate() {
        return admissionDate;
    }

    public void setAdmissionDate(String admissionDate) {
        this.admissionDate = admissionDate;
    }
}
