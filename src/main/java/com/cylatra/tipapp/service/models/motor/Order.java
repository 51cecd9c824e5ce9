/*
 * Parcelable record for one motor order row: transaction id, date, licence and province text,
 * status fields, inspector, display texts, a status Drawable and a rejected flag. It is filled
 * either through the all-fields constructor and setters or rebuilt from a Parcel by CREATOR, which
 * calls the protected Parcel constructor. writeToParcel and that constructor form a pair that
 * write and read ten strings in one fixed order; statusColor and rejected are not part of the
 * parcel, so a copy rebuilt from one has statusColor null and rejected false.
 */
package com.cylatra.tipapp.service.models.motor;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class Order implements Parcelable {

    private String transactionId;
    private String tranasctionDate;
    private String licenseNumberAndProvince;
    private String status;
    private String isActiveAck;
    private String inspector;
    private String transactionText;
    private String statusText;
    private String groupImageDetail;
    private String groupDesc;
    /**
     * A Drawable is not written to the Parcel, so this field is lost when the order is passed
     * through one.
     */
    private Drawable statusColor;
    private boolean rejected;

    public Order() {
    }

    /**
     * Sets every field but groupDesc, which stays null until setGroupDesc is called.
     */
    public Order(String transactionId, String tranasctionDate, String licenseNumberAndProvince, String status, String isActiveAck, String inspector, String transactionText, String statusText, Drawable statusColor, String groupImageDetail, boolean rejected) {
        this.transactionId = transactionId;
        this.tranasctionDate = tranasctionDate;
        this.licenseNumberAndProvince = licenseNumberAndProvince;
        this.status = status;
        this.isActiveAck = isActiveAck;
        this.inspector = inspector;
        this.transactionText = transactionText;
        this.statusText = statusText;
        this.statusColor = statusColor;
        this.groupImageDetail = groupImageDetail;
        this.rejected = rejected;
    }


    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTranasctionDate() {
        return tranasctionDate;
    }

    public void setTranasctionDate(String tranasctionDate) {
        this.tranasctionDate = tranasctionDate;
    }

    public String getLicenseNumberAndProvince() {
        return licenseNumberAndProvince;
    }

    public void setLicenseNumberAndProvince(String licenseNumberAndProvince) {
        this.licenseNumberAndProvince = licenseNumberAndProvince;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsActiveAck() {
        return isActiveAck;
    }

    public void setIsActiveAck(String isActiveAck) {
        this.isActiveAck = isActiveAck;
    }

    public String getInspector() {
        return inspector;
    }

    public void setInspector(String inspector) {
        this.inspector = inspector;
    }

    public String getTransactionText() {
        return transactionText;
    }

    public void setTransactionText(String transactionText) {
        this.transactionText = transactionText;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getGroupImageDetail() {
        return groupImageDetail;
    }

    public void setGroupImageDetail(String groupImageDetail) {
        this.groupImageDetail = groupImageDetail;
    }

    public Drawable getStatusColor() {
        return statusColor;
    }

    public void setStatusColor(Drawable statusColor) {
        this.statusColor = statusColor;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public boolean isRejected() {
        return rejected;
    }

    public void setRejected(boolean rejected) {
        this.rejected = rejected;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes ten strings starting with transactionText; the Parcel constructor must read them in
     * exactly this order because a Parcel has no keys. Swapping, say, the status and inspector
     * writes here alone would put the inspector into status on the reading side.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionText);
        dest.writeString(transactionId);
        dest.writeString(tranasctionDate);
        dest.writeString(licenseNumberAndProvince);
        dest.writeString(status);
        dest.writeString(isActiveAck);
        dest.writeString(inspector);
        dest.writeString(statusText);
        dest.writeString(groupImageDetail);
        dest.writeString(groupDesc);
    }

    /**
     * Android looks up this static field by the name CREATOR when it unparcels an Order, including
     * arrays through newArray.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    /**
     * Reads the ten strings back in write order; rejected keeps its default false and statusColor
     * stays null.
     */
    protected Order(Parcel in) {
        transactionText = in.readString();
        transactionId = in.readString();
        tranasctionDate = in.readString();
        licenseNumberAndProvince = in.readString();
        status = in.readString();
        isActiveAck = in.readString();
        inspector = in.readString();
        statusText = in.readString();
        groupImageDetail = in.readString();
        groupDesc = in.readString();
    }

    /**
     * Public, mutable static string holding the literal "Order".
     */
    public static String className = "Order";

}
