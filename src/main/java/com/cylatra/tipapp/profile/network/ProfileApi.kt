/*
 * Retrofit calls for reading and updating the profile. Each returns an RxJava 1 Single that emits
 * one ProfileResult or an error, and the caller passes the Authorization header on every call.
 */
package com.cylatra.tipapp.profile.network

import com.cylatra.tipapp.profile.model.ProfileBody
import com.cylatra.tipapp.profile.model.ProfileResult
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import rx.Single

interface ProfileApi {

    @GET(ProfileURL.ME)
    fun me(
        @Header("Authorization") accessToken: String
    ): Single<ProfileResult>

    /**
     * id fills the {id} path segment, while locale and isNewFlowRegister are sent as query
     * parameters.
     */
    @PUT(ProfileURL.EDIT_PROFILE)
    fun editProfile(@Header("Authorization") accessToken: String,
                    @Header("Content-Type") contentTypeJson: String,
                    @Path("id") id: String,
                    @Query("locale") locale: String,
                    @Body editProfileBody: ProfileBody,
                    @Query("isNewFlowRegister") isNewFlowRegister: String
    ): Single<ProfileResult>
}
