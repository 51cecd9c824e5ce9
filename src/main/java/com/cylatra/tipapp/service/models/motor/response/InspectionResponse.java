/*
 * Gson model for a list of inspection records, each an InspectionItem holding transaction,
 * vehicle, policy and status values in private fields. Gson reads and writes those fields by
 * reflection through their @SerializedName keys, so the getters and setters serve only Java
 * callers. Every field of InspectionItem has a matching getter and setter.
 */
package com.cylatra.tipapp.service.models.motor.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InspectionResponse {

    /**
     * Holds the records from the JSON inspection array; this is null if the key is absent and
     * empty if the array is empty.
     */
    @SerializedName("inspection") @Expose
    public List<InspectionItem> inspection;

    /**
     * One inspection record; as a non-static inner class it needs an enclosing InspectionResponse
     * when built in Java code.
     */
    public class InspectionItem{
        @SerializedName("transactionId") @Expose
        private String transactionId;

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        /**
         * Getter and setter names repeat the field name tranasctionDate exactly, and the JSON key
         * uses the same spelling.
         */
        public String getTranasctionDate() {
            return tranasctionDate;
        }

        public void setTranasctionDate(String tranasctionDate) {
            this.tranasctionDate = tranasctionDate;
        }

        public String getLicenseNumber() {
            return licenseNumber;
        }

        public void setLicenseNumber(String licenseNumber) {
            this.licenseNumber = licenseNumber;
        }

        public String getProvince() {
            return province;
        }

        public void setProvince(String province) {
            this.province = province;
        }

        /**
         * These fields are declared below the accessors that use them; Java allows this, and Gson
         * maps by field name, not by position.
         */
        @SerializedName("tranasctionDate") @Expose
        private String tranasctionDate;

        @SerializedName("licenseNumber") @Expose
        private String licenseNumber;

        @SerializedName("province") @Expose
        private String province;

        /**
         * Kept as a raw String; nothing here parses it, so any nested structure is left to the
         * caller.
         */
        @SerializedName("carInspectionJson") @Expose
        private String carInspectionJson;

        @SerializedName("policyNumber") @Expose
        private String policyNumber;

        @SerializedName("status") @Expose
        private String status;

        @SerializedName("statusDesc") @Expose
        private String statusDesc;

        /**
         * A String rather than a boolean, so it holds whatever text the JSON sends.
         */
        @SerializedName("isActiveAck") @Expose
        private String isActiveAck;

        @SerializedName("packageName") @Expose
        private String packageName;

        @SerializedName("inspector") @Expose
        private String inspector;

        /**
         * Read from its own key, separate from status and statusDesc.
         */
        @SerializedName("inspectionSystemStatus") @Expose
        private String inspectionSystemStatus;

        @SerializedName("refDesc") @Expose
        private String refDesc;

        /**
         * Primitive boolean: a missing JSON key leaves it false, so absence cannot be told apart
         * from an explicit false.
         */
        @SerializedName("rejected") @Expose
        private boolean rejected;

        public String getCarInspectionJson() {
            return carInspectionJson;
        }

        public void setCarInspectionJson(String carInspectionJson) {
            this.carInspectionJson = carInspectionJson;
        }

        public String getPolicyNumber() {
            return policyNumber;
        }

        public void setPolicyNumber(String policyNumber) {
            this.policyNumber = policyNumber;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatusDesc() {
            return statusDesc;
        }

        public void setStatusDesc(String statusDesc) {
            this.statusDesc = statusDesc;
        }

        public String getIsActiveAck() {
            return isActiveAck;
        }

        public void setIsActiveAck(String isActiveAck) {
            this.isActiveAck = isActiveAck;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getInspector() {
            return inspector;
        }

        public void setInspector(String inspector) {
            this.inspector = inspector;
        }

        public String getInspectionSystemStatus() {
            return inspectionSystemStatus;
        }

        public void setInspectionSystemStatus(String inspectionSystemStatus) {
            this.inspectionSystemStatus = inspectionSystemStatus;
        }

        public String getRefDesc() {
            return refDesc;
        }

        public void setRefDesc(String refDesc) {
            this.refDesc = refDesc;
        }

        public boolean isRejected() {
            return rejected;
        }

        public void setRejected(boolean rejected) {
            this.rejected = rejected;
        }
    }
}
