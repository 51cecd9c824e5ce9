/*
 * Shared string constants used across the app: language codes, insurance product type and
 * sub-class codes, key strings for passing values between screens, Firebase data labels and three
 * display states. A sender and a receiver must use the same constant for a lookup to match.
 */
package com.cylatra.tipapp.constant

object ConstantCommon {
    @JvmField val LANGUAGE_LABEL = "Language Label"
    @JvmField val LANGUAGE_EN = "en"
    @JvmField val LANGUAGE_TH = "th"

    val PRODUCT_TYPE_MOTOR = "MO"
    val PRODUCT_TYPE_TA = "TA"
    val PRODUCT_TYPE_PA = "PA"
    val PRODUCT_TYPE_FR = "FR"
    val PRODUCT_TYPE_GENERAL = "MI"
    val PRODUCT_TYPE_MARINE = "MR"

    /**
     * SUB_CLASS_MOTOR_COMPULSORY and SUB_CLASS_FIRE_CONDO are both "C", so a sub-class code is
     * only unambiguous together with its product type.
     */
    val SUB_CLASS_MOTOR_VOLUNTARY = "V"
    val SUB_CLASS_MOTOR_COMPULSORY = "C"
    val SUB_CLASS_FIRE_HOUSE = "H"
    val SUB_CLASS_FIRE_CONDO = "C"
    val SUB_CLASS_TA_DOMESTIC = "Domestic"
    val SUB_CLASS_TA_INTER = "Inter"

    val NEW_POLICY_NUMBER = "new policy number"
    val EMAIL = "email"
    val POLICY_NUMBER = "policynumber"

    val PAY_BILL = "pay bill"
    val PAY_BILL_RESPONSE = "pay bill response"

    val PAYMENT_REFERENCE = "payment reference"
    val PAYMENT_SCAN = "payment scan"
    val POLICY_NUMBER_INTENT = "policy number intent"
    val TRANSACTION_ID = "transaction id"
    val PACKAGE_TYPE = "package type"
    val NET_PREMIUM = "net premium"
    val MY_POLICY_FLOW = "my policy"

    val FROM_ACTIVITY = "from activity"
    val RENEW_FLOW = "renew"

    val FIRST_NAME = "firstname"
    val LAST_NAME = "lastname"
    val IS_IDCARD_SEARCH = "isIdCardSearch"
    val ID_CARD = "idCArd"
    /**
     * FIRE_BASE_ID_LABEL and ID share the value "id", so either constant matches the same key.
     */
    @JvmField val FIRE_BASE_APPLICATION_TYPE_LABEL = "applicationType"
    @JvmField val FIRE_BASE_PRODUCT_LABEL = "product"
    @JvmField val FIRE_BASE_ID_LABEL = "id"
    /**
     * NEWS and RENEW are the two page values defined here for the Firebase data labels above.
     */
    @JvmField val FIRE_BASE_DATA_PAGE_NEWS = "NEWS"
    @JvmField val FIRE_BASE_DATA_PAGE_RENEW = "RENEW"
    @JvmField val ID = "id"
    val TIP_FAN_CLUB = "tip fan club"
    val ACCESS_TOKEN = "access token"

    /**
     * These three states are distinct strings, and comparisons against them are case-sensitive.
     */
    val SHOW = "SHOW"
    val HIDE = "HIDE"
    val SHOW_DISABLE = "SHOW_DISABLE"

    // Java-style accessors, which some Kotlin callers use.
    fun getFIRE_BASE_APPLICATION_TYPE_LABEL() = FIRE_BASE_APPLICATION_TYPE_LABEL
    fun getFIRE_BASE_DATA_PAGE_NEWS() = FIRE_BASE_DATA_PAGE_NEWS
    fun getFIRE_BASE_DATA_PAGE_RENEW() = FIRE_BASE_DATA_PAGE_RENEW
    fun getFIRE_BASE_ID_LABEL() = FIRE_BASE_ID_LABEL
    fun getFIRE_BASE_PRODUCT_LABEL() = FIRE_BASE_PRODUCT_LABEL
    fun getID() = ID
    fun getLANGUAGE_EN() = LANGUAGE_EN
    fun getLANGUAGE_LABEL() = LANGUAGE_LABEL
    fun getLANGUAGE_TH() = LANGUAGE_TH
}
