/*
 * Each function builds a fresh ProfileApiService for URL.BASE_URL and gets the API through
 * getRxApi with the stored profileApi. It then adds the bearer token and composes
 * SchedulersAndErrorHandling, tagged with a service-name constant. The Single variants leave
 * subscribing to the caller, while editUserProfile subscribes itself.
 */
package com.cylatra.tipapp.profile.network

import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.network.tool.SchedulersAndErrorHandling
import com.cylatra.tipapp.profile.model.ProfileBody
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import rx.Single

object ProfileManager {
    var profileApi: ProfileApi? = null
    const val SERVICE_NAME_ME: String = "me"
    const val SERVICE_NAME_EDIT_PROFILE: String = "edit_profile"
    const val SERVICE_NAME_RESET_PASSWORD: String = "reset_password"

    fun getUserProfileSingle(): Single<ProfileResult> =
        ProfileApiService.newInstance(URL.BASE_URL).getRxApi(profileApi).me(Token.bearerToken)
            .compose(SchedulersAndErrorHandling(ProfileResult::class.java, SERVICE_NAME_ME))

    /**
     * User.id!! is evaluated as soon as this function runs, so a missing user id throws
     * NullPointerException from the call itself rather than through the Single's error path.
     * Content-Type is fixed to JSON and isNewFlowRegister is always Y.
     */
    fun editUserProfileSingle(editProfileBody: ProfileBody,locale: String): Single<ProfileResult> =
        ProfileApiService.newInstance(URL.BASE_URL).getRxApi(profileApi)
            .editProfile(Token.bearerToken, "application/json", User.id!!.toString(),locale,editProfileBody,isNewFlowRegister = "Y")
            .compose(SchedulersAndErrorHandling(ProfileResult::class.java, SERVICE_NAME_EDIT_PROFILE))

    /**
     * Fire-and-forget: the result goes only to CylatraSubscriberImpl, and the subscription is not
     * returned to the caller.
     */
    fun editUserProfile(editProfileBody: ProfileBody,locale: String) {
        editUserProfileSingle(editProfileBody, locale).subscribe(CylatraSubscriberImpl(SERVICE_NAME_EDIT_PROFILE))
    }
}
