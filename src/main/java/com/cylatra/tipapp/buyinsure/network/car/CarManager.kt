/*
 * Wraps each car-insurance backend endpoint in a method that returns an RxJava Single. Every
 * method builds a service for URL.BASE_CAR_INSURE_URL with CarApiService.newInstance and passes
 * the shared carApi field to getRxApi. It then calls the endpoint of the same purpose with its
 * arguments unchanged and in order. Last, it composes the result with a SchedulersAndErrorHandling
 * built from the expected response class and one SERVICE_NAME tag. The only mutable state is
 * carApi, which each method reads when it is called, so a new value affects every later call.
 * Callers subscribe to the returned Single, except for the Impl methods, which subscribe
 * themselves.
 */
package com.cylatra.tipapp.buyinsure.network.car

import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.network.tool.SchedulersAndErrorHandling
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
import rx.Single

/**
 * As a Kotlin object, there is one instance per process, so carApi and the tags are shared by
 * every caller.
 */
object CarManager {
    val langTh = "TH"
    /**
     * Each SERVICE_NAME constant is passed as the second argument of SchedulersAndErrorHandling,
     * and the Impl methods also pass it to CylatraSubscriberImpl. Some tags serve more than one
     * method, so a tag alone does not always tell which method produced a result.
     */
    const val SERVICE_NAME_GET_WELCOME_PRODUCT = "get_product"
    const val SERVICE_NAME_TERM_PRIVACY = "term_privacy"
    /**
     * Shared, mutable and nullable. Every method passes its current value to getRxApi, so
     * reassigning it changes the API object used by all later calls, not just one feature's calls.
     */
    var carApi:CarApi? =null

    const val SERVICE_NAME_CAR_YEAR = "get_car_year"
    const val SERVICE_NAME_ADMIN_SURVEY = "admin_survey"
    const val SERVICE_NAME_FIND_INSPECTION = "find_insption"

    const val SERVICE_NAME_PREFIX_V = "get_prefix_v"



    //Motor
    const val SERVICE_NAME_GET_CAR_BRAND = "get_car_brand"
    const val SERVICE_NAME_CAR_VOLUNTARY = "get_car_voluntary"
    const val SERVICE_NAME_CAR_OVER = "get_car_over"

    const val SERVICE_NAME_GET_SUMINSURE = "get_suminsure"
    const val SERVICE_NAME_EXTRA_SERVICE = "extraservice"
    const val SERVICE_NAME_GET_CAR_MODEL = "get_car_model"
    const val SERVICE_NAME_GET_CAR_SUB_MODEL = "get_car_sub_model"
    /**
     * Shared by requestQuotation and requestQuotationCompalsory, so both report under the same tag
     * even though their response classes differ.
     */
    const val SERVICE_NAME_REQUEST_INSURANCE_QUOTATION = "request_insurance_quotation"
    const val SERVICE_NAME_GET_PAYMENT_STATUS = "get_payment_status"
    /**
     * Used by both getCoverPlan and getCover, which also share the GetCoverPlanResponse response
     * class.
     */
    const val SERVICE_NAME_GET_COVER_PLAN = "get_cover_plan"
    const val SERVICE_NAME_REQUEST_TIP_CALLBACK = "request_tip_callback"
    const val SERVICE_NAME_GET_NEW_PAYMENT_TRANS = "get_new_payment_trans"
    const val SERVICE_NAME_GET_PROVINCE = "get_province"
    const val SERVICE_NAME_GET_AMPHUR = "get_amphur"
    const val SERVICE_NAME_GET_DISTRICT = "get_district"
    const val SERVICE_NAME_GET_ZIPCODE = "get_zipcode"
    const val SERVICE_NAME_CONFIRM_BUY = "confirm_buy"
    const val SERVICE_NAME_CONFIRM_BUY_VOLUNTARY = "confirm_buy_voluntary"
    const val SERVICE_NAME_CONFIRM_BUY_VOLUNTARY_DETAIL = "confirm_buy_voluntary_detail"
    const val SERVICE_NAME_PREMIUM = "get_premuim"


    /**
     * Fetches the product list for the given locale. getProductImpl wraps this method, so changes
     * here also reach the fire-and-forget path.
     */
    fun getProduct(locale: String):Single<WelcomeProductResult>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getProduct(locale)
                .compose(SchedulersAndErrorHandling(WelcomeProductResult::class.java, SERVICE_NAME_GET_WELCOME_PRODUCT))
    }

    fun getTermPrivacy(locale: String,
                       productType: String,
                       packageType: String,
                       packageName: String): Single<TermPrivacy>{
        // The four strings are passed on in the order locale, productType, packageType,
        // packageName. Swapping two of them still compiles because all are String, so keep the
        // order in step with the API method.
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getTermPrivacy(locale, productType, packageType, packageName)
                .compose(SchedulersAndErrorHandling(TermPrivacy::class.java, SERVICE_NAME_TERM_PRIVACY))
    }

    /**
     * The version of the brand lookup without a locale argument. getCarBrandV adds a locale and
     * reports under the same SERVICE_NAME_GET_CAR_BRAND tag.
     */
    fun getCarBrand(caryear: String,packageType: String) : Single<CarBrand>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getCarBrand(caryear,packageType)
                .compose(SchedulersAndErrorHandling(CarBrand::class.java, SERVICE_NAME_GET_CAR_BRAND))
    }

    fun getSuminsure(modelYear :String,
                     brandName:String,
                     modelName:String,
                     packageName:String,
                     carSubType:String,
                     specName:String):Single<SumInsure>{
        // All six parameters are Strings and are forwarded in declaration order, so the compiler
        // cannot catch a wrong order.
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getSuminsure(modelYear,brandName,modelName,packageName,carSubType,specName)
                .compose(SchedulersAndErrorHandling(SumInsure::class.java, SERVICE_NAME_GET_SUMINSURE))
    }

    /**
     * The method name differs from the endpoint it calls: it calls getExtraService and tags
     * results with SERVICE_NAME_EXTRA_SERVICE.
     */
    fun getExtraFlag(locale: String, modelYear: String):Single<ExtraServiceResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .getExtraService(locale,modelYear)
            .compose(SchedulersAndErrorHandling(ExtraServiceResponse::class.java, SERVICE_NAME_EXTRA_SERVICE))
    }

    /**
     * Needs a brand both by id and by name. The model lookup, its V variant and the sub-model
     * lookups share the same tag with their locale-taking versions.
     */
    fun getCarModel(carYear: String, packageType: String, brandId: String,brandName: String):Single<CarModel> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getCarModel(carYear,packageType,brandId,brandName)
                .compose(SchedulersAndErrorHandling(CarModel::class.java,SERVICE_NAME_GET_CAR_MODEL))
    }

    fun getCarSubModel(carYear: String, packageType: String, brandId: String,modelId: String,modelName :String):Single<CarSubModel>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getCarSubModel(carYear,packageType,brandId,modelId,modelName)
                .compose(SchedulersAndErrorHandling(CarSubModel::class.java,SERVICE_NAME_GET_CAR_SUB_MODEL))
    }

    /**
     * Has the same signature as requestQuotationCompalsory. The two differ only in the endpoint
     * called and the response class, which is what tells the two results apart.
     */
    fun requestQuotation(locale: String,requestQuotationRequest: RequestQuotationRequest):Single<RequestQuotationResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .requestQuotation(locale,requestQuotationRequest)
            .compose(SchedulersAndErrorHandling(RequestQuotationResponse::class.java
                ,SERVICE_NAME_REQUEST_INSURANCE_QUOTATION))
    }

    fun requestQuotationCompalsory(locale: String,requestQuotationRequest: RequestQuotationRequest):Single<RequestQuotationCompalsoryResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .requestQuotationCompalsory(locale,requestQuotationRequest)
            .compose(SchedulersAndErrorHandling(RequestQuotationCompalsoryResponse::class.java
                ,SERVICE_NAME_REQUEST_INSURANCE_QUOTATION))
    }

    /**
     * Takes a single request object rather than separate strings. It has no locale, unlike most
     * calls here.
     */
    fun getPaymentStatus(requestGetPaymentStatus: RequestGetPaymentStatus):Single<GetPaymentStatusResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .getPaymentStatus(requestGetPaymentStatus)
            .compose(SchedulersAndErrorHandling(GetPaymentStatusResponse::class.java,SERVICE_NAME_GET_PAYMENT_STATUS))
    }

    fun getCoverPlan(locale:String,productType:String,packageType :String,productCode :String):Single<GetCoverPlanResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .getCoverPlan(locale,productType,packageType,productCode)
            .compose(SchedulersAndErrorHandling(GetCoverPlanResponse::class.java,SERVICE_NAME_GET_COVER_PLAN))
    }

    /**
     * Sends a CoverageRequest body to getCoverage but decodes into GetCoverPlanResponse and uses
     * the cover-plan tag. Both cover methods therefore produce the same type of result under the
     * same tag.
     */
    fun getCover(locale: String, coverageRequest: CoverageRequest): Single<GetCoverPlanResponse> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getCoverage(locale,coverageRequest)
                .compose(SchedulersAndErrorHandling(GetCoverPlanResponse::class.java,SERVICE_NAME_GET_COVER_PLAN))
    }

    /**
     * packageType and productCode go before the request body, matching the parameter order of
     * requestTipMotor.
     */
    fun requestTipCallbackMotor(packageType: String,productCode :String,tipCallbackRequest: TipCallbackRequest):Single<TipCallbackResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .requestTipMotor(packageType,productCode,tipCallbackRequest)
            .compose(SchedulersAndErrorHandling(TipCallbackResponse::class.java,SERVICE_NAME_REQUEST_TIP_CALLBACK))
    }

    val newPaymentTrans: Single<GetNewPyamentTransResponse> @JvmName("newPaymentTrans") get() = getNewPaymentTrans()
    fun getNewPaymentTrans():Single<GetNewPyamentTransResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .getNewPaymentTrans()
            .compose(SchedulersAndErrorHandling(GetNewPyamentTransResponse::class.java,SERVICE_NAME_GET_NEW_PAYMENT_TRANS))
    }

    /**
     * doOnSuccess sits before compose, so the requested language is written into the Province
     * result as soon as it arrives, before the transformer's stages run. Whoever receives the
     * result can tell which language it was fetched in, even if lookups in several languages
     * overlap.
     */
    fun getProvince(lang: String):Single<Province>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getProvince(lang)
                .doOnSuccess { it.lang = lang }
                .compose(SchedulersAndErrorHandling(Province::class.java, SERVICE_NAME_GET_PROVINCE))
    }

    /**
     * Looks up amphurs by province id. Like getProvince, it stamps lang onto the result so cached
     * or overlapping results stay tied to their language.
     */
    fun getAmphur(lang: String,provinceId: String):Single<Amphur>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getAmphur(lang,provinceId)
                .doOnSuccess { it.lang = lang }
                .compose(SchedulersAndErrorHandling(Amphur::class.java, SERVICE_NAME_GET_AMPHUR))
    }

    /**
     * Looks up districts by amphur id and stamps lang onto the result, in the same way as the two
     * lookups above.
     */
    fun getDistrict(lang: String,amphurId: String):Single<District>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getDistrict(lang,amphurId)
                .doOnSuccess { it.lang = lang }
                .compose(SchedulersAndErrorHandling(District::class.java, SERVICE_NAME_GET_DISTRICT))
    }

    /**
     * Unlike the other location lookups, this one takes names rather than ids and has no lang
     * parameter. Nothing is stamped on the Zipcode result.
     */
    fun getZipcode(provinceName: String,amphurName: String,districtName: String):Single<Zipcode>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getZipcode(provinceName,amphurName,districtName)
                .compose(SchedulersAndErrorHandling(Zipcode::class.java, SERVICE_NAME_GET_ZIPCODE))
    }

    /**
     * Overload without extra credentials. The four-argument form below also passes beareTokent and
     * valueContentType to the API. Both overloads share SERVICE_NAME_CONFIRM_BUY.
     */
    fun confirmBuy(locale: String,confirmBuyRequest: ConfirmBuyRequest):Single<ConfirmBuyResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .confirmBuy(locale,confirmBuyRequest)
                .compose(SchedulersAndErrorHandling(ConfirmBuyResponse::class.java, SERVICE_NAME_CONFIRM_BUY))
    }
    /**
     * Passes beareTokent and valueContentType to confirmBuy on the API unchanged. Nothing here
     * checks or formats them, so callers must supply them in the form the API expects.
     */
    fun confirmBuy(locale: String,confirmBuyRequest: ConfirmBuyRequest,beareTokent:String ,valueContentType:String):Single<ConfirmBuyResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .confirmBuy(locale,confirmBuyRequest,beareTokent,valueContentType)
                .compose(SchedulersAndErrorHandling(ConfirmBuyResponse::class.java, SERVICE_NAME_CONFIRM_BUY))
    }

    /**
     * Returns the same ConfirmBuyResponse type as confirmBuy but reports under its own voluntary
     * tag.
     */
    fun confirmBuyVoluntary(locale: String,confirmVoluntaryRequest:ConfirmVoluntaryRequest):Single<ConfirmBuyResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .confirmBuyVoluntary(locale,confirmVoluntaryRequest)
                .compose(SchedulersAndErrorHandling(ConfirmBuyResponse::class.java, SERVICE_NAME_CONFIRM_BUY_VOLUNTARY))
    }

    /**
     * The credential-taking overload of confirmBuyVoluntary. The extra two strings are passed on
     * as they are, as in the confirmBuy overload.
     */
    fun confirmBuyVoluntary(locale: String,confirmVoluntaryRequest:ConfirmVoluntaryRequest,beareTokent:String ,valueContentType:String):Single<ConfirmBuyResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .confirmBuyVoluntary(locale,confirmVoluntaryRequest,beareTokent,valueContentType)
                .compose(SchedulersAndErrorHandling(ConfirmBuyResponse::class.java, SERVICE_NAME_CONFIRM_BUY_VOLUNTARY))
    }

    /**
     * Reuses the ConfirmVoluntaryRequest body and ConfirmBuyResponse type of confirmBuyVoluntary
     * but calls confirmByVoluntaryDetail. It has a separate tag, so its results can be told apart
     * from the plain voluntary confirmation.
     */
    fun confirmBuyVoluntaryDetail(locale: String,confirmVoluntaryRequest:ConfirmVoluntaryRequest):Single<ConfirmBuyResponse>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .confirmByVoluntaryDetail(locale,confirmVoluntaryRequest)
                .compose(SchedulersAndErrorHandling(ConfirmBuyResponse::class.java, SERVICE_NAME_CONFIRM_BUY_VOLUNTARY_DETAIL))
    }

    /**
     * Takes only a request object and returns a PremiumNetAmount under SERVICE_NAME_PREMIUM.
     */
    fun getPremium(premiumRequest: PremiumRequest):Single<PremiumNetAmount>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getPremium(premiumRequest)
                .compose(SchedulersAndErrorHandling(PremiumNetAmount::class.java, SERVICE_NAME_PREMIUM))
    }

    /**
     * Fetches a PrefixModel, a type from the shared service models package rather than this
     * module's model package, with the locale, packageType and packageName given.
     */
    fun getPrefixV(locale: String,packageType: String,packageName :String): Single<PrefixModel> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getPrefixV(locale,packageType,packageName)
                .compose(SchedulersAndErrorHandling(PrefixModel::class.java, SERVICE_NAME_PREFIX_V))
    }

    /**
     * The only car-year lookup here. It reports under SERVICE_NAME_CAR_YEAR.
     */
    fun getCarYearV(locale: String): Single<CarYear> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getCarYearV(locale)
                .compose(SchedulersAndErrorHandling(CarYear::class.java, SERVICE_NAME_CAR_YEAR))
    }

    /**
     * The Impl variants subscribe right away with a CylatraSubscriberImpl tagged by the same
     * service name, and return nothing. The caller gets no handle to the result or to the
     * subscription. Results can only reach the caller through whatever that subscriber does with
     * the service name.
     */
    fun getProvinceImpl(lang: String){
        // Because this method returns Unit, a caller cannot cancel the request or chain onto it.
        getProvince(lang).subscribe(CylatraSubscriberImpl(SERVICE_NAME_GET_PROVINCE))
    }

    fun getAmphurImpl(lang: String,provinceId: String){
        // Same pattern as getProvinceImpl: the subscriber is tagged with the amphur service name
        // and receives the language-stamped Amphur.
        getAmphur(lang,provinceId).subscribe(CylatraSubscriberImpl(SERVICE_NAME_GET_AMPHUR))
    }

    fun getDistrictImpl(lang: String,amphurId: String){
        // Subscribes straight away to the district lookup, so a call per amphur id starts a new
        // request each time with no deduplication here.
        getDistrict(lang,amphurId).subscribe(CylatraSubscriberImpl(SERVICE_NAME_GET_DISTRICT))
    }

    fun getZipcodeImpl(provinceName: String,amphurName: String,districtName: String){
        // Starts the zipcode lookup at once. Results carry no language stamp because getZipcode
        // sets none.
        getZipcode(provinceName,amphurName,districtName).subscribe(CylatraSubscriberImpl(SERVICE_NAME_GET_ZIPCODE))
    }

    fun getProductImpl(locale: String){
        // The product list is the only non-location lookup with an Impl variant here.
        getProduct(locale).subscribe(CylatraSubscriberImpl(SERVICE_NAME_GET_WELCOME_PRODUCT))
    }

    /**
     * Sends packageName, policyNumber and orderId to sendAdminSuevey on the API and decodes a
     * MessageResponse.
     */
    fun sendAdminSurvey(packageName: String,policyNumber: String ,orderId:String): Single<MessageResponse> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .sendAdminSuevey(packageName,policyNumber,orderId)
                .compose(SchedulersAndErrorHandling(MessageResponse::class.java, SERVICE_NAME_ADMIN_SURVEY))
    }

    /**
     * The parameter is called orderIdList but is a single FindCarInspectionRequest object passed
     * on unchanged.
     */
    fun findCarInsption(orderIdList: FindCarInspectionRequest): Single<InspectionResponse> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .findCarInsption(orderIdList)
                .compose(SchedulersAndErrorHandling(InspectionResponse::class.java, SERVICE_NAME_FIND_INSPECTION))
    }

    //Motor

    fun getCarOver(locale: String, carYear: String,packageType: String,brandName: String,modelName: String,specName:String
                   ,carGroup:String,carVoluntary:String,modelId: String,specId :String): Single<Carover> {
        // All ten String arguments are forwarded positionally in the declared order. Note that
        // modelId and specId come after carGroup and carVoluntary, not next to their names.
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getCarOver(locale,carYear,packageType,brandName, modelName,specName,carGroup,carVoluntary,modelId, specId)
                .compose(SchedulersAndErrorHandling(Carover::class.java, SERVICE_NAME_CAR_OVER))
    }

    /**
     * Same argument chain as getCarOver minus carVoluntary and modelId: eight Strings in declared
     * order. The result is decoded as CarVoluntaryModel.
     */
    fun getCarVoluntary(locale: String, carYear: String,packageType: String,brandName: String,modelName: String,specName:String
                   ,carGroup:String,specId :String): Single<CarVoluntaryModel> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
                .getRxApi(carApi)
                .getCarVoluntary(locale,carYear,packageType,brandName, modelName,specName,carGroup,specId)
                .compose(SchedulersAndErrorHandling(CarVoluntaryModel::class.java, SERVICE_NAME_CAR_VOLUNTARY))
    }

    /**
     * Locale-taking variant of getCarBrand. The response class and tag are identical, so
     * subscribers cannot tell the two apart by tag.
     */
    fun getCarBrandV(locale: String,caryear: String,packageType: String) : Single<CarBrand>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .getCarBrandV(locale,caryear,packageType)
            .compose(SchedulersAndErrorHandling((CarBrand::class.java), SERVICE_NAME_GET_CAR_BRAND))
    }

    /**
     * getCarModel with locale as the first argument. The remaining four arguments keep the same
     * order as there.
     */
    fun getCarModelV(locale: String, carYear: String, packageType: String, brandId: String, brandName: String):Single<CarModel> {
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .getCarModelV(locale,carYear,packageType,brandId,brandName)
            .compose(SchedulersAndErrorHandling(CarModel::class.java,SERVICE_NAME_GET_CAR_MODEL))
    }

    /**
     * getCarSubModel with locale added at the front. It shares SERVICE_NAME_GET_CAR_SUB_MODEL and
     * CarSubModel with the version that takes no locale.
     */
    fun getCarSubModelV(locale: String, carYear: String, packageType: String, brandId: String,modelId: String,modelName :String):Single<CarSubModel>{
        return CarApiService.newInstance(URL.BASE_CAR_INSURE_URL)
            .getRxApi(carApi)
            .getCarSubModelV(locale,carYear,packageType,brandId,modelId,modelName)
            .compose(SchedulersAndErrorHandling(CarSubModel::class.java,SERVICE_NAME_GET_CAR_SUB_MODEL))
    }

}
