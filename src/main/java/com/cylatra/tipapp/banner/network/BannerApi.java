/*
 * Declares the Retrofit endpoint that fetches the banners for one product. The endpoint comes with
 * a shared Retrofit instance whose Gson converter turns the JSON body into a BannerResponse.
 */
package com.cylatra.tipapp.banner.network;

import com.cylatra.tipapp.banner.model.BannerResponse;
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BannerApi {

    /**
     * Interface fields are implicitly static final, so this instance is built once, when the
     * interface is first used. Its HTTP client comes from LocalServerInterceptor.client().
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://api.insurer.example/mobileAPI-3.1/")
            .client(LocalServerInterceptor.client())
            .addConverterFactory(GsonConverterFactory.create())
            .build();

    /**
     * For example, getBanner("car") requests surround/banner/car relative to the base URL.
     */
    @GET("surround/banner/{product}")
    Call<BannerResponse> getBanner(@Path("product") String product);
}
