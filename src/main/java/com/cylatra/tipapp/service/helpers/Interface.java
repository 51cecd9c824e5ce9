/*
 * Declares the app's backend calls as a Retrofit service interface. Each abstract method describes
 * one HTTP request (verb, relative path, path and query parameters, headers and JSON body), and
 * the Call<T> it returns is executed by the caller to get a response that Gson parses into T.
 * Relative paths resolve against SERVER_URL through the shared retrofit instance, which sends
 * traffic through the client from LocalServerInterceptor. Four methods give absolute URLs that
 * reach the auth path on the same host instead. Many endpoints come in overloaded pairs on the
 * same path: one sends Authorization and Content-Type headers and the other sends neither.
 */
package com.cylatra.tipapp.service.helpers;

import com.cylatra.tipapp.PaymentConclude.model.WordResponse;
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor;
import com.cylatra.tipapp.buyinsure.model.CarOverCompulsory;
import com.cylatra.tipapp.buyinsure.model.CarType;
import com.cylatra.tipapp.buyinsure.model.TipMoOtherCallBack;
import com.cylatra.tipapp.dashboard.model.NotificationCountResponse;
import com.cylatra.tipapp.dashboard.model.VersionResponse;
import com.cylatra.tipapp.login.model.RegisterCodeResponse;
import com.cylatra.tipapp.payment.model.PaybillEmailResponse;
import com.cylatra.tipapp.payment.model.PaybillResponse;
import com.cylatra.tipapp.payment.model.PaymentHistoryDetailResponse;
import com.cylatra.tipapp.payment.model.PaymentHistoryResponse;
import com.cylatra.tipapp.pin.PinResponse;
import com.cylatra.tipapp.profile.model.ContactUsRequest;
import com.cylatra.tipapp.profile.model.InsuranceCardResponse;
import com.cylatra.tipapp.profile.model.ProfileResult;
import com.cylatra.tipapp.profile.response.ClaimHistoryResponse;
import com.cylatra.tipapp.profile.response.PolicyDetailResponse;
import com.cylatra.tipapp.renew.model.AddressContact;
import com.cylatra.tipapp.renew.model.AddressContactResponse;
import com.cylatra.tipapp.renew.model.NotificationRenewResponse;
import com.cylatra.tipapp.renew.model.RenewalResponse;
import com.cylatra.tipapp.renew.model.RenewalResponse2;
import com.cylatra.tipapp.rewardPoint.RewardPointResponse;
import com.cylatra.tipapp.rewardPoint.RewardPointWebResponse;
import com.cylatra.tipapp.service.models.Common.AmphurModel;
import com.cylatra.tipapp.service.models.Common.DistrictModel;
import com.cylatra.tipapp.service.models.Common.OutsourceResponse;
import com.cylatra.tipapp.service.models.Common.PackageDetail;
import com.cylatra.tipapp.service.models.Common.PackageInformationModel;
import com.cylatra.tipapp.service.models.Common.Packages;
import com.cylatra.tipapp.service.models.Common.PolicySummaryResponse;
import com.cylatra.tipapp.service.models.Common.PostResponseModel;
import com.cylatra.tipapp.service.models.Common.PrefixModel;
import com.cylatra.tipapp.service.models.Common.ProductModel;
import com.cylatra.tipapp.service.models.Common.ProvinceModel;
import com.cylatra.tipapp.service.models.Common.PurchaseModel;
import com.cylatra.tipapp.service.models.Common.RelationsModel;
import com.cylatra.tipapp.service.models.Common.ZipcodeModel;
import com.cylatra.tipapp.service.models.fire.condo.CondoGetPackageModel;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageDetail;
import com.cylatra.tipapp.service.models.fire.condo.CondoPackageModel;
import com.cylatra.tipapp.service.models.fire.condo.FurnitureModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyModel;
import com.cylatra.tipapp.service.models.fire.condo.PostCondoConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.fire.condo.TimeCoverModel;
import com.cylatra.tipapp.service.models.fire.house.ExternalWall;
import com.cylatra.tipapp.service.models.fire.house.FundFurnitureModel;
import com.cylatra.tipapp.service.models.fire.house.HouseGetPackageModel;
import com.cylatra.tipapp.service.models.fire.house.HouseMadeFromModel;
import com.cylatra.tipapp.service.models.fire.house.HousePackageDetail;
import com.cylatra.tipapp.service.models.fire.house.HousePackageModel;
import com.cylatra.tipapp.service.models.fire.house.HouseTypeModel;
import com.cylatra.tipapp.service.models.fire.house.NumberOfFloorModel;
import com.cylatra.tipapp.service.models.fire.house.PostHouseConfirmBuyModel;
import com.cylatra.tipapp.service.models.fire.house.PostHouseConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.fire.house.RoofBeamModel;
import com.cylatra.tipapp.service.models.fire.house.RoofModel;
import com.cylatra.tipapp.service.models.fire.house.UpperFloorModel;
import com.cylatra.tipapp.service.models.motor.request.CarInspectionInfoRequest;
import com.cylatra.tipapp.service.models.motor.request.CarInspectionSendDataRequest;
import com.cylatra.tipapp.service.models.motor.request.FindCarInspectionRequest;
import com.cylatra.tipapp.service.models.motor.response.BankBranchResponse;
import com.cylatra.tipapp.service.models.motor.response.CarImageDetailResponse;
import com.cylatra.tipapp.service.models.motor.response.CarImageListResponse;
import com.cylatra.tipapp.service.models.motor.response.CarInspectionInfoResponse;
import com.cylatra.tipapp.service.models.motor.response.HasCarInspectionDataResponse;
import com.cylatra.tipapp.service.models.motor.response.InspectionResponse;
import com.cylatra.tipapp.service.models.motor.response.MessageResponse;
import com.cylatra.tipapp.service.models.motor.response.MessageResult;
import com.cylatra.tipapp.service.models.motor.response.PurchaseSourceResponse;
import com.cylatra.tipapp.service.models.pa.ContactUsModel;
import com.cylatra.tipapp.service.models.pa.CoverageAdditional;
import com.cylatra.tipapp.service.models.pa.LifeStyleModel;
import com.cylatra.tipapp.service.models.pa.LifeStylePost;
import com.cylatra.tipapp.service.models.pa.PATransactionModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusRequestModel;
import com.cylatra.tipapp.service.models.pa.PaymentStatusResponseModel;
import com.cylatra.tipapp.service.models.pa.PostPAConfirmBuyModel;
import com.cylatra.tipapp.service.models.pa.PostPAConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.pa.QuestionModel;
import com.cylatra.tipapp.service.models.pa.TermsAndConditionsModel;
import com.cylatra.tipapp.service.models.ta.AgeConditionModel;
import com.cylatra.tipapp.service.models.ta.DomesticDestinationModel;
import com.cylatra.tipapp.service.models.ta.InterDestinationModel;
import com.cylatra.tipapp.service.models.ta.PostTAConfirmBuyModel;
import com.cylatra.tipapp.service.models.ta.PostTAConfirmBuyResponseModel;
import com.cylatra.tipapp.service.models.ta.TAGetPackageDetailModel;
import com.cylatra.tipapp.tipalert.model.NewsDescriptionResponse;
import com.cylatra.tipapp.tipalert.model.TipAlertResponse;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Methods here only describe requests. Retrofit turns them into Call objects when the interface is
 * handed to a Retrofit instance, and each Call is sent only when the caller executes or enqueues
 * it. Overloads are allowed because Retrofit treats every declared method as a separate request
 * definition, even when two share a URL.
 */
public interface Interface {
    /**
     * BASE_URL is only the host root, and SERVER_URL adds the versioned API prefix. The absolute
     * auth URLs further down write this same host out literally instead of using the constant, so
     * changing BASE_URL does not move them.
     */
    public static final String BASE_URL = "https://mobile-backend.example";
    public static final String SERVER_URL = BASE_URL + "/mobileAPI-3.1/";

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(SERVER_URL)
            .client(LocalServerInterceptor.client())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * The method argument fills the last path segment. Retrofit URL-encodes path values and throws
     * IllegalArgumentException when a path argument is null, so both strings must be set before
     * the Call is created.
     */
    @GET("coverage/{locale}/PA/{method}")
    Call<PackageDetail> getProductDetail(@Path("locale") String locale, @Path("method") String method);

    /**
     * This is the variant that sends headers; the overload below requests the same URL without
     * them. Values go into placeholders by annotation name, not by the order of the Java
     * parameters.
     */
    @GET("{locale}/paybill/{policyNo}/word")
    Call<WordResponse> getPaybillSuccessWord(@Path("locale") String locale, @Path("policyNo") String policyNo, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Sends the same GET as the overload above but without Authorization or Content-Type headers.
     */
    @GET("{locale}/paybill/{policyNo}/word")
    Call<WordResponse> getPaybillSuccessWord(@Path("locale") String locale, @Path("policyNo") String policyNo);


    /**
     * The device token is a path segment, so it changes the URL itself. For example, locale "TH",
     * newsId "12" and deviceToken "abc" produce surround/TH/news/detail/12/abc.
     */
    @GET("surround/{locale}/news/detail/{newsId}/{deviceToken}")
    Call<NewsDescriptionResponse> getNewsDetails(@Header("Authorization") String token, @Path("locale") String locale, @Path("newsId") String newsId,
                                                 @Path("deviceToken") String deviceToken);

    /**
     * Builds the same news detail URL as above with no Authorization header.
     */
    @GET("surround/{locale}/news/detail/{newsId}/{deviceToken}")
    Call<NewsDescriptionResponse> getNewsDetails(@Path("locale") String locale, @Path("newsId") String newsId,
                                                 @Path("deviceToken") String deviceToken);


    /**
     * Fetches the news list for one device token, sending the Authorization header. The overload
     * below omits the header.
     */
    @GET("surround/{locale}/news/{deviceToken}")
    Call<TipAlertResponse> getTipAlert(@Header("Authorization") String token, @Path("locale") String locale, @Path("deviceToken") String deviceToken);

    /**
     * Requests the same news list URL without an Authorization header.
     */
    @GET("surround/{locale}/news/{deviceToken}")
    Call<TipAlertResponse> getTipAlert(@Path("locale") String locale, @Path("deviceToken") String deviceToken);


    /**
     * Unlike most masterdata routes, this one has no locale segment; only product and package type
     * pick the resource.
     */
    @GET("masterdata/ageCondition/{productType}/{packageType}")
    Call<AgeConditionModel> getAgeCondition(@Path("productType") String productType, @Path("packageType") String packageType);
    //------------------------------MAS Data-------------------------

    @GET("masterdata/{locale}/externalwall")
    Call<ExternalWall> getExternalWall(@Path("locale") String locale, @Query("material") String material);

    @GET("masterdata/{locale}/roof")
    Call<RoofModel> getRoof(@Path("locale") String locale, @Query("material") String material);

    /**
     * The two filters are dropped independently when null. For example, material "X" with floor
     * null yields numberOfFloor?material=X.
     */
    @GET("masterdata/{locale}/numberOfFloor")
    Call<NumberOfFloorModel> getNumberOfFloor(@Path("locale") String locale, @Query("material") String material, @Query("floor") String floor);

    /**
     * Has the same single optional material filter as the roof and external wall lookups.
     */
    @GET("masterdata/{locale}/upperfloor")
    Call<UpperFloorModel> getUpperFloor(@Path("locale") String locale, @Query("material") String material);

    /**
     * Takes the locale plus an optional material query, which is omitted when null.
     */
    @GET("masterdata/{locale}/roofbeam")
    Call<RoofBeamModel> getRoofBeamModel(@Path("locale") String locale, @Query("material") String material);

    /**
     * Takes only the locale and sends no query filters.
     */
    @GET("masterdata/{locale}/material")
    Call<HouseMadeFromModel> getHouseMadeFrom(@Path("locale") String locale);

    /**
     * Takes only the locale and parses the reply into FurnitureModel, the same type getBuidingCost
     * returns.
     */
    @GET("masterdata/{locale}/fund/furniture")
    Call<FurnitureModel> getFurniture(@Path("locale") String locale);

    /**
     * The locale is fixed to TH in the path, so only building varies and this always requests the
     * TH resource whatever language the caller uses.
     */
    @GET("masterdata/TH/fund/furniture/{building}")
    Call<FundFurnitureModel> getFundFurniture(@Path("building") String building);

    /**
     * All seven filters are Strings, each left out of the URL when null. Numeric values must
     * already be formatted as text by the caller; for example, area "120" is sent as area=120.
     */
    @GET("masterdata/{locale}/fund/building")
    Call<FurnitureModel> getBuidingCost(@Path("locale") String locale, @Query("type") String type, @Query("material") String material, @Query("area") String area, @Query("width") String width, @Query("length") String length, @Query("height") String height);

    /**
     * Fetches the product list for a locale; there are no other parameters.
     */
    @GET("product/{locale}")
    Call<ProductModel> getProductInformation(@Path("locale") String locale);

    /**
     * Both product and package type are path segments and so must be non-null. getMoCTitle is this
     * same route with MO and C fixed in the annotation.
     */
    @GET("masterdata/{locale}/prefix/{productType}/{packageType}")
    Call<PrefixModel> getTitle(@Path("locale") String locale, @Path("productType") String productType, @Path("packageType") String packageType);

    /**
     * Takes no parameters and has no locale segment.
     */
    @GET("masterdata/relations")
    Call<RelationsModel> getRelations();

    /**
     * Looks the code up by names rather than ids. Any of the three names can be null and is then
     * left out of the query string.
     */
    @GET("masterdata/zipcode")
    Call<ZipcodeModel> getZipcode(@Query("provinceName") String provinceName, @Query("amphurName") String amphurName, @Query("districtName") String districtName);

    //------------------------------MAS House------------------------
    @GET("product/{locale}/FR/package/H")
    Call<PackageInformationModel> getFireHousePackageInformation(@Path("locale") String locale);

    /**
     * Takes only the locale; the reply is parsed into HouseTypeModel.
     */
    @GET("masterdata/{locale}/house/type")
    Call<HouseTypeModel> getHouseTypeModel(@Path("locale") String locale);

    /**
     * Query-based coverage lookup. getCondoProductDetail uses the identical URL and query names
     * but parses the reply into CondoPackageDetail, so the two differ only in the Gson target
     * type. The Java names typeName and packageName map to the productType and packageType query
     * keys.
     */
    @GET("coverage/{locale}/fire")
    Call<HousePackageDetail> getHouseProductDetailMetOne(@Path("locale") String locale,
                                                         @Query("productType") String typeName,
                                                         @Query("packageType") String packageName,
                                                         @Query("productCode") String productCode,
                                                         @Query("fundBuilding") String fundBuilding,
                                                         @Query("fundFurniture") String fundFurniture,
                                                         @Query("material") String material
    );

    /**
     * Path-based house coverage lookup; method becomes the final segment, which cannot be null.
     */
    @GET("coverage/{locale}/FR/H/{method}")
    Call<HousePackageDetail> getHouseProductDetail(@Path("locale") String locale, @Path("method") String method);

    /**
     * The request model is serialized to JSON as the body. The condo premium uses the sibling path
     * calpremium/condo with its own model classes.
     */
    @POST("fireInsure/{locale}/calpremium/house")
    Call<HousePackageModel> getHousePackage(@Path("locale") String locale, @Body HouseGetPackageModel houseGetPackageModel);

    //---------------------------POST--------------------------------
    @POST("fireInsure/{locale}/confirmBuy")
    Call<PostHouseConfirmBuyResponseModel> postFireConfirmBuy(@Path("locale") String locale, @Body PostHouseConfirmBuyModel postHouseConfirmBuyModel);

    /**
     * This overload adds Authorization and Content-Type headers to the fire confirm-buy. The same
     * confirmBuy path also serves postCondoConfirmBuy, whose body is PostCondoConfirmBuyModel.
     */
    @POST("fireInsure/{locale}/confirmBuy")
    Call<PostHouseConfirmBuyResponseModel> postFireConfirmBuy(@Path("locale") String locale, @Body PostHouseConfirmBuyModel postHouseConfirmBuyModel, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Takes no parameters; the response is parsed into PATransactionModel.
     */
    @GET("payment/new")
    Call<PATransactionModel> getTransactionId();


    /**
     * provinceId is a primitive int, so it can never be null and is always sent as decimal text.
     * For example, lang "TH" with 10 gives masterdata/amphur?lang=TH&provinceId=10.
     */
    @GET("masterdata/amphur")
    Call<AmphurModel> getAmphur(@Query("lang") String lang, @Query("provinceId") int provinceId);

    @GET("masterdata/amphur?lang=EN")
    Call<AmphurModel> getAmphurEN(@Query("provinceId") int provinceId);

    /**
     * amphurId is a primitive int and so is always present in the query string, next to an
     * optional lang.
     */
    @GET("masterdata/district")
    Call<DistrictModel> getDistrict(@Query("lang") String lang, @Query("amphurId") int amphurId);

    /**
     * Fixes lang=EN in the annotation and appends amphurId after it, for example
     * district?lang=EN&amphurId=5.
     */
    @GET("masterdata/district?lang=EN")
    Call<DistrictModel> getDistrictEN(@Query("amphurId") int amphurId);

    /**
     * A null lang leaves the query string empty.
     */
    @GET("masterdata/province")
    Call<ProvinceModel> getProvince(@Query("lang") String lang);

    /**
     * Takes no arguments; the request always carries lang=EN.
     */
    @GET("masterdata/province?lang=EN")
    Call<ProvinceModel> getProvinceEN();

    //----------------------POST-------------------------
    @POST("paInsure/{locale}/confirmBuy")
    Call<PostPAConfirmBuyResponseModel> postConfirmBuy(@Path("locale") String locale, @Body PostPAConfirmBuyModel postConfirmBuyModel, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Sends the same PA confirm-buy body as the overload above but without its two headers.
     */
    @POST("paInsure/{locale}/confirmBuy")
    Call<PostPAConfirmBuyResponseModel> postConfirmBuy(@Path("locale") String locale, @Body PostPAConfirmBuyModel postConfirmBuyModel);

    /**
     * Serializes the lifestyle post as JSON and parses the reply into Packages, the same type
     * getTAPremium returns.
     */
    @POST("paInsure/{locale}/calpremium")
    Call<Packages> getPAPremium(@Path("locale") String locale, @Body LifeStylePost lifeStylePost);

    /**
     * Takes no parameters and has no locale segment.
     */
    @GET("masterdata/lifestyle")
    Call<LifeStyleModel> getLifeStyle();

    /**
     * Takes only the locale.
     */
    @GET("intro/{locale}/purchase")
    Call<PurchaseModel> getPurchase(@Path("locale") String locale);

    /**
     * PA is fixed in the path both as product and as package segment.
     */
    @GET("product/{locale}/PA/package/PA")
    Call<PackageInformationModel> getPAPackageInformation(@Path("locale") String locale);

    /**
     * Takes only the locale; the reply is parsed into QuestionModel.
     */
    @GET("paInsure/{locale}/questions")
    Call<QuestionModel> getQuestion(@Path("locale") String locale);

    /**
     * Both locale and orderId are path segments and must be non-null.
     */
    @GET("commonInsure/{locale}/card/{orderId}/outsource")
    Call<OutsourceResponse> getOutSourceCard(@Path("locale") String locale, @Path("orderId") String orderId);

    //---------------------POST------------------------
    @POST("{packageType}/{productType}/contactUs")
    Call<PostResponseModel> postContact(@Path("packageType") String categories, @Path("productType") String products, @Body ContactUsModel contactUsModel);

    //---------------------TRAVEL------------------------
    @POST("travelInsure/{locale}/calpremium")
    Call<Packages> getTAPremium(@Path("locale") String locale, @Body TAGetPackageDetailModel taGetPackageDetailModel);

    /**
     * Domestic counterpart of getTAInterPackageInformation; only the last fixed segment differs.
     */
    @GET("product/{locale}/TA/package/Domestic")
    Call<PackageInformationModel> getTADomesticPackageInformation(@Path("locale") String locale);

    /**
     * method becomes the last path segment under TA/Domestic.
     */
    @GET("coverage/{locale}/TA/Domestic/{method}")
    Call<PackageDetail> getTADomesticProductDetail(@Path("locale") String locale, @Path("method") String method);

    /**
     * Fetches package information on the TA/Inter path.
     */
    @GET("product/{locale}/TA/package/Inter")
    Call<PackageInformationModel> getTAInterPackageInformation(@Path("locale") String locale);

    /**
     * Same shape as the domestic detail call, under TA/Inter.
     */
    @GET("coverage/{locale}/TA/Inter/{method}")
    Call<PackageDetail> getTAInterProductDetail(@Path("locale") String locale, @Path("method") String method);

    /**
     * The trailing '/' is part of the path and is sent as written, so removing it changes the
     * requested URL.
     */
    @GET("travelMasterdata/{locale}/domestic/province/")
    Call<DomesticDestinationModel> getDomesticProvince(@Path("locale") String locale);

    /**
     * Like the domestic province route, this path also ends in '/'.
     */
    @GET("travelMasterdata/{locale}/inter/destination/")
    Call<InterDestinationModel> getInterDestination(@Path("locale") String locale);

    /**
     * Takes no headers; the overload below adds Authorization and Content-Type.
     */
    @POST("travelInsure/{locale}/confirmBuy")
    Call<PostTAConfirmBuyResponseModel> postTAConfirmBuy(@Path("locale") String locale, @Body PostTAConfirmBuyModel ta);

    /**
     * Sends the same TA body as above with the two headers added.
     */
    @POST("travelInsure/{locale}/confirmBuy")
    Call<PostTAConfirmBuyResponseModel> postTAConfirmBuy(@Path("locale") String locale, @Body PostTAConfirmBuyModel ta, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * PA is fixed twice in the path; only locale and packageName vary.
     */
    @GET("coverage/{locale}/PA/PA/{packageName}/additional")
    Call<CoverageAdditional> getCoverageAdditional(@Path("locale") String locale, @Path("packageName") String packageName);

    /**
     * Takes only the locale; the reply is parsed into TimeCoverModel.
     */
    @GET("masterdata/{locale}/timeCover")
    Call<TimeCoverModel> getTimeCover(@Path("locale") String locale);

    /**
     * Shares the addDetail URL with postCondoConfirmBuyAddDetail. The two methods differ only in
     * the model classes Gson writes and reads.
     */
    @POST("fireInsure/{locale}/confirmBuy/addDetail")
    Call<PostHouseConfirmBuyResponseModel> postFireConfirmBuyAddDetail(@Path("locale") String locale, @Body PostHouseConfirmBuyModel model);

    /**
     * Same URL as the house addDetail call, but it sends and parses the condo model classes.
     */
    @POST("fireInsure/{locale}/confirmBuy/addDetail")
    Call<PostCondoConfirmBuyResponseModel> postCondoConfirmBuyAddDetail(@Path("locale") String locale, @Body PostCondoConfirmBuyModel model);

    //------------------------- CONDO ----------------------------
    @GET("product/{locale}/FR/package/C")
    Call<PackageInformationModel> getFireCondoPackageInformation(@Path("locale") String locale);

    /**
     * Same URL and query keys as getHouseProductDetailMetOne; only the response type differs. Null
     * arguments are dropped from the query string.
     */
    @GET("coverage/{locale}/fire")
    Call<CondoPackageDetail> getCondoProductDetail(@Path("locale") String locale,
                                                   @Query("productType") String typeName,
                                                   @Query("packageType") String packageName,
                                                   @Query("productCode") String productCode,
                                                   @Query("fundBuilding") String fundBuilding,
                                                   @Query("fundFurniture") String fundFurniture,
                                                   @Query("material") String material
    );

    /**
     * Condo premium calculation: the model goes out as a JSON body, and the reply is parsed into
     * CondoPackageModel.
     */
    @POST("fireInsure/{locale}/calpremium/condo")
    Call<CondoPackageModel> getCondoPackage(@Path("locale") String locale, @Body CondoGetPackageModel condoGetPackageModel);

    /**
     * Shares the confirmBuy URL with postFireConfirmBuy. The JSON sent is whatever fields
     * PostCondoConfirmBuyModel holds.
     */
    @POST("fireInsure/{locale}/confirmBuy")
    Call<PostCondoConfirmBuyResponseModel> postCondoConfirmBuy(@Path("locale") String locale, @Body PostCondoConfirmBuyModel ta);

    /**
     * Sends the same condo confirm-buy with Authorization and Content-Type headers.
     */
    @POST("fireInsure/{locale}/confirmBuy")
    Call<PostCondoConfirmBuyResponseModel> postCondoConfirmBuy(@Path("locale") String locale, @Body PostCondoConfirmBuyModel ta, @Header("Authorization") String token, @Header("Content-Type") String contentType);
    //--------------------------TERMS OF USE-----------------------

    @GET("masterdata/{locale}/termprivacy/{productType}/{packageType}")
    Call<TermsAndConditionsModel> getTermPrivacy(@Path("locale") String locale, @Path("productType") String productType, @Path("packageType") String packageType, @Query("packageName") String method);

    /**
     * Sends the status request as a JSON body, with no headers and no locale segment.
     */
    @POST("payment/status")
    Call<PaymentStatusResponseModel> postCheckPaymentStatus(@Body PaymentStatusRequestModel paymentStatusRequestModel);

    /**
     * Platform and device token are both path segments, while token is the Authorization header
     * and token2 is the device token. Swapping them at a call site would put the authorization
     * value into the URL.
     */
    @GET("deviceTokenVerification/{DEVICE_PLATEFORM}/{DEVICE_TOKEN}")
    Call<VersionResponse> sendDeviceTokenVerification(@Path("DEVICE_PLATEFORM") String plateform, @Path("DEVICE_TOKEN") String token2, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * The device token is in the path and the auth value is in a header.
     */
    @GET("deviceTokenVerification/{deviceToken}/countNotification")
    Call<NotificationCountResponse> getCountNotification(@Path("deviceToken") String deviceToken, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Has no headerless overload, unlike most renewal routes.
     */
    @GET("{locale}/renewal")
    Call<NotificationRenewResponse> renewalNotification(@Path("locale") String locale, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    @POST("{locale}/renewal/enquiry")
    Call<NotificationRenewResponse> searchRenew(@Path("locale") String locale, @Query("citizenId") String citizenId, @Query("policyNo") String policyNo, @Query("licenseNo") String licenseNo, @Query("licenseProvince") String licenseProvince, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Sends the same enquiry as above without headers.
     */
    @POST("{locale}/renewal/enquiry")
    Call<NotificationRenewResponse> searchRenew(@Path("locale") String locale, @Query("citizenId") String citizenId, @Query("policyNo") String policyNo, @Query("licenseNo") String licenseNo, @Query("licenseProvince") String licenseProvince);

    /**
     * The policy number is in the path and citizenId is an optional query.
     */
    @GET("{locale}/renewal/{policyNo}")
    Call<RenewalResponse> renewalNotificationPolicyNo(@Path("locale") String locale, @Path("policyNo") String policyNo, @Query("citizenId") String citizenId, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Requests the same renewal detail URL as above with no headers.
     */
    @GET("{locale}/renewal/{policyNo}")
    Call<RenewalResponse> renewalNotificationPolicyNo(@Path("locale") String locale, @Path("policyNo") String policyNo, @Query("citizenId") String citizenId);

    /**
     * A POST with no body; policyNo and citizenId carry all the input.
     */
    @POST("{locale}/renewal/{policyNo}/confirm")
    Call<RenewalResponse> renewConfirmPolicyNo(@Path("locale") String locale, @Path("policyNo") String policyNo, @Query("citizenId") String citizenId, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Sends the same confirm request as above without headers.
     */
    @POST("{locale}/renewal/{policyNo}/confirm")
    Call<RenewalResponse> renewConfirmPolicyNo(@Path("locale") String locale, @Path("policyNo") String policyNo, @Query("citizenId") String citizenId);

    /**
     * The MOC values travel as query strings, each dropped when null. This variant with headers
     * has no email parameter; the overload below adds one.
     */
    @POST("{locale}/renewal/{policyNo}/confirmbuy")
    Call<RenewalResponse> renewConfirmBuyPolicyNo(@Path("locale") String locale, @Path("policyNo") String policyNo,
                                                  @Query("includeMocFlag") String includeMocFlag,
                                                  @Query("mocPremium") String mocPremium,
                                                  @Query("confirmMocFlag") String confirmMocFlag,
                                                  @Query("citizenId") String citizenId,
                                                  @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Takes no headers but adds an email query that the overload with headers lacks.
     */
    @POST("{locale}/renewal/{policyNo}/confirmbuy")
    Call<RenewalResponse> renewConfirmBuyPolicyNo(@Path("locale") String locale, @Path("policyNo") String policyNo,
                                                  @Query("includeMocFlag") String includeMocFlag,
                                                  @Query("mocPremium") String mocPremium,
                                                  @Query("confirmMocFlag") String confirmMocFlag,
                                                  @Query("citizenId") String citizenId,
                                                  @Query("email") String email);

    /**
     * The path ends in newpolicy2. paybillGetPolicy parses its newpolicy route into the same
     * RenewalResponse2 type.
     */
    @GET("{locale}/renewal/{policyNo}/newpolicy2")
    Call<RenewalResponse2> renewGetNewPolicy(@Path("locale") String locale, @Path("policyNo") String policyNo, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Requests the same newpolicy2 URL as above without headers.
     */
    @GET("{locale}/renewal/{policyNo}/newpolicy2")
    Call<RenewalResponse2> renewGetNewPolicy(@Path("locale") String locale, @Path("policyNo") String policyNo);

    /**
     * Parses into the same WordResponse type as getPaybillSuccessWord, but under the renewal path.
     */
    @GET("{locale}/renewal/{policyNo}/word")
    Call<WordResponse> getWord(@Path("locale") String locale, @Path("policyNo") String policyNo, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Requests the same renewal wording without headers.
     */
    @GET("{locale}/renewal/{policyNo}/word")
    Call<WordResponse> getWord(@Path("locale") String locale, @Path("policyNo") String policyNo);

    /**
     * The placeholder is spelled transactionID while the Java parameter is transactionId. Retrofit
     * matches the annotation name, which must equal the {...} text exactly.
     */
    @POST("addressContact/update/{transactionID}")
    Call<MessageResult> updateAddressContact(@Path("transactionID") String transactionId, @Body AddressContact addressContact);

    /**
     * Query names are sent exactly as written, so this route uses lowercase licenseno while the
     * renewal enquiry uses licenseNo.
     */
    @GET("motorMasterdata/checkclaim")
    Call<NotificationRenewResponse> checkClaim(@Query("chassisNo") String chassisNo, @Query("licenseProvince") String province, @Query("licenseno") String licenseNo);

    /**
     * Sends the whole request model as a JSON body, with no locale and no headers.
     */
    @POST("carInspection/data")
    Call<CarInspectionInfoResponse> carinspectionSendDataInfo(@Body CarInspectionInfoRequest carInspectionInfoRequest);

    /**
     * paramType chooses the path segment. Both key values are optional queries, omitted when null.
     */
    @GET("carInspection/hasCarInspectionData/{paramType}")
    Call<HasCarInspectionDataResponse> hasCarInspectionData(@Path("paramType") String paramType, @Query("keyValue1") String keyValue1, @Query("keyValue2") String keyValue2);


    /**
     * Takes only the locale; the reply is parsed into PurchaseSourceResponse.
     */
    @GET("carInspection/{locale}/purchaseSource")
    Call<PurchaseSourceResponse> getPurchaseSource(@Path("locale") String locale);

    /**
     * The search criteria go as a JSON body.
     */
    @POST("carInspection/{locale}/findCarInspectionList")
    Call<InspectionResponse> findCarInspactionList(@Path("locale") String locale, @Body FindCarInspectionRequest findCarInspectionRequest);

    /**
     * A PUT with only query parameters, so the request body is empty.
     */
    @PUT("carInspection/{locale}/carImageDetailList")
    Call<CarImageDetailResponse> carImageDetail(@Path("locale") String locale, @Query("orderId") String orderId, @Query("group") String group);

    /**
     * A POST whose only input is the orderId query; the body is empty.
     */
    @POST("carInspection/{locale}/carImageList")
    Call<CarImageListResponse> carImageList(@Path("locale") String locale, @Query("orderId") String orderId);

    /**
     * Combines a JSON body with a username query parameter in one request.
     */
    @POST("carInspection/{locale}/update")
    Call<MessageResponse> carInspectionSendData(@Path("locale") String locale, @Body CarInspectionSendDataRequest carInspectionSendDataRequest, @Query("username") String username);

    /**
     * Both lookups are optional queries and are omitted when null.
     */
    @GET("carInspection/{locale}/bankBranchName")
    Call<BankBranchResponse> getBankBranchName(@Path("locale") String locale, @Query("purchaseSource") String purchaseSource, @Query("branchCode") String branchCode);
    //----------- MO CAR ---------//

    @GET("motorMasterdata/{locale}/cartype")
    Call<CarType> getCarType(@Path("locale") String locale, @Query("packageType") String typeName);

    /**
     * compCode is sent under the query key compulsoryCode.
     */
    @GET("motorMasterdata/{locale}/carover")
    Call<CarOverCompulsory> getCaroverComp(@Path("locale") String locale, @Query("compulsoryCode") String compCode);

    /**
     * A fixed-segment form of getTitle for MO and C, so only the locale varies.
     */
    @GET("masterdata/{locale}/prefix/MO/C")
    Call<PrefixModel> getMoCTitle(@Path("locale") String locale);

    /**
     * Call<Void> makes Retrofit discard the response body, so the caller can read only the status
     * and headers. This route has the same {a}/{b}/contactUs shape as postContact but a different
     * body class.
     */
    @POST("{product}/{packageName}/contactUs")
    Call<Void> sendMoOtherContractUs(@Path("product") String product, @Path("packageName") String packageName, @Body TipMoOtherCallBack callBack);

    /* ######## User Profile Information ######## */
    @POST("{locale}/userProfile/contactUs")
    Call<Void> sendUserProfileContractUs(@Path("locale") String locale, @Query("product") String product, @Query("packageName") String packageName, @Query("confirmFlag") String confirmFlag, @Body ContactUsRequest contactUsRequest,
                                         @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * A POST with no body; the policy number in the path identifies the target.
     */
    @POST("{locale}/userprofile/policy/{policyNo}/confirmbuy")
    Call<MessageResponse> userProfileConfirmbuy(@Path("locale") String locale, @Path("policyNo") String policyNo, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * A PUT with headers only and an empty body.
     */
    @PUT("rewardpoint/mobile/customerprofile/status/imobile/inquiry")
    Call<RewardPointResponse> getRewardPoint(@Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * This is the variant with headers; getRewardPointWebGuest requests the same URL with none.
     */
    @GET("rewardpoint/mobile/webview")
    Call<RewardPointWebResponse> getRewardPointWeb(@Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Takes no arguments and sends no headers.
     */
    @GET("rewardpoint/mobile/webview")
    Call<RewardPointWebResponse> getRewardPointWebGuest();

    /**
     * A full URL in the annotation replaces SERVER_URL entirely, so this call goes to the auth
     * path on the same host, outside mobileAPI-3.1. The pin is sent as a form field in the body,
     * so it stays out of the request URL.
     */
    @FormUrlEncoded
    @POST("https://mobile-backend.example/auth/api/users/validate/pin")
    Call<PinResponse> checkPin(@Query("userName") String username,
                               @Field("pin") String pin,
                               @Query("flag") String flag,
                               @Header("Authorization") String token,
                               @Header("Content-Type") String contentType
    );

    @FormUrlEncoded
    @PUT("https://mobile-backend.example/auth/api/users/pin")
    Call<PinResponse> updatePin(@Query("userName") String username,
                                @Field("pin") String pin,
                                @Header("Authorization") String token,
                                @Header("Content-Type") String contentType
    );

    /**
     * The absolute URL bypasses SERVER_URL, and only the Authorization header is sent.
     */
    @GET("https://mobile-backend.example/auth/api/me")
    Call<ProfileResult> me(@Header("Authorization") String token);

    /**
     * The int id is turned into text in the path, so 42 becomes .../users/42/update. The remaining
     * inputs are query parameters, each omitted when null, and the PUT carries an empty body.
     */
    @PUT("https://mobile-backend.example/auth/api/users/{id}/update")
    Call<ProfileResult> sendEmailUpdate(@Path("id") int id,
                                        @Query("email") String email,
                                        @Query("locale") String lang,
                                        @Query("isNewFlowRegister") String flag,
                                        @Header("Authorization") String token,
                                        @Header("Content-Type") String contentType
    );

    /**
     * Sends no headers; code is an optional query.
     */
    @GET("promotion/{locale}/register")
    Call<RegisterCodeResponse> checkRegisterCode(@Path("locale") String locale, @Query("code") String code);

    /**
     * status filters the policy list as a query; a null status sends no filter.
     */
    @GET("{locale}/userprofile/policy")
    Call<InsuranceCardResponse> userprofilePolicyData(@Path("locale") String locale,
                                                      @Query("status") String status,
                                                      @Header("Authorization") String token,
                                                      @Header("Content-Type") String contentType
    );

    /**
     * Takes the same four query keys and headers as addPolicyFromPolicy, and differs only in the
     * final path segment, customer versus policyNo.
     */
    @GET("{locale}/userprofile/policy/enquiry/customer")
    Call<InsuranceCardResponse> addPolicyFromCustomer(@Path("locale") String locale,
                                                              @Query("citizenId") String citizenId,
                                                              @Query("firstname") String firstname,
                                                              @Query("lastname") String lastname,
                                                              @Query("policyNo") String policyNo,
                                                              @Header("Authorization") String token,
                                                              @Header("Content-Type") String contentType);

    /**
     * Ends in the policyNo segment; the reply is parsed into the same InsuranceCardResponse.
     */
    @GET("{locale}/userprofile/policy/enquiry/policyNo")
    Call<InsuranceCardResponse> addPolicyFromPolicy(@Path("locale") String locale,
                                                    @Query("citizenId") String citizenId,
                                                    @Query("firstname") String firstname,
                                                    @Query("lastname") String lastname,
                                                    @Query("policyNo") String policyNo,
                                                    @Header("Authorization") String token,
                                                    @Header("Content-Type") String contentType);

    /**
     * A DELETE with no body; the policy number in the path picks what is removed.
     */
    @DELETE("{locale}/userprofile/policy/{policy_number}")
    Call<MessageResponse> deletePolicy(@Path("locale") String locale
            , @Path("policy_number") String policyNumber
            , @Header("Authorization") String token
            , @Header("Content-Type") String contentType
    );

    /**
     * getClaimHistory takes the same parameters and appends /claim to this path.
     */
    @GET("{locale}/userprofile/policy/{policy_number}")
    Call<PolicyDetailResponse> getPolicyDetail(@Path("locale") String locale
            , @Path("policy_number") String policyNumber
            , @Query("citizenId") String citizenId
            , @Header("Authorization") String token
            , @Header("Content-Type") String contentType
    );

    /**
     * Uses the same inputs as getPolicyDetail, with one extra path segment.
     */
    @GET("{locale}/userprofile/policy/{policy_number}/claim")
    Call<ClaimHistoryResponse> getClaimHistory(@Path("locale") String locale
            , @Path("policy_number") String policyNumber
            , @Query("citizenId") String citizenId
            , @Header("Authorization") String token
            , @Header("Content-Type") String contentType
    );

    /**
     * Sends no headers; type is a path segment and the three lookups are optional queries.
     */
    @GET("addressContact2/{locale}/{type}")
    Call<AddressContactResponse> getAddressContact(@Path("locale") String locale
            , @Path("type") String type
            , @Query("reference") String reference
            , @Query("policyNo") String policyNo
            , @Query("citizenId") String citizenId
    );

    /**
     * Takes only the locale and the two headers.
     */
    @GET("{locale}/userprofile/policy/summary")
    Call<PolicySummaryResponse> getPolicySummary(@Path("locale") String locale, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * The type query is dropped when null; the overload below has no headers.
     */
    @GET("{locale}/paybill/{policyNo}")
    Call<PaybillResponse> paybill(@Path("locale") String locale,
                                  @Path("policyNo") String policyNo,
                                  @Query("type") String type,
                                  @Header("Authorization") String token,
                                  @Header("Content-Type") String contentType
    );

    /**
     * Requests the same paybill URL as above without headers.
     */
    @GET("{locale}/paybill/{policyNo}")
    Call<PaybillResponse> paybill(@Path("locale") String locale,
                                  @Path("policyNo") String policyNo,
                                  @Query("type") String type
    );
    /**
     * Uses newpolicy, not newpolicy2 as on the renewal route, keyed by transactionId. It parses
     * into the same RenewalResponse2.
     */
    @GET("{locale}/paybill/{transactionId}/newpolicy")
    Call<RenewalResponse2> paybillGetPolicy(@Path("locale") String locale, @Path("transactionId") String transactionId, @Header("Authorization") String token, @Header("Content-Type") String contentType);

    /**
     * Requests the same newpolicy URL as above without headers.
     */
    @GET("{locale}/paybill/{transactionId}/newpolicy")
    Call<RenewalResponse2> paybillGetPolicy(@Path("locale") String locale, @Path("transactionId") String transactionId);

    /**
     * The Java order is transactionId then locale, but the URL puts {locale} first. Retrofit fills
     * by name, so swapped arguments would put the transaction id into the locale segment without
     * any error.
     */
    @POST("{locale}/paybill/confirmBuy/{transactionId}")
    Call<MessageResult> paybillConfirmBuy(@Path("transactionId") String transactionId,
                                          @Path("locale") String locale,
                                          @Query("email") String email,
                                          @Header("Authorization") String token,
                                          @Header("Content-Type") String contentType);

    /**
     * Sends the same confirm-buy as above without headers; email stays an optional query.
     */
    @POST("{locale}/paybill/confirmBuy/{transactionId}")
    Call<MessageResult> paybillConfirmBuy(@Path("transactionId") String transactionId,
                                          @Path("locale") String locale,
                                          @Query("email") String email);

    /**
     * Unlike the other paybill routes, this path has no locale segment. The email goes in the
     * query string and the POST body is empty.
     */
    @POST("paybill/email/{transactionId}")
    Call<PaybillEmailResponse> paybillSendEmail(@Path("transactionId") String transactionId,
                                                @Query("email") String email,
                                                @Header("Authorization") String token,
                                                @Header("Content-Type") String contentType);

    /**
     * Sends the same email request as above without headers.
     */
    @POST("paybill/email/{transactionId}")
    Call<PaybillEmailResponse> paybillSendEmail(@Path("transactionId") String transactionId,
                                                @Query("email") String email);

    /**
     * Takes only the locale and the two headers.
     */
    @GET("{locale}/history/paybill")
    Call<PaymentHistoryResponse> paymentHistory(@Path("locale") String locale,
                                                @Header("Authorization") String token,
                                                @Header("Content-Type") String contentType
    );

    /**
     * transactionId selects one history entry by path.
     */
    @GET("{locale}/history/paybill/detail/{transactionId}")
    Call<PaymentHistoryDetailResponse> paymentHistoryDetail(@Path("locale") String locale,
                                                            @Path("transactionId") String transactionId,
                                                            @Header("Authorization") String token,
                                                            @Header("Content-Type") String contentType
    );
}
