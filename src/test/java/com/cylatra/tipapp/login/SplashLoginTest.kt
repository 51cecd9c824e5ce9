/*
 * Starts the app from the splash screen with a token saved by LoginStorage, follows it to the
 * dashboard, and checks whether the User and Token singletons were filled. The profile entry is
 * the probe: for a signed-in user it starts the PIN gate, and for a guest it reads Log in and
 * starts the login screen.
 */
package com.cylatra.tipapp.login

import com.cylatra.tipapp.R
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.pin.PinActivity
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.cylatra.tipapp.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 1: the splash screen signs in with the saved token; a token the server no longer takes leaves a guest. */
@RunWith(RobolectricTestRunner::class)
class SplashLoginTest : LoginTestBase() {

    /**
     * The splash screen starts the dashboard by itself; follow builds the dashboard it started.
     */
    private fun startApp(): DashboardActivity {
        open(SplashScreenActivity::class.java)
        return follow(DashboardActivity::class.java)
    }

    @Test
    fun savedTokenSignsInAndTheProfileAsksForThePin() {
        LoginStorage.saveUsernamePassword(userWithPin("ann@example.org", "secret-123", "135790"))
        val dashboard = startApp()
        assertEquals("Ann", User.firstName)
        // The signed-in user's profile is behind the PIN gate.
        click(dashboard, R.id.btnNavViewProfile)
        started(PinActivity::class.java.name)
    }

    @Test
    fun expiredTokenLeavesAGuestWhomTheProfileSendsToLogin() {
        LoginStorage.saveUsernamePassword(userWithPin("ann@example.org", "secret-123", "135790"))
        // Moves the server's clock ahead by two hours, 2 * 3600 seconds, so the saved token is no
        // longer accepted.
        server.passTime(2 * 3600)
        val dashboard = startApp()
        assertNull(User.username)
        // A guest's token may be either null or blank; both pass.
        assertTrue(Token.mAccessToken.isNullOrBlank())
        assertEquals("Log in", text(dashboard, R.id.btnNavViewProfile))
        click(dashboard, R.id.btnNavViewProfile)
        started(LoginActivity::class.java.name)
    }
}
