/*
 * Nested classes of plain String fields shaping a confirm-buy payload: travel carries trip,
 * product and premium data with a list of assuredTogether entries, and assuredDetail carries one
 * person with addresses and a benefitAssured. postFlag and transactionId sit at the top level
 * beside them. All values are Strings, dates and amounts included, so any format is left to
 * whoever fills them.
 */
package com.cylatra.tipapp.service.models.ta;

import java.util.List;

public class PostTAConfirmBuyModel {
    public static class travel{
        /**
         * Here assuredAddressList and benefitAssured are single Strings, unlike the list and
         * object of the same names in assuredDetail.
         */
        public static class assuredTogether{
            public String assuredAddressList;
            public String benefitAssured;
            public String birthDay;
            public String citizenId;
            public String email;
            public String firstName;
            public String lastName;
            public String mobileNumber;
            public String passportNumber;
            public String sex;
            public String title;
        }
        /**
         * The field shares its name with the nested type; Java resolves List<assuredTogether> to
         * the class.
         */
        public List<assuredTogether> assuredTogether;
        public String dateDeparture;
        public String dateReturn;
        public String departureName;
        public String destinationName;
        public String insurePremium;
        public String productCode;
        public String productName;
        public String subClass;
        public String totalDays;
        public String travelClass;
        public String yearlyFlag;
    }
    /**
     * The person's addresses are a list of assuredAddressList entries, and the beneficiary is the
     * top-level benefitAssured class.
     */
    public static class assuredDetail{
        public static class assuredAddressList{
            public String addressName;
            public String addressNumber;
            public String amphur;
            public String billAddressFlag;
            public String district;
            public String moo;
            public String province;
            public String road;
            public String soi;
            public String zipCode;
        }
        public List<assuredAddressList> assuredAddressList;
        public benefitAssured benefitAssured;
        public String birthDay;
        public String cardType;
        public String citizenId;
        public String email;
        public String firstName;
        public String lastName;
        public String mobileNumber;
        public String passportNumber;
        public String sex;
        public String title;
    }
    /**
     * Referenced by assuredDetail.benefitAssured.
     */
    public static class benefitAssured{
        public String firstName;
        public String lastName;
        public String relationship;
        public String title;
    }
    public travel travel;
    public assuredDetail assuredDetail;
    public String postFlag;
    public String transactionId;
}
