/*
 * Carries one policy's details, mapped from JSON by Gson through the @SerializedName keys and
 * flattened into an Android Parcel through the Parcelable contract. writeToParcel writes a fixed
 * sequence of the string fields, and the protected Parcel constructor, reached through CREATOR,
 * reads them back in exactly that sequence, so the two lists form one format. Amounts, dates and
 * flags stay as strings with no parsing or checks. activeFlag, outsourceCode, activeAck,
 * billAddressList and coverage are filled by JSON mapping but never parcelled, so they come back
 * null after a Parcel round trip.
 */
package com.cylatra.tipapp.profile.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cylatra.tipapp.buyinsure.model.Coverage;
import com.cylatra.tipapp.renew.model.BillAddressResponse;

import java.util.List;

/**
 * Parcelable requires the public static CREATOR field below; without it Android cannot rebuild the
 * object from a Parcel.
 */
public class PolicyData implements Parcelable {

    /**
     * Static, so it is neither parcelled nor serialized, because Gson skips static fields by
     * default; getIntentName returns this same constant.
     */
    public static final String intentName = "POLICY DATA";

    @Expose
    @SerializedName("productType")
    private String productType;

    @Expose
    @SerializedName("subClass")
    private String subClass;

    @Expose
    @SerializedName("packageType")
    private String packageType;

    @Expose
    @SerializedName("policyNo")
    private String policyNo;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("lastName")
    private String lastName;

    /**
     * Money values such as this one, netPremium, medicalFee and mocPremium are held as strings; no
     * numeric conversion happens in this class.
     */
    @Expose
    @SerializedName("sumInsured")
    private String sumInsured;

    @Expose
    @SerializedName("effectiveDate")
    private String effectiveDate;

    @Expose
    @SerializedName("expiryDate")
    private String expiryDate;

    @Expose
    @SerializedName("expiryTime")
    private String expiryTime;

    /**
     * A string flag, unlike activeFlag, which is a boxed Boolean; whatever text the JSON carries
     * is kept as is.
     */
    @Expose
    @SerializedName("cancelFlag")
    private String cancelFlag;

    @Expose
    @SerializedName("citizenId")
    private String citizenId;

    @Expose
    @SerializedName("birthDay")
    private String birthDay;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("mobileNumber")
    private String mobileNumber;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("carLicenseNo")
    private String carLicenseNo;

    @Expose
    @SerializedName("carBrand")
    private String carBrand;

    @Expose
    @SerializedName("medicalFee")
    private String medicalFee;

    @Expose
    @SerializedName("destination")
    private String destination;

    @Expose
    @SerializedName("buildMaterial")
    private String buildMaterial;

    @Expose
    @SerializedName("sizeInSqm")
    private String sizeInSqm;

    @Expose
    @SerializedName("addressName")
    private String addressName;

    @Expose
    @SerializedName("addressNo")
    private String addressNo;

    @Expose
    @SerializedName("carModel")
    private String carModel;

    @Expose
    @SerializedName("chassisNo")
    private String chassisNo;

    @Expose
    @SerializedName("carYear")
    private String carYear;

    @Expose
    @SerializedName("benefitAssured")
    private String benefitAssured;

    @Expose
    @SerializedName("netPremium")
    private String netPremium;

    @Expose
    @SerializedName("paymentStatus")
    private String paymentStatus;

    @Expose
    @SerializedName("documentURL")
    private String documentURL;

    @Expose
    @SerializedName("transactionId")
    private String transactionId;

    @Expose
    @SerializedName("numberOfTravelDay")
    private String numberOfTravelDay;

    @Expose
    @SerializedName("cancelDate")
    private String cancelDate;

    @Expose
    @SerializedName("locationAddress")
    private String locationAddress;

    @Expose
    @SerializedName("supportContact")
    private String supportContact;

    @Expose
    @SerializedName("outsourceLogoUrl")
    private String outsourceLogoUrl;

    private String wording;
    private String paymentActivityStatus;

    @Expose
    @SerializedName("includeMocFlag")
    private String includeMocFlag;

    @Expose
    @SerializedName("mocPremium")
    private String mocPremium;

    /**
     * Boxed Boolean, so a missing JSON key leaves null rather than false; code that unboxes it
     * must handle null.
     */
    @Expose
    @SerializedName("activeFlag")
    private Boolean activeFlag;

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSubClass() {
        return subClass;
    }

    public void setSubClass(String subClass) {
        this.subClass = subClass;
    }

    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getPolicyNo() {
        return policyNo;
    }

    public void setPolicyNo(String policyNo) {
        this.policyNo = policyNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getSumInsured() {
        return sumInsured;
    }

    public void setSumInsured(String sumInsured) {
        this.sumInsured = sumInsured;
    }

    public String getCarLicenseNo() {
        return carLicenseNo;
    }

    public void setCarLicenseNo(String carLicenseNo) {
        this.carLicenseNo = carLicenseNo;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCancelFlag() {
        return cancelFlag;
    }

    public void setCancelFlag(String cancelFlag) {
        this.cancelFlag = cancelFlag;
    }

    public String getCitizenId() {
        return citizenId;
    }

    public void setCitizenId(String citizenId) {
        this.citizenId = citizenId;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBuildMaterial() {
        return buildMaterial;
    }

    public void setBuildMaterial(String buildMaterial) {
        this.buildMaterial = buildMaterial;
    }

    public String getSizeInSqm() {
        return sizeInSqm;
    }

    public void setSizeInSqm(String sizeInSqm) {
        this.sizeInSqm = sizeInSqm;
    }

    public String getNetPremium() {
        return netPremium;
    }

    public void setNetPremium(String netPremium) {
        this.netPremium = netPremium;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(String paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getDocumentURL() {
        return documentURL;
    }

    public void setDocumentURL(String documentURL) {
        this.documentURL = documentURL;
    }

    public String getNumberOfTravelDay() {
        return numberOfTravelDay;
    }

    public void setNumberOfTravelDay(String numberOfTravelDay) {
        this.numberOfTravelDay = numberOfTravelDay;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getAddressName() {
        return addressName;
    }

    public void setAddressName(String addressName) {
        this.addressName = addressName;
    }

    public String getAddressNo() {
        return addressNo;
    }

    public void setAddressNo(String addressNo) {
        this.addressNo = addressNo;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getChassisNo() {
        return chassisNo;
    }

    public void setChassisNo(String chassisNo) {
        this.chassisNo = chassisNo;
    }

    public String getCarYear() {
        return carYear;
    }

    public void setCarYear(String carYear) {
        this.carYear = carYear;
    }

    public String getBenefitAssured() {
        return benefitAssured;
    }

    public void setBenefitAssured(String benefitAssured) {
        this.benefitAssured = benefitAssured;
    }

    public String getCarBrand() {
        return carBrand;
    }

    public void setCarBrand(String carBrand) {
        this.carBrand = carBrand;
    }

    public String getMedicalFee() {
        return medicalFee;
    }

    public void setMedicalFee(String medicalFee) {
        this.medicalFee = medicalFee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString returns null for it, so unset fields round-trip
        // as null.
        dest.writeString(this.productType);
        dest.writeString(this.subClass);
        dest.writeString(this.packageType);
        dest.writeString(this.policyNo);
        dest.writeString(this.title);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.sumInsured);
        dest.writeString(this.effectiveDate);
        dest.writeString(this.expiryDate);
        dest.writeString(this.expiryTime);
        dest.writeString(this.cancelFlag);
        dest.writeString(this.citizenId);
        dest.writeString(this.birthDay);
        dest.writeString(this.email);
        dest.writeString(this.mobileNumber);
        dest.writeString(this.address);
        dest.writeString(this.source);
        dest.writeString(this.carLicenseNo);
        dest.writeString(this.carBrand);
        dest.writeString(this.medicalFee);
        dest.writeString(this.destination);
        dest.writeString(this.buildMaterial);
        dest.writeString(this.sizeInSqm);
        dest.writeString(this.addressName);
        dest.writeString(this.addressNo);
        dest.writeString(this.carModel);
        dest.writeString(this.chassisNo);
        dest.writeString(this.carYear);
        dest.writeString(this.benefitAssured);
        dest.writeString(this.netPremium);
        dest.writeString(this.paymentStatus);
        dest.writeString(this.documentURL);
        dest.writeString(this.transactionId);
        // source and destination are written a second time as the 35th and 36th values. The
        // constructor reads them again at the same positions, so removing them from only one side
        // would shift every later field by two.
        dest.writeString(this.source);
        dest.writeString(this.destination);
        dest.writeString(this.numberOfTravelDay);
        dest.writeString(this.cancelDate);
        dest.writeString(this.locationAddress);
        dest.writeString(this.supportContact);
        dest.writeString(this.outsourceLogoUrl);
        dest.writeString(this.wording);
        dest.writeString(this.paymentActivityStatus);
        dest.writeString(this.includeMocFlag);
        // This is the last value written, and the constructor reads it last. activeFlag,
        // outsourceCode, activeAck, billAddressList and coverage are never written, so a copy made
        // from a Parcel holds null for all five.
        dest.writeString(this.mocPremium);
    }

    /**
     * Gson uses a no-arg constructor when one exists, so all fields start null and only keys
     * present in the JSON get set.
     */
    public PolicyData() {
    }

    /**
     * Reads the 45 strings in the order writeToParcel writes them; each readString consumes the
     * next value, so this order and the write order must change together.
     */
    protected PolicyData(Parcel in) {
        this.productType = in.readString();
        this.subClass = in.readString();
        this.packageType = in.readString();
        this.policyNo = in.readString();
        this.title = in.readString();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.sumInsured = in.readString();
        this.effectiveDate = in.readString();
        this.expiryDate = in.readString();
        this.expiryTime = in.readString();
        this.cancelFlag = in.readString();
        this.citizenId = in.readString();
        this.birthDay = in.readString();
        this.email = in.readString();
        this.mobileNumber = in.readString();
        this.address = in.readString();
        this.source = in.readString();
        this.carLicenseNo = in.readString();
        this.carBrand = in.readString();
        this.medicalFee = in.readString();
        this.destination = in.readString();
        this.buildMaterial = in.readString();
        this.sizeInSqm = in.readString();
        this.addressName = in.readString();
        this.addressNo = in.readString();
        this.carModel = in.readString();
        this.chassisNo = in.readString();
        this.carYear = in.readString();
        this.benefitAssured = in.readString();
        this.netPremium = in.readString();
        this.paymentStatus = in.readString();
        this.documentURL = in.readString();
        this.transactionId = in.readString();
        // These second reads overwrite source and destination, set a few lines above, with the
        // second copies written by writeToParcel. Both copies come from the same fields, so the
        // final values match.
        this.source = in.readString();
        this.destination = in.readString();
        this.numberOfTravelDay = in.readString();
        this.cancelDate = in.readString();
        this.locationAddress = in.readString();
        this.supportContact = in.readString();
        this.outsourceLogoUrl = in.readString();
        this.wording = in.readString();
        this.paymentActivityStatus = in.readString();
        this.includeMocFlag = in.readString();
        this.mocPremium = in.readString();
    }

    /**
     * Android looks up this exact public static name when unparcelling; createFromParcel hands the
     * Parcel to the protected constructor, which reads from its current position.
     */
    public static final Parcelable.Creator<PolicyData> CREATOR = new Parcelable.Creator<PolicyData>() {
        @Override
        public PolicyData createFromParcel(Parcel source) {
            return new PolicyData(source);
        }

        @Override
        public PolicyData[] newArray(int size) {
            // Returns an array of the requested size with every slot null; Android fills the slots
            // when it unparcels an array of policies.
            return new PolicyData[size];
        }
    };

    /**
     * Returns the same constant as the public static field, so callers can use either.
     */
    public static String getIntentName() {
        return intentName;
    }

    public String getCancelDate() {
        return cancelDate;
    }

    public void setCancelDate(String cancelDate) {
        this.cancelDate = cancelDate;
    }

    public Boolean getActiveFlag() {
        return activeFlag;
    }

    public void setActiveFlag(Boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    /**
     * Declared among the methods, but Gson maps fields by annotation and name, not by their
     * position in the class, so this field is still filled from JSON. It is not part of the Parcel
     * order.
     */
    @Expose
    @SerializedName("outsourceCode")
    private String outsourceCode;

    public String getOutsourceCode() {
        return outsourceCode;
    }

    public void setOutsourceCode(String outsourceCode) {
        this.outsourceCode = outsourceCode;
    }

    public String getSupportContact() {
        return supportContact;
    }

    public void setSupportContact(String supportContact) {
        this.supportContact = supportContact;
    }

    /**
     * Like outsourceCode, this field is filled from JSON and left out of the Parcel.
     */
    @Expose
    @SerializedName("activeAck")
    private String activeAck;

    public String getActiveAck() {
        return activeAck;
    }

    public void setActiveAck(String activeAck) {
        this.activeAck = activeAck;
    }

    public String getOutsourceLogoUrl() {
        return outsourceLogoUrl;
    }

    public void setOutsourceLogoUrl(String outsourceLogoUrl) {
        this.outsourceLogoUrl = outsourceLogoUrl;
    }

    public String getWording() {
        return wording;
    }

    public void setWording(String wording) {
        this.wording = wording;
    }

    public String getPaymentActivityStatus() {
        return paymentActivityStatus;
    }

    public void setPaymentActivityStatus(String paymentActivityStatus) {
        this.paymentActivityStatus = paymentActivityStatus;
    }

    @Expose
    @SerializedName("billAddress")
    private BillAddressResponse billAddressList;

    @Expose
    @SerializedName("coverage")
    private List<Coverage> coverage;

    public String getIncludeMocFlag() {
        return includeMocFlag;
    }

    public void setIncludeMocFlag(String includeMocFlag) {
        this.includeMocFlag = includeMocFlag;
    }

    public String getMocPremium() {
        return mocPremium;
    }

    public void setMocPremium(String mocPremium) {
        this.mocPremium = mocPremium;
    }

    /**
     * The expiry time is kept apart from expiryDate, and the two are parcelled next to each other,
     * so each can be read without splitting a combined string.
     */
    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public BillAddressResponse getBillAddressList() {
        return billAddressList;
    }

    public void setBillAddressList(BillAddressResponse billAddressList) {
        this.billAddressList = billAddressList;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object.
     */
    public List<Coverage> getCoverage() {
        return coverage;
    }

    /**
     * Stores the reference it is given without copying, so later changes to that list show up
     * here.
     */
    public void setCoverage(List<Coverage> coverage) {
        this.coverage = coverage;
    }
}
