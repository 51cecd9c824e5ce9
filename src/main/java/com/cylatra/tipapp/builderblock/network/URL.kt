/*
 * Holds the fixed base addresses the network layer builds requests on. Each address is picked
 * between a mock and a real constant by the single isMock switch. The payment and society
 * addresses also pass once through LocalServerInterceptor.redirect, when the object is first
 * initialised.
 */
package com.cylatra.tipapp.builderblock.network

import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor

object URL {

    /**
     * Because this is a const set to false, every val below resolves to its real-address constant.
     */
    private const val isMock = false
    private const val MOCK_URL = "http://203.0.113.10:8080/"
    private const val REAL_URL = "https://app.insurer.example/"
    val BASE_URL = if (isMock) MOCK_URL else REAL_URL

    private const val MOCK_TIP_REST_URL = "http://claims.insurance.example/rest/"
    private const val TIP_REST_URL = "https://claims.insurance.example/rest/"
    val BASE_TIP_URL = if (isMock) MOCK_TIP_REST_URL else TIP_REST_URL

    private const val CAR_INSURE_MOCK_URL = "http://203.0.113.10:8080/"
    private const val CAR_INSURE_REAL_URL = "https://app.insurer.example/"
    val BASE_CAR_INSURE_URL = if (isMock) CAR_INSURE_MOCK_URL else CAR_INSURE_REAL_URL

    private const val PAY_2C2P_URL_MOCK = "http://203.0.113.10:8080/tip_client/payment"
    private const val PAY_2C2P_URL_PROD = "https://app.insurer.example/tip/api/payment"
    /**
     * The redirect result is computed once, when the object is initialised, not for each request.
     */
    val PAY_2C2P_URL = LocalServerInterceptor.redirect(if (isMock) PAY_2C2P_URL_MOCK else PAY_2C2P_URL_PROD)

    private const val TIP_SOCIETY_URL_PORD = "https://society.insurance.example/"
    private const val TIP_SOCIETY_URL_MOCK = "https://society-uat.insurance.example/"
    @JvmField val TIP_SOCIETY_URL = LocalServerInterceptor.redirect(if(isMock) TIP_SOCIETY_URL_MOCK else TIP_SOCIETY_URL_PORD)

    // Java-style accessors, which some Kotlin callers use.
    fun getTIP_SOCIETY_URL() = TIP_SOCIETY_URL
}
