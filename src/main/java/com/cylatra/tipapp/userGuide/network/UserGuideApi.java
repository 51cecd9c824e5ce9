/*
 * Declares Retrofit GET endpoints for usability guides and their content, each URL path templated
 * by locale and, for content, an entry id. The interface constant holds one Retrofit instance
 * (interface fields are implicitly static final) with a fixed base URL, an HTTP client from
 * LocalServerInterceptor and Gson conversion, so every endpoint decodes its JSON into the named
 * model class.
 */
package com.cylatra.tipapp.userGuide.network;

import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor;
import com.cylatra.tipapp.howTo.model.HowToContent;
import com.cylatra.tipapp.userGuide.model.UserGuide;
import com.cylatra.tipapp.userGuide.model.UserGuideDetail;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface UserGuideApi {
    /**
     * Built once when the interface is first initialized and shared by every caller.
     */
    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl("https://mobile.company.example/api-3.1/")
            .client(LocalServerInterceptor.client())
            .addConverterFactory(GsonConverterFactory.create())
            .build();


    @GET("{locale}/epolicy/usability")
    Call<UserGuide> getUserGuide(@Path("locale") String locale);

    /**
     * Overload of getUserGuide: adding the id switches from the guide list to one entry's content,
     * typed as UserGuideDetail.
     */
    @GET("{locale}/epolicy/usability/{id}/content")
    Call<UserGuideDetail> getUserGuide(@Path("locale") String locale, @Path("id") String id);

    /**
     * Same UserGuide model as the epolicy list, only under the surround prefix; its detail call
     * decodes into HowToContent instead.
     */
    @GET("surround/{locale}/usability")
    Call<UserGuide> getHowTo(@Path("locale") String locale);

    @GET("surround/{locale}/usability/{id}/content")
    Call<HowToContent> getHowToDetail(@Path("locale") String locale, @Path("id") String id);

}
