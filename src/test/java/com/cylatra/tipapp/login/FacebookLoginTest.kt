/*
 * Checks that a Facebook access token given to the SDK ends with the app signing a user in,
 * whether the token is picked up on the splash screen or handed over through the login screen's
 * Facebook button. It also checks that a token the server does not know only produces a refusal.
 * Each test first makes a token current or passes it through the base class's facebookSignIn, then
 * follows the screens the app starts, then reads the User singleton and LoginStorage. The token's
 * user id "10001" is what the assertions expect back, both as the Facebook id and, behind an "fb"
 * prefix, as the username.
 */
package com.cylatra.tipapp.login

import android.widget.TextView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.singleton_info.User
import com.cylatra.tipapp.splashscreen.SplashScreenActivity
import com.facebook.AccessToken
import com.facebook.AccessTokenSource
import com.facebook.FacebookSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Job 3: Facebook sign-in. The SDK's own sign-in needs Facebook's app and servers, so the tests
 * give the SDK a Facebook access token themselves (one the stand-in's graph knows, or not) and the
 * app takes it to auth_facebook.
 */
@RunWith(RobolectricTestRunner::class)
class FacebookLoginTest : LoginTestBase() {

    /**
     * Every token carries the same user id, the SDK's own application id and the same permissions;
     * only the token string changes, which is what decides whether the server recognises the
     * account.
     */
    private fun facebookToken(token: String = "fb-token-ann") = AccessToken(token, FacebookSdk.getApplicationId(), "10001",
        listOf("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null)

    @Test
    fun splashSignsInWithTheFacebookSession() {
        // The token is made current before the splash screen opens, so the app finds a Facebook
        // session already in place without any button being pressed.
        AccessToken.setCurrentAccessToken(facebookToken())
        open(SplashScreenActivity::class.java)
        follow(DashboardActivity::class.java)
        assertEquals("fb10001", User.username)
        assertEquals("Ann", User.firstName)
        // A non-empty stored access token shows the app also kept the server's login, not just the
        // user's details.
        assertNotEquals("", LoginStorage.accessToken)
    }

    @Test
    fun welcomeFacebookButtonSignsInAndTheDrawerGreetsByName() {
        facebookSignIn(loginScreen(), facebookToken())
        val dashboard = follow(DashboardActivity::class.java)
        // The drawer's name label fills in asynchronously, so the test polls it instead of reading
        // it once.
        waitFor("greeting") { text(dashboard, R.id.tvNavViewName) == "Hello Ann Lee" }
        assertEquals("fb10001", User.username)
        assertEquals("10001", User.userFacebookId)
    }

    @Test
    fun anUnknownFacebookAccountIsOnlyRefused() {
        val login = loginScreen()
        facebookSignIn(login, facebookToken("fb-token-nobody"))
        // The server's refusal reaches the screen after the SDK result has been handled, so the
        // test waits for that alert text.
        waitFor("refusal") { alert(login) == "Bad credentials" }
        // The extra idle lets any further dialogs or screen starts settle before the test collects
        // every dialog that was shown.
        idle()
        // What the login screen showed (the dashboard under it would be stopped on a device).
        val shown = ShadowDialog.getShownDialogs().filter { it.ownerActivity == login }
            .mapNotNull { it.findViewById<TextView>(R.id.tip_library_dialog_tv_message) }
        // Both messages, in this order: the app's own Facebook failure notice first, then the
        // server's refusal text.
        assertEquals(listOf("Facebook login failed.", "Bad credentials"), shown.map { it.text.toString() })
        // After a refusal, no username may be left in the User singleton.
        assertNull(User.username)
    }
}
