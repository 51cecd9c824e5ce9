/*
 * Declares the Retrofit endpoints for authentication: token requests, Facebook sign-in,
 * registration, password reset, logout and password change. Each call returns an RxJava Single
 * that emits one parsed result or an error. The caller supplies the Authorization header on every
 * call. Form-encoded endpoints send their values as fields, while the others send an object body
 * with a caller-supplied Content-Type.
 */
package com.cylatra.tipapp.login.network

import com.cylatra.tipapp.login.model.ChangePasswordBody
import com.cylatra.tipapp.login.model.ChangePasswordResetBody
import com.cylatra.tipapp.login.model.ChangePasswordResult
import com.cylatra.tipapp.login.model.LogoutResult
import com.cylatra.tipapp.login.model.RegisterRequestBody
import com.cylatra.tipapp.login.model.RegisterResult
import com.cylatra.tipapp.login.model.TokenResult
import com.cylatra.tipapp.profile.model.ResetPasswordBody
import com.cylatra.tipapp.profile.model.ResetPasswordResult

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

import rx.Single

interface LoginApi {
    /**
     * authRegister and auth post to the same path; authRegister sends only grant_type, with no
     * username or password.
     */
    @FormUrlEncoded
    @POST("tip/api/auth")
    fun authRegister(@Header("Authorization") authorization: String,
                     @Field("grant_type") grantType: String): Single<TokenResult>

    /**
     * Here locale travels as a header, whereas register and resetPassword send it as a query
     * parameter.
     */
    @FormUrlEncoded
    @POST("tip/api/auth")
    fun auth(@Header("Authorization") authorization: String,
             @Field("username") username: String,
             @Field("password") password: String,
             @Field("grant_type") grantType: String,
             @Header("locale") locale: String)
            : Single<TokenResult>

    /**
     * The timestamp goes in the form body, while isNewFlowRegister goes in the query string.
     */
    @FormUrlEncoded
    @POST("tip/api/auth_facebook")
    fun authFacebook(@Header("Authorization") authorization: String,
                     @Field("timestamp") currentTimeMillis: Long,
                     @Query("isNewFlowRegister") isNewFlowRegister: String): Single<TokenResult>

    @POST("tip/api/users/register")
    fun register(@Header("Authorization") authorization: String,
                 @Header("Content-Type") contentType: String,
                 @Body body: RegisterRequestBody,
                 @Query("locale") locale: String,
                 @Query("isNewFlowRegister") isNewFlowRegister: String) : Single<RegisterResult>

    @POST("tip/api/users/reset_password")
    fun resetPassword(@Header("Authorization") accessToken: String,
                      @Header("Content-Type") contentType: String,
                      @Body body: ResetPasswordBody,
                      @Query("locale") locale: String): Single<ResetPasswordResult>

    /**
     * Logout has no body and carries only the Authorization header.
     */
    @POST("tip/api/logout")
    fun logout(@Header("Authorization") accessToken: String): Single<LogoutResult>

    /**
     * This method and changePassword share one URL, with {id} replaced by the id argument; they
     * differ only in the body type sent.
     */
    @POST("tip/api/users/{id}/change_password")
    fun changePasswordFromProfile(@Header("Authorization") accessToken: String,
                                  @Header("Content-Type") contentType: String,
                                  @Path("id") id: String,
                                  @Body body: ChangePasswordBody): Single<ChangePasswordResult>

    @POST("tip/api/users/{id}/change_password")
    fun changePassword(@Header("Authorization") accessToken: String,
                       @Header("Content-Type") contentType: String,
                       @Path("id") id: String,
                       @Body body: ChangePasswordResetBody): Single<ChangePasswordResult>

}
