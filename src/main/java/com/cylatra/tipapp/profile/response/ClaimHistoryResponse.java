/*
 * Wraps a list of claim records decoded by Gson from a JSON object whose "claims" array fills the
 * list. Each record is an inner object with string fields and plain getters and setters, so
 * callers read claim numbers, dates, amounts and status as the raw text the server sent.
 */
package com.cylatra.tipapp.profile.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClaimHistoryResponse {

    /**
     * Stays null when the response has no "claims" key, so callers should check for null before
     * iterating; an empty JSON array gives an empty list instead.
     */
    @SerializedName("claims")
    @Expose
    private List<ClaimHistoryData> claims;

    public List<ClaimHistoryData> getClaims() {
        return claims;
    }

    public void setClaims(List<ClaimHistoryData> claims) {
        this.claims = claims;
    }

    /**
     * One claim entry; it is a non-static inner class, so each instance belongs to an enclosing
     * ClaimHistoryResponse rather than standing alone.
     */
    public class ClaimHistoryData {
        @SerializedName("policyNo")
        @Expose
        private String policyNo;

        @SerializedName("accidentDate")
        @Expose
        private String accidentDate;

        @SerializedName("paymentDate")
        @Expose
        private String paymentDate;

        @SerializedName("claimNo")
        @Expose
        private String claimNo;

        /**
         * Fee and loss amounts arrive as strings, not numbers, so any sum or comparison needs
         * parsing first and must cope with null when a key is absent.
         */
        @SerializedName("payFee")
        @Expose
        private String payFee;

        @SerializedName("payLoss")
        @Expose
        private String payLoss;

        @SerializedName("paidFee")
        @Expose
        private String paidFee;

        @SerializedName("paidLoss")
        @Expose
        private String paidLoss;

        @SerializedName("status")
        @Expose
        private String status;

        /**
         * The JSON key is "isFault" but the field and its accessors are named fault, and the value
         * is kept as a string rather than a boolean.
         */
        @SerializedName("isFault")
        @Expose
        private String fault;

        @SerializedName("causeOfLoss")
        @Expose
        private String causeOfLoss;

        /**
         * Like the other dates here, this is stored exactly as received, so its format is whatever
         * the server sends.
         */
        @SerializedName("admitDate")
        @Expose
        private String admitDate;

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

        public String getAdmitDate() {
            return admitDate;
        }

        public void setAdmitDate(String admitDate) {
            this.admitDate = admitDate;
        }
    }
}
