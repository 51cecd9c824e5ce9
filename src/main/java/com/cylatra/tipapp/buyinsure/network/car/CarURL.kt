/*
 * Relative path templates used in CarApi annotations. They must be compile-time constants to
 * appear as annotation arguments. A brace segment is filled by the @Path parameter of the same
 * name. Every path starts with the same versioned API prefix, so a version change means editing
 * each constant.
 */
package com.cylatra.tipapp.buyinsure.network.car

object CarURL {
    /**
     * Used by both requestQuotation and requestQuotationCompalsory.
     */
    const val QUOTATION = "/tipinsuranceAPI-3.1/motorInsure/{locale}/calpremium"
    /**
     * Shared by four CarApi methods that differ in body type and headers.
     */
    const val CONFIRM_BUY = "/tipinsuranceAPI-3.1/motorInsure/{locale}/confirmBuy"
    const val CONFIRM_BUY_DETAIL = "/tipinsuranceAPI-3.1/motorInsure/{locale}/confirmBuy/addDetail"
    const val PAYMENT_STATUS = "/tipinsuranceAPI-3.1/payment/status"
    const val GET_PAYMENT_TRANS = "/tipinsuranceAPI-3.1/payment/new"
    const val GET_PROVINCE = "/tipinsuranceAPI-3.1/masterdata/province"
    const val GET_AMPHUR = "/tipinsuranceAPI-3.1/masterdata/amphur"
    const val GET_DISTRICT = "/tipinsuranceAPI-3.1/masterdata/district"
    const val GET_ZIPCODE = "/tipinsuranceAPI-3.1/masterdata/zipcode"
    /**
     * The fixed packageType=V query travels inside the template, so getCarYearV needs no query
     * argument.
     */
    const val GET_YEAR_V = "/tipinsuranceAPI-3.1/motorMasterdata/{locale}/caryear?packageType=V"
    const val CAR_BRAND = "/tipinsuranceAPI-3.1/motorMasterdata/carbrand/{carYear}"
    const val CAR_BRAND_V = "/tipinsuranceAPI-3.1/motorMasterdata/{locale}/carbrand/{carYear}"
    const val CAR_MODEL = "/tipinsuranceAPI-3.1/motorMasterdata/carmodel/{carYear}"
    const val CAR_MODEL_V = "/tipinsuranceAPI-3.1/motorMasterdata/{locale}/carmodel/{carYear}"
    const val CAR_SUB_BRAND = "/tipinsuranceAPI-3.1/motorMasterdata/carspec/{carYear}"
    /**
     * Ends with a slash after the locale, so the resolved URL keeps it.
     */
    const val WELCOME_PRODUCT ="/tipinsuranceAPI-3.1/product/{locale}/"
    const val CAR_SUB_BRAND_V = "/tipinsuranceAPI-3.1/motorMasterdata/{locale}/carspec/{carYear}"
    const val COVER_PLAN = "/tipinsuranceAPI-3.1/coverage/{locale}/{productType}/{packageType}/{productCode}"
    /**
     * The MO segment is fixed; only locale and packageType vary.
     */
    const val GET_PREFIX_V = "/tipinsuranceAPI-3.1/masterdata/{locale}/prefix/MO/{packageType}"
    const val GET_SUMINSURE = "/tipinsuranceAPI-3.1/motorInsure/sumInsure"
    const val GET_PREMIUM = "/tipinsuranceAPI-3.1/motorInsure/premium"
    const val GET_CAROVER = "/tipinsuranceAPI-3.1/motorMasterdata/{locale}/carover/{carYear}"
    const val GET_CAR_VOLUNTARY = "/tipinsuranceAPI-3.1/motorMasterdata/{locale}/carvoluntary/{carYear}"
    const val TERM_PRIVACY = "/tipinsuranceAPI-3.1/masterdata/{locale}/termprivacy/{productType}/{packageType}"
    /**
     * No locale segment; the path starts with packageType and productCode.
     */
    const val TIP_CALLBACK_MOTOR = "/tipinsuranceAPI-3.1/{packageType}/{productCode}/contactUs"
    const val COVERAGE = "/tipinsuranceAPI-3.1/coverage/{locale}/motor"
    const val FIND_CAR_INSPECTION = "/tipinsuranceAPI-3.1/carInspection/findCarInspectionList"
    const val GET_EXTRA_SERVICE = "/tipinsuranceAPI-3.1/motorMasterdata/{locale}/extraService"
    const val ADMIN_SUEVEY = "/tipinsuranceAPI-3.1/motorInsure/adminSurvey"
}
