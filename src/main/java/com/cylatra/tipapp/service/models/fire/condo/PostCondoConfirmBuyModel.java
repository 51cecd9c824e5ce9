/*
 * Holds the data for a condo purchase confirmation: a transaction id and a post flag, the insured
 * person with addresses and a beneficiary, and the fire details of the property. There are no Gson
 * annotations, so by default each JSON key equals its field name as spelled, for example
 * effecttiveDate. Every nested type is static, so it can be created without an outer instance.
 */
package com.cylatra.tipapp.service.models.fire.condo;

import java.util.List;

public class PostCondoConfirmBuyModel {


    public String transactionId;
    public String postFlag;
    public assuredDetail assuredDetail;
    public fire fire;

    public static class assuredDetail {

        public String title;

        public String firstName;

        public String lastName;

        public String citizenId;

        public String birthDay;

        public String cardType;

        public String sex;

        public String mobileNumber;

        public String email;

        /**
         * This type resolves to the static benefitAssured declared below, because assuredDetail
         * declares no type of that name.
         */
        public benefitAssured benefitAssured;

        /**
         * A list, so several addresses can be sent; each entry carries its own billAddressFlag
         * string, and nothing here checks how many entries set it.
         */
        public List<assuredAddressList> assuredAddressList;

        public static class assuredAddressList {

            public String addressNumber;
            public String addressName;
            public String moo;
            public String soi;
            public String road;
            public String buildingNo;
            public String province;
            public String amphur;
            public String district;
            public String zipCode;
            public String billAddressFlag;
        }
    }

    public static class benefitAssured {

        public String title;

        public String firstName;

        public String lastName;

        public String relationship;

    }

    public static class fire {

        /**
         * Every measurement and premium here, such as sizeInSqm or buildingInsurePremium, is a
         * string, so numbers go out as whatever text the caller puts in.
         */
        public String effecttiveDate;
        public String fireClass;
        public String productCode;
        public String productName;
        public String subClass;
        public String nameOfCondominium;
        public String numberOfCondominium;
        public String upperFloor;
        public String typeOfProperty;
        public String roomNumber;
        public String numberOfFloor;
        public String buildMaterial;
        public String roof;
        public String externalWall;
        public String roofBeam;
        public String buildingInsurePremium;
        public String furnisherInsurePremium;
        public String widthInMeters;
        public String longInMeters;
        public String sizeInSqm;
        public String numberOfCoverageInYear;

    }


}
