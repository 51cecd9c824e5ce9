/*
 * Retrofit interface for the motor-insurance HTTP endpoints; each call returns an RxJava 1 Single
 * that emits one parsed response body or an error. Paths come from CarURL constants: @Path values
 * fill the matching brace segments, and @Query values become query parameters, which Retrofit
 * leaves out when the value is null. The calls cover vehicle master data (year, brand, model,
 * spec), pricing and quotation, purchase confirmation, payment, address master data, prefixes and
 * terms. Several methods share one URL and differ only in body type, headers or the response type
 * they parse into.
 */
package com.cylatra.tipapp.buyinsure.network.car

import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.ConfirmBuyResponse
import com.cylatra.tipapp.buyinsure.model.ConfirmVoluntaryRequest
import com.cylatra.tipapp.buyinsure.model.CoverageRequest
import com.cylatra.tipapp.buyinsure.model.ExtraServiceResponse
import com.cylatra.tipapp.buyinsure.model.GetCoverPlanResponse
import com.cylatra.tipapp.buyinsure.model.GetNewPyamentTransResponse
import com.cylatra.tipapp.buyinsure.model.GetPaymentStatusResponse
import com.cylatra.tipapp.buyinsure.model.PremiumNetAmount
import com.cylatra.tipapp.buyinsure.model.PremiumRequest
import com.cylatra.tipapp.buyinsure.model.RequestGetPaymentStatus
import com.cylatra.tipapp.buyinsure.model.RequestQuotationCompalsoryResponse
import com.cylatra.tipapp.buyinsure.model.RequestQuotationRequest
import com.cylatra.tipapp.buyinsure.model.RequestQuotationResponse
import com.cylatra.tipapp.buyinsure.model.SumInsure
import com.cylatra.tipapp.buyinsure.model.TermPrivacy
import com.cylatra.tipapp.buyinsure.model.TipCallbackRequest
import com.cylatra.tipapp.buyinsure.model.TipCallbackResponse
import com.cylatra.tipapp.buyinsure.model.WelcomeProductResult
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.service.models.motor.request.FindCarInspectionRequest
import com.cylatra.tipapp.service.models.motor.response.InspectionResponse
import com.cylatra.tipapp.service.models.motor.response.MessageResponse
import com.cylatra.tipapp.singleton_info.ConfirmBuyRequest

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Single

interface CarApi {

    /**
     * locale and carYear fill the path; each nullable filter is sent only when it is non-null, so
     * passing null widens the lookup rather than sending an empty value.
     */
    @GET(CarURL.GET_CAROVER)
    fun getCarOver(
        @Path("locale") locale: String,
        @Path("carYear") carYear: String,
        @Query("packageType") packageType: String?,
        @Query("brandName") brandName: String?,
        @Query("modelName") modelName: String?,
        @Query("specName") specName: String?,
        @Query("carGroup") carGroup: String?,
        @Query("carVoluntary") carVoluntary: String?,
        @Query("modelId") modelId: String?,
        @Query("specId") specId: String?
    ): Single<Carover>

    /**
     * No locale in this path; the Kotlin parameter carYear is sent as modelYear and packageType as
     * packageName, so argument names do not match the wire names.
     */
    @GET(CarURL.GET_SUMINSURE)
    fun getSuminsure(@Query("modelYear") carYear: String,
                     @Query("brandName") brandName: String?,
                     @Query("modelName") modelName: String?,
                     @Query("packageName") packageType: String?,
                     @Query("carSubType") carSubType: String?,
                     @Query("specName") specName: String?): Single<SumInsure>

    /**
     * Same filters as getCarOver except modelId, sent to the carvoluntary endpoint.
     */
    @GET(CarURL.GET_CAR_VOLUNTARY)
    fun getCarVoluntary(
        @Path("locale") locale: String,
        @Path("carYear") carYear: String,
        @Query("packageType") packageType: String?,
        @Query("brandName") brandName: String?,
        @Query("modelName") modelName: String?,
        @Query("specName") specName: String?,
        @Query("carGroup") carGroup: String?,
        @Query("specId") specId: String?): Single<CarVoluntaryModel>

    /**
     * Posts to the calpremium path; requestQuotationCompalsory posts the same request type there
     * and parses the reply into a different response type.
     */
    @POST(CarURL.QUOTATION)
    fun requestQuotation(@Path("locale") locale: String, @Body quotationRequest: RequestQuotationRequest): Single<RequestQuotationResponse>

    @POST(CarURL.COVERAGE)
    fun getCoverage(@Path("locale") locale: String,
                    @Body coverageRequest: CoverageRequest): Single<GetCoverPlanResponse>

    /**
     * Four methods post to CONFIRM_BUY; this one sends no extra headers, while the overload below
     * adds Authorization and Content-Type.
     */
    @POST(CarURL.CONFIRM_BUY)
    fun confirmBuy(@Path("locale") locale: String, @Body buyRequest: ConfirmBuyRequest): Single<ConfirmBuyResponse>

    /**
     * Same endpoint as confirmBuy but with a ConfirmVoluntaryRequest body, so the server receives
     * a different JSON shape at one URL.
     */
    @POST(CarURL.CONFIRM_BUY)
    fun confirmBuyVoluntary(@Path("locale") locale: String, @Body motorPuchase: ConfirmVoluntaryRequest): Single<ConfirmBuyResponse>

    /**
     * Overload of confirmBuy: accessToken is sent verbatim as the Authorization header, so the
     * caller must include any scheme prefix the server expects.
     */
    @POST(CarURL.CONFIRM_BUY)
    fun confirmBuy(@Path("locale") locale: String, @Body buyRequest: ConfirmBuyRequest,
                   @Header("Authorization") accessToken: String,
                   @Header("Content-Type") contentType: String): Single<ConfirmBuyResponse>

    /**
     * A GET whose three nullable queries are each dropped when null; no body is sent.
     */
    @GET(CarURL.ADMIN_SUEVEY)
    fun sendAdminSuevey(@Query("package") packageType: String?,
                        @Query("policyNumber") policyNumber: String?,
                        @Query("orderId") orderId: String?): Single<MessageResponse>

    /**
     * Header-carrying overload of confirmBuyVoluntary, with the same header rules as the
     * confirmBuy overload.
     */
    @POST(CarURL.CONFIRM_BUY)
    fun confirmBuyVoluntary(@Path("locale") locale: String, @Body motorPuchase: ConfirmVoluntaryRequest,
                            @Header("Authorization") accessToken: String,
                            @Header("Content-Type") contentType: String): Single<ConfirmBuyResponse>

    /**
     * Posts the same ConfirmVoluntaryRequest body to the addDetail path under confirmBuy.
     */
    @POST(CarURL.CONFIRM_BUY_DETAIL)
    fun confirmByVoluntaryDetail(@Path("locale") locale: String, @Body motorPuchase: ConfirmVoluntaryRequest):
            Single<ConfirmBuyResponse>

    /**
     * modelYear goes as a query while locale fills the path.
     */
    @GET(CarURL.GET_EXTRA_SERVICE)
    fun getExtraService(@Path("locale") locale: String,@Query("modelYear") modelYear: String):
            Single<ExtraServiceResponse>

    /**
     * Takes no arguments; the response carries the new payment transaction.
     */
    @GET(CarURL.GET_PAYMENT_TRANS)
    fun getNewPaymentTrans(): Single<GetNewPyamentTransResponse>

    /**
     * The status request travels in the POST body rather than as queries.
     */
    @POST(CarURL.PAYMENT_STATUS)
    fun getPaymentStatus(@Body requestGetPaymentStatus: RequestGetPaymentStatus): Single<GetPaymentStatusResponse>

    /**
     * Address data is looked up step by step: provinces by language, then amphurs by provinceId,
     * then districts by amphurId.
     */
    @GET(CarURL.GET_PROVINCE)
    fun getProvince(@Query("lang") lang: String): Single<Province>

    @GET(CarURL.GET_AMPHUR)
    fun getAmphur(@Query("lang") lang: String, @Query("provinceId") provinceId: String): Single<Amphur>

    @GET(CarURL.GET_DISTRICT)
    fun getDistrict(@Query("lang") lang: String, @Query("amphurId") amphurId: String): Single<District>

    /**
     * The argument productCode fills {productType} and pakcageType fills {packageType};
     * packageName is a query.
     */
    @GET(CarURL.TERM_PRIVACY)
    fun getTermPrivacy(@Path("locale") locale: String,
                       @Path("productType") productCode: String,
                       @Path("packageType") pakcageType: String,
                       @Query("packageName") packageName: String): Single<TermPrivacy>

    /**
     * Unlike the other address calls, this lookup goes by names rather than ids; amphurName and
     * districtName are dropped from the query when null.
     */
    @GET(CarURL.GET_ZIPCODE)
    fun getZipcode(@Query("provinceName") provinceName: String,
                   @Query("amphurName") amphurName: String?,
                   @Query("districtName") districtName: String?): Single<Zipcode>

    /**
     * The argument productType fills the {packageType} segment; the template also holds a fixed MO
     * segment.
     */
    @GET(CarURL.GET_PREFIX_V)
    fun getPrefixV(@Path("locale") locale: String,
                   @Path("packageType") productType: String,
                   @Query("packageName") packageName: String?): Single<PrefixModel>

    /**
     * The template already carries packageType=V as a query, so only locale is supplied.
     */
    @GET(CarURL.GET_YEAR_V)
    fun getCarYearV(@Path("locale") locale: String): Single<CarYear>

    /**
     * Variant without a locale segment; compare getCarBrandV below.
     */
    @GET(CarURL.CAR_BRAND)
    fun getCarBrand(@Path("carYear") carYear: String, @Query("packageType") packageType: String?): Single<CarBrand>

    /**
     * local fills a path segment, so it must be non-null at call time because Retrofit rejects
     * null path values.
     */
    @GET(CarURL.CAR_BRAND_V)
    fun getCarBrandV(@Path("locale") local: String?,
                     @Path("carYear") carYear: String,
                     @Query("packageType") packageType: String?): Single<CarBrand>

    /**
     * Model list for a year, filtered by brand id or name, each dropped from the query when null.
     */
    @GET(CarURL.CAR_MODEL)
    fun getCarModel(@Path("carYear") carYear: String,
                    @Query("packageType") packageType: String?,
                    @Query("brandId") brandId: String?,
                    @Query("brandName") brandName: String?): Single<CarModel>

    @GET(CarURL.CAR_MODEL_V)
    fun getCarModelV(@Path("locale") locale: String?,
                     @Path("carYear") carYear: String,
                     @Query("packageType") packageType: String?,
                     @Query("brandId") brandId: String?,
                     @Query("brandName") brandName: String?): Single<CarModel>

    /**
     * CAR_SUB_BRAND points to the carspec path, so this returns specs filtered by brand and model.
     */
    @GET(CarURL.CAR_SUB_BRAND)
    fun getCarSubModel(@Path("carYear") carYear: String,
                       @Query("packageType") packageType: String?,
                       @Query("brandId") brandId: String?,
                       @Query("modelId") modelId: String?,
                       @Query("modelName") modelName: String?): Single<CarSubModel>

    /**
     * Locale-prefixed counterpart of getCarSubModel with the same filters.
     */
    @GET(CarURL.CAR_SUB_BRAND_V)
    fun getCarSubModelV(@Path("locale") locale: String?,
                        @Path("carYear") carYear: String,
                        @Query("packageType") packageType: String?,
                        @Query("brandId") brandId: String?,
                        @Query("modelId") modelId: String?,
                        @Query("modelName") modelName: String?): Single<CarSubModel>

    /**
     * The WELCOME_PRODUCT template ends with a slash after the locale.
     */
    @GET(CarURL.WELCOME_PRODUCT)
    fun getProduct(@Path("locale") locale: String): Single<WelcomeProductResult>

    @POST(CarURL.GET_PREMIUM)
    fun getPremium(@Body requestPremium: PremiumRequest): Single<PremiumNetAmount>

    /**
     * Both packageType and productCode are path segments, and the contact request goes in the
     * body.
     */
    @POST(CarURL.TIP_CALLBACK_MOTOR)
    fun requestTipMotor( @Path("packageType") packageType: String,
                         @Path("productCode") productCode: String,
                         @Body tipCallbackRequest : TipCallbackRequest) : Single<TipCallbackResponse>

    /**
     * All three nullable values fill path segments, so each must be non-null when called or
     * Retrofit throws before sending.
     */
    @GET(CarURL.COVER_PLAN)
    fun getCoverPlan(@Path("locale") locale: String,
                     @Path("productType") productType: String?,
                     @Path("packageType") packageType: String?,
                     @Path("productCode") productCode: String?): Single<GetCoverPlanResponse>

    /**
     * Inspection search criteria are sent as a POST body.
     */
    @POST(CarURL.FIND_CAR_INSPECTION)
    fun findCarInsption(@Body request: FindCarInspectionRequest): Single<InspectionResponse>

    /**
     * Same URL and request type as requestQuotation, but the body is parsed into the
     * compulsory-quotation response type.
     */
    @POST(CarURL.QUOTATION)
    fun requestQuotationCompalsory(@Path("locale") locale : String,
                         @Body quotationRequest: RequestQuotationRequest): Single<RequestQuotationCompalsoryResponse>
}
