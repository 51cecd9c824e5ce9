/*
 * Nested request tree: a transaction id and postFlag at the top, a pa block with dates, product,
 * lifestyle and question answers, and an assuredDetail block with personal data, an address list
 * and a benefitAssured person. Every nested type is static with public fields, so each can be
 * built without an outer instance and JSON keys follow the field names.
 */
package com.cylatra.tipapp.service.models.pa;

import java.util.List;

public class PostPAConfirmBuyModel {
    public static class benefitAssured {
        public String title;
        public String firstName;
        public String lastName;
        public String relationship;
    }

    public static class assuredDetail {
        public String title;
        public String firstName;
        public String lastName;
        public String birthDay;
        public String sex;
        public String cardType;
        public String citizenId;
        public String mobileNumber;
        public String email;

        /**
         * Despite the list-like name, this type is a single address; the list of them is the
         * assuredAddressList field below.
         */
        public static class assuredAddressList {
            public String addressNumber;
            public String addressName;
            public String moo;
            public String soi;
            public String road;
            public String amphur;
            public String district;
            public String province;
            public String billAddressFlag;
            public String zipCode;
        }

        public List<assuredAddressList> assuredAddressList;

        public benefitAssured benefitAssured;
    }

    public static class pa {
        public static class questionsAnswer {
            public String question;
            /**
             * Integer rather than int, so a missing seq stays null instead of becoming 0.
             */
            public Integer seq;
            public String answer;
            public String inputData;
        }



        public String paClass;
        public String effectiveDate;
        public String expiryDate;
        public String productCode;
        public String productName;
        public String purchasedDate;
        public String selectedLifeStyle;
        public String customLifeStyle;
        public String lifeStyleFlag;
        public String birthDay;
        public String sex;

        public String subClass;
        public List<questionsAnswer> questionsAnswer;
    }

    public String transactionId;
    public pa pa;
    public assuredDetail assuredDetail;
    public String postFlag;
}
