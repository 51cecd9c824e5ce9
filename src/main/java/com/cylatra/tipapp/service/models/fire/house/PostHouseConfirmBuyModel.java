/*
 * Plain data holder built from nested static classes: a transaction id and post flag, a fire
 * section with product and property details, and an assured-person section with contact data, a
 * list of addresses and a benefitAssured entry. Every value is a string apart from the nested
 * objects and the address list.
 */
package com.cylatra.tipapp.service.models.fire.house;

import java.util.List;

public class PostHouseConfirmBuyModel {

    /**
     * No field carries a serialization annotation, so a reflective serializer such as Gson uses
     * the Java field names as they stand as keys.
     */
    public String transactionId;
    public String postFlag;
    /**
     * fire and assuredDetail start null and must be assigned before their own fields can be set.
     */
    public PostHouseConfirmBuyModel.fire fire;
    public PostHouseConfirmBuyModel.assuredDetail assuredDetail;

    public static class fire {

        public String productCode;
        public String productName;

        public String typeOfProperty;
        public String buildMaterial;
        public String numberOfFloor;
        public String longInMeters;
        public String widthInMeters;
        public String sizeInSqm;
        public String externalWall;
        public String roof;
        public String furnisherInsurePremium;
        public String buildingInsurePremium;
        public String effecttiveDate;
        public String numberOfCoverageInYear;
        public String subClass;
        public String fireClass;
        public String nameOfCondominium;
        public String numberOfCondominium;
        public String roomNumber;
        public String upperFloor;
        public String roofBeam;

    }

    public static class assuredDetail {
        public String birthDay;
        public String cardType;
        public String citizenId;
        public String title;
        public String sex;
        public String firstName;
        public String lastName;
        public String mobileNumber;
        public String email;
        /**
         * The type resolves to the nested class PostHouseConfirmBuyModel.benefitAssured, which
         * shares its name with this field.
         */
        public benefitAssured benefitAssured;
        /**
         * assuredAddressList names both this list field and its element class declared just below.
         */
        public List<assuredAddressList> assuredAddressList;
        public static class assuredAddressList {
            public String billAddressFlag;
            public String addressNumber;
            public String addressName;
            public String moo;
            public String soi;
            public String road;
            public String district;
            public String amphur;
            public String province;
            public String zipCode;
        }

    }

    public static class benefitAssured {
        public String title;
        public String firstName;
        public String lastName;
        public String relationship;
    }
}
