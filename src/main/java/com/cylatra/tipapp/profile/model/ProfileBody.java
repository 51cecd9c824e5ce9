/*
 * Mutable bean of profile values, all Strings and all null until set, with one getter and setter
 * per field and no checks or conversion. Most name and address fields come in pairs, one plain and
 * one with the En suffix. The class keeps each pair independent, so setting one never touches the
 * other. Compared with ProfileResult it has depIDOwner but no id, username, refCode, status or
 * response fields, so a copy from a profile reply has to skip those.
 */
package com.cylatra.tipapp.profile.model;

/**
 * The profile fields sent when the user's profile is edited.
 */
public class ProfileBody {

    private String prefix;
    private String firstName;
    private String lastName;
    private String gender;
    private String telNo;
    /**
     * Kept as text; no date format is applied or checked here, so it travels in whatever form the
     * caller set.
     */
    private String birthDate;
    /**
     * A String rather than a number, so leading zeros survive.
     */
    private String citizenId;
    private String houseNo;
    private String villageNo;
    private String lane;
    private String villageName;
    private String road;
    private String subDistrict;
    private String district;
    private String province;
    /**
     * A String, so a postal code starting with 0 keeps its leading digit.
     */
    private String postalCode;
    private String email;
    /**
     * First of the En-suffixed fields; each pairs by name with a field above and has to be set
     * separately.
     */
    private String prefixEn;
    private String firstNameEn;
    private String lastNameEn;
    private String genderEn;
    private String laneEn;
    private String villageNameEn;
    private String roadEn;
    private String subDistrictEn;
    private String districtEn;
    private String provinceEn;
    private String lineId;
    /**
     * The three id fields sit beside subDistrict, district and province, but nothing here ties
     * them together, so a caller that changes a place name has to set the matching id too.
     */
    private String subDistrictId;
    private String districtId;
    private String provinceId;
    /**
     * friendCode and registerCode are sent as given; ProfileResult has both plus refCode, which
     * this class lacks.
     */
    private String friendCode;
    private String registerCode;
    /**
     * Free text; no set of allowed values is enforced here.
     */
    private String cardType;
    /**
     * Has no counterpart in ProfileResult, so it cannot be prefilled from the profile reply by
     * field name.
     */
    private String depIDOwner;

    /**
     * Every accessor is plain field access with no null handling: a getter returns exactly what
     * its setter stored, null included.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * A setter accepts null, which clears a value set earlier.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTelNo() {
        return telNo;
    }

    public void setTelNo(String telNo) {
        this.telNo = telNo;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getCitizenId() {
        return citizenId;
    }

    public void setCitizenId(String citizenId) {
        this.citizenId = citizenId;
    }

    public String getHouseNo() {
        return houseNo;
    }

    public void setHouseNo(String houseNo) {
        this.houseNo = houseNo;
    }

    public String getVillageNo() {
        return villageNo;
    }

    public void setVillageNo(String villageNo) {
        this.villageNo = villageNo;
    }

    public String getLane() {
        return lane;
    }

    public void setLane(String lane) {
        this.lane = lane;
    }

    public String getVillageName() {
        return villageName;
    }

    public void setVillageName(String villageName) {
        this.villageName = villageName;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public String getSubDistrict() {
        return subDistrict;
    }

    public void setSubDistrict(String subDistrict) {
        this.subDistrict = subDistrict;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPrefixEn() {
        return prefixEn;
    }

    public void setPrefixEn(String prefixEn) {
        this.prefixEn = prefixEn;
    }

    public String getFirstNameEn() {
        return firstNameEn;
    }

    public void setFirstNameEn(String firstNameEn) {
        this.firstNameEn = firstNameEn;
    }

    public String getLastNameEn() {
        return lastNameEn;
    }

    public void setLastNameEn(String lastNameEn) {
        this.lastNameEn = lastNameEn;
    }

    public String getGenderEn() {
        return genderEn;
    }

    public void setGenderEn(String genderEn) {
        this.genderEn = genderEn;
    }

    public String getLaneEn() {
        return laneEn;
    }

    public void setLaneEn(String laneEn) {
        this.laneEn = laneEn;
    }

    public String getVillageNameEn() {
        return villageNameEn;
    }

    public void setVillageNameEn(String villageNameEn) {
        this.villageNameEn = villageNameEn;
    }

    public String getRoadEn() {
        return roadEn;
    }

    public void setRoadEn(String roadEn) {
        this.roadEn = roadEn;
    }

    public String getSubDistrictEn() {
        return subDistrictEn;
    }

    public void setSubDistrictEn(String subDistrictEn) {
        this.subDistrictEn = subDistrictEn;
    }

    public String getDistrictEn() {
        return districtEn;
    }

    public void setDistrictEn(String districtEn) {
        this.districtEn = districtEn;
    }

    public String getProvinceEn() {
        return provinceEn;
    }

    public void setProvinceEn(String provinceEn) {
        this.provinceEn = provinceEn;
    }

    public String getLineId() {
        return lineId;
    }

    public void setLineId(String lineId) {
        this.lineId = lineId;
    }

    public String getSubDistrictId() {
        return subDistrictId;
    }

    public void setSubDistrictId(String subDistrictId) {
        this.subDistrictId = subDistrictId;
    }

    public String getDistrictId() {
        return districtId;
    }

    public void setDistrictId(String districtId) {
        this.districtId = districtId;
    }

    public String getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(String provinceId) {
        this.provinceId = provinceId;
    }

    public String getFriendCode() {
        return friendCode;
    }

    public void setFriendCode(String friendCode) {
        this.friendCode = friendCode;
    }

    public String getRegisterCode() {
        return registerCode;
    }

    public void setRegisterCode(String registerCode) {
        this.registerCode = registerCode;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getDepIDOwner() {
        return depIDOwner;
    }

    public void setDepIDOwner(String depIDOwner) {
        this.depIDOwner = depIDOwner;
    }
}
