package com.cylatra.tipapp.login

import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.login.module.fragment.welcome.LoginWelcomeFragment
import com.cylatra.tipapp.singleton_info.User
import com.cylatra.tipapp.splashscreen.SplashScreenActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookCallback
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Job 3: Facebook sign-in. The SDK's own sign-in needs Facebook's app and servers, so each test
 * sets the Facebook access token itself (one the stand-in's graph knows) and the app takes it to
 * auth_facebook.
 */
@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest : LoginTestBase() {

    private fun facebookToken() = AccessToken("fb-token-ann", FacebookSdk.getApplicationId(), "10001",
        listOf("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)

    @Test
    fun splashSignsInWithTheFacebookSession() {
        AccessToken.setCurrentAccessToken(facebookToken())
        open(SplashScreenActivity::class.java)
        follow(DashboardActivity::class.java)
        assertEquals("fb10001", User.username)
        assertEquals("Ann", User.firstName)
        assertNotEquals("", LoginStorage.accessToken)
    }

    @Test
    fun welcomeFacebookSignInOpensTheDashboard() {
        val login = open(LoginActivity::class.java)
        val welcome = fragment(login) as LoginWelcomeFragment
        val token = facebookToken()
        AccessToken.setCurrentAccessToken(token)
        // What the SDK hands the screen's callback when its sign-in succeeds.
        @Suppress("UNCHECKED_CAST")
        val callback = LoginWelcomeFragment::class.java.getDeclaredField("facebookLoginCallback")
            .apply { isAccessible = true }.get(welcome) as FacebookCallback<LoginResult>
        callback.onSuccess(LoginResult(token, setOf("public_profile", "email"), emptySet()))
        started(DashboardActivity::class.java.name)
        assertEquals("fb10001", User.username)
        assertEquals("10001", User.userFacebookId)
    }
}
