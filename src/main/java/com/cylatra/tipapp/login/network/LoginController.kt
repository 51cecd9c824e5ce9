/*
 * Drives the login, registration, password and logout requests against the server at URL.BASE_URL.
 * Each request builds a fresh LoginApiService, passes the shared loginApi to getRxApi, and
 * composes SchedulersAndErrorHandling with the expected result class and a service name. Methods
 * ending in Single return that chain for callers to subscribe, while the others subscribe it
 * themselves with CylatraSubscriberImpl and return nothing. Login flows chain a token fetch, token
 * saving and a profile fetch. Registration and password reset first fetch a client-credentials
 * token and use it as the header of the second call.
 */
package com.cylatra.tipapp.login.network

import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.network.tool.SchedulersAndErrorHandling
import com.cylatra.tipapp.login.exception.RegisterFailureException
import com.cylatra.tipapp.login.helper.operator.GetUserAndEmitGetUserSuccessEvent
import com.cylatra.tipapp.login.helper.operator.SaveTokenAndEmitLoginSuccessEvent
import com.cylatra.tipapp.login.model.ChangePasswordBody
import com.cylatra.tipapp.login.model.ChangePasswordResetBody
import com.cylatra.tipapp.login.model.ChangePasswordResult
import com.cylatra.tipapp.login.model.LoginRequestField
import com.cylatra.tipapp.login.model.LogoutResult
import com.cylatra.tipapp.login.model.RegisterRequestBody
import com.cylatra.tipapp.login.model.RegisterResult
import com.cylatra.tipapp.login.model.TokenResult
import com.cylatra.tipapp.profile.model.ResetPasswordBody
import com.cylatra.tipapp.profile.model.ResetPasswordFailException
import com.cylatra.tipapp.profile.model.ResetPasswordResult
import com.cylatra.tipapp.profile.network.ProfileManager
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token

import okhttp3.Credentials

import org.jetbrains.anko.AnkoLogger

import rx.Single

object LoginController : AnkoLogger {

    /**
     * Shared by every request below and read each time a call builds its API, so assigning it
     * affects only requests started afterwards.
     */
    var loginApi: LoginApi? = null

    /**
     * Labels for the change-password and logout calls; both change-password paths share the same
     * label, so their results carry the same name.
     */
    private val SERVICE_NAME_CHANGE_PASSWORD = "change_password"
    private val SERVICE_NAME_LOGOUT = "logout"

    /**
     * Sends username, password and grant type with the app client's Basic credentials and the
     * session language in upper case, e.g. "th" becomes "TH". The third field of LoginRequestField
     * is ignored, and a null username, password or grant type throws NullPointerException here,
     * before any request is built.
     */
    fun getToken(field: LoginRequestField): Single<TokenResult> {
        val (username, password, _, grantType) = field
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
                .auth(
                        Credentials.basic("<client-id>", "<client-secret>"),
                        username!!,
                        password!!,
                        grantType!!,
                        Session.languageResource.toUpperCase()
                )
                .compose(SchedulersAndErrorHandling(
                    TokenResult::class.java,
                    SERVICE_NAME_AUTH
                ))
    }

    /**
     * Starts a request that runs on its own. Nothing is returned, so results reach callers only
     * through the events the operators emit and through CylatraSubscriberImpl.
     */
    fun loginFacebook(accessToken: String) {
        // authFacebook expects a Bearer header, so "abc" becomes "Bearer abc"; the current time in
        // milliseconds and "Y" go along as the other two arguments.
        val token = "Bearer $accessToken"
        LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
                .authFacebook(token, System.currentTimeMillis(), "Y")
                .compose(SchedulersAndErrorHandling(
                    TokenResult::class.java,
                    SERVICE_NAME_AUTH_FACEBOOK
                ))
                .map(SaveTokenAndEmitLoginSuccessEvent())
                .flatMap { ProfileManager.getUserProfileSingle() }
                .map(GetUserAndEmitGetUserSuccessEvent())
                .subscribe(CylatraSubscriberImpl(
                    SERVICE_NAME_AUTH,
                    "me",
                    SERVICE_NAME_AUTH_FACEBOOK
                ))
    }

    /**
     * Same chain as loginFacebook but starting from getToken: the token is saved and the login
     * event emitted in map before flatMap requests the profile, so the profile call runs only
     * after saving. An error at any step skips the remaining steps and goes to the subscriber.
     */
    fun login(field: LoginRequestField) {
        getToken(field)
                .map(SaveTokenAndEmitLoginSuccessEvent())
                .flatMap { ProfileManager.getUserProfileSingle() }
                .map(GetUserAndEmitGetUserSuccessEvent())
                .subscribe(CylatraSubscriberImpl(
                    SERVICE_NAME_AUTH,
                    "me"
                ))
    }

    /**
     * A null RegisterResult is turned into RegisterFailureException inside map, which reaches the
     * subscriber as an error rather than a success.
     */
    fun register(body: RegisterRequestBody, locale: String) {
        getRegisterToken()
                .flatMap { result ->
                    val authHeader = "${result.tokenType} ${result.accessToken}"
                    // The header joins token type and access token with a space, e.g. "Bearer" and
                    // "xyz" give "Bearer xyz".
                    registerWithToken(authHeader, body, locale)
                }
                .map { result ->
                    result ?: throw RegisterFailureException()
                }
                .subscribe(CylatraSubscriberImpl(
                    SERVICE_NAME_AUTH_REGISTER,
                    SERVICE_NAME_REGISTER_WITH_TOKEN
                ))
    }

    /**
     * Uses the registration client's Basic credentials with the client_credentials grant; no user
     * details are sent.
     */
    private fun getRegisterToken(): Single<TokenResult> {
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
                .authRegister(
                        Credentials.basic("<registration-client-id>", "<client-secret>"),
                        "client_credentials"
                )
                .compose(SchedulersAndErrorHandling(
                    TokenResult::class.java,
                    SERVICE_NAME_AUTH_REGISTER
                ))
    }

    /**
     * Public, so a caller holding its own authorization header can register directly; the result
     * is nullable and, unlike in register, not checked here.
     */
    fun registerWithToken(authorizationHeader: String, body: RegisterRequestBody, locale: String): Single<RegisterResult?> {
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
                .register(
                        authorizationHeader,
                        "application/json",
                        body,
                        locale,
                        "Y"
                )
                .compose(SchedulersAndErrorHandling(
                    RegisterResult::class.java,
                    SERVICE_NAME_REGISTER_WITH_TOKEN
                ))
    }

    /**
     * Calls the same authRegister endpoint as getRegisterToken but with the reset-password client
     * credentials, and reports under SERVICE_NAME_AUTH_REGISTER.
     */
    private fun getResetPasswordTokenSingle(): Single<TokenResult> {
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
                .authRegister(
                    Credentials.basic("<reset-password-client-id>", "<client-secret>"),
                    "client_credentials"
                )
            .compose(SchedulersAndErrorHandling(
                TokenResult::class.java,
                SERVICE_NAME_AUTH_REGISTER
            ))
    }

    /**
     * The email is wrapped in ResetPasswordBody; the "reset_password" label matches the one
     * resetPassword gives its subscriber.
     */
    fun resetPasswordSingle(authHeader: String, email: String, locale: String): Single<ResetPasswordResult> {
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
                .resetPassword(
                    authHeader,
                    "application/json",
                    ResetPasswordBody(email),
                    locale
                )
            .compose(SchedulersAndErrorHandling(
                ResetPasswordResult::class.java,
                "reset_password"
            ))
    }

    /**
     * Authorizes with Token.bearerToken, read when this method is called rather than at
     * subscription, and sends id alongside the body.
     */
    fun changePasswordSingle(id: String, body: ChangePasswordResetBody): Single<ChangePasswordResult> {
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
            .changePassword(
                Token.bearerToken,
                "application/json",
                id,
                body
            )
            .compose(SchedulersAndErrorHandling(
                ChangePasswordResult::class.java,
                SERVICE_NAME_CHANGE_PASSWORD
            ))
    }


    /**
     * Subscribes at once, so the outcome reaches callers only through CylatraSubscriberImpl.
     */
    fun changePassword(id: String, body: ChangePasswordResetBody) {
        changePasswordSingle(id, body)
        .subscribe(CylatraSubscriberImpl(SERVICE_NAME_CHANGE_PASSWORD))
    }

    /**
     * Same as changePasswordSingle but takes a ChangePasswordBody and calls
     * changePasswordFromProfile, under the same service label.
     */
    fun changePasswordFromProfileSingle(id: String, body: ChangePasswordBody): Single<ChangePasswordResult> {
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
            .changePasswordFromProfile(
                Token.bearerToken,
                "application/json",
                id,
                body
            )
            .compose(SchedulersAndErrorHandling(
                ChangePasswordResult::class.java,
                SERVICE_NAME_CHANGE_PASSWORD
            ))
    }

    fun changePasswordFromProfile(id: String, body: ChangePasswordBody) {
        changePasswordFromProfileSingle(id, body)
            .subscribe(CylatraSubscriberImpl(SERVICE_NAME_CHANGE_PASSWORD))
    }

    /**
     * Sends the current bearer token; the result type is nullable.
     */
    fun logoutSingle(): Single<LogoutResult?>{
        return LoginApiService.newInstance(URL.BASE_URL).getRxApi(loginApi)
            .logout(Token.bearerToken)
            .compose(SchedulersAndErrorHandling(
                LogoutResult::class.java,
                SERVICE_NAME_LOGOUT
            ))
    }

    /**
     * The result reaches callers only through CylatraSubscriberImpl under the logout label.
     */
    fun logout() {
        logoutSingle().subscribe(CylatraSubscriberImpl(SERVICE_NAME_LOGOUT))
    }

    /**
     * Gets a reset-password client token, then sends the reset with result.nameWithTokenService as
     * the authorization header.
     */
    fun resetPassword(email: String, locale: String) {
        getResetPasswordTokenSingle()
            .flatMap { result ->
                resetPasswordSingle(result.nameWithTokenService, email, locale)
            }
            .map { result ->
                result?.takeIf { it.message == "ชื่อผู้ใช้ไม่อยู่ในระบบ"}?.let{
                    // A result whose message equals this one fixed server text is treated as a
                    // failure, and that message is passed on in the exception.
                    throw ResetPasswordFailException(it.message)
                }
                // A null result also fails; any other result passes through to the subscriber.
                result ?: throw ResetPasswordFailException("")
            }

            .subscribe(CylatraSubscriberImpl("reset_password"))
    }

    /**
     * These names label each call for SchedulersAndErrorHandling and CylatraSubscriberImpl.
     * Changing a value changes how callers tell the calls apart.
     */
    const val SERVICE_NAME_AUTH = "auth"
    const val SERVICE_NAME_AUTH_REGISTER = "auth_register"
    const val SERVICE_NAME_AUTH_FACEBOOK = "auth_facebook"
    const val SERVICE_NAME_REGISTER_WITH_TOKEN = "register_token"
}
