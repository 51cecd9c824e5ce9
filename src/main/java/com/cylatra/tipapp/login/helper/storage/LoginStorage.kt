/*
 * Singleton holding login data in the app's default SharedPreferences. Saving writes the access
 * token and blanks the username and password keys in one edit. Clearing saves an empty token, and
 * each getter returns an empty string for a missing key.
 */
package com.cylatra.tipapp.login.helper.storage

import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.cylatra.tipapp.Util.Contextor
import com.cylatra.tipapp.constant.ConstantCommon

object LoginStorage {

    private var USERNAME = "username"
    private var PASSWORD = "password"

    /**
     * Fetched when the object is first accessed, using Contextor's context at that moment.
     */
    private val sharedPreference: SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(Contextor.getInstance().getContext())

    fun saveUsernamePassword(accessToken: String) {
        sharedPreference.edit()
                .putString(USERNAME, "")
                .putString(PASSWORD, "")
                .putString(ConstantCommon.ACCESS_TOKEN, accessToken)
                .apply()
    }

    fun clearUsernamePassword() {
        saveUsernamePassword("")
    }

    fun getUsername(): String = sharedPreference.getString(USERNAME, "")!!
    fun getPassword(): String = sharedPreference.getString(PASSWORD, "")!!
    fun getAccessToken(): String = sharedPreference.getString(ConstantCommon.ACCESS_TOKEN, "")!!
    val accessToken: String @JvmName("accessToken") get() = getAccessToken()

}
