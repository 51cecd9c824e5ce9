/*
 * Drives the login screen through the shared base helpers: it registers an account on the server,
 * opens the login screen, types email and password, then checks the started screen, the toast or
 * alert, and the User and LoginStorage singletons that a login fills. The success test then drains
 * the started-activity queue to prove that only one dashboard was launched. The refusal test
 * checks that a local length rule and a server refusal both leave the screen open and the session
 * empty.
 */
package com.cylatra.tipapp.login

import com.cylatra.tipapp.R
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.singleton_info.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 2: email and password login from the dashboard's login entry, and its refusals. */
@RunWith(RobolectricTestRunner::class)
class PasswordLoginTest : LoginTestBase() {

    /**
     * Fills both fields, then presses the login button; callers read the outcome from started
     * screens, alerts and singletons.
     */
    private fun logIn(login: LoginActivity, email: String, password: String) {
        type(login, R.id.etWelcomeEmail, email)
        type(login, R.id.etWelcomePassword, password)
        click(login, R.id.btnLogin)
    }

    @Test
    fun emailAndPasswordOpenOneDashboardWithTheUser() {
        register("ann@example.org", "secret-123")
        val login = loginScreen()
        logIn(login, "ann@example.org", "secret-123")
        started(DashboardActivity::class.java.name)
        assertEquals("Logged in!!", ShadowToast.getTextOfLatestToast())
        assertTrue(login.isFinishing)
        assertEquals("Ann", User.firstName)
        assertNotEquals("", LoginStorage.accessToken)
        // One login, one dashboard.
        idle()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // started() above consumed the first dashboard intent, so any further dashboard intent
        // still queued would mean a second launch; generateSequence stops at the first null, when
        // the queue is empty.
        assertFalse(generateSequence { app.nextStartedActivity }.any { it.component?.className == DashboardActivity::class.java.name })
    }

    @Test
    fun shortAndWrongPasswordsAreRefusedWithTheirMessages() {
        register("ann@example.org", "secret-123")
        val login = loginScreen()
        // Five characters fall under the eight-character minimum named in the alert.
        logIn(login, "ann@example.org", "short")
        assertEquals("The password must have at least 8 characters.", alert(login))
        pressAlert(login)

        logIn(login, "ann@example.org", "wrong-password")
        // Fourteen characters pass the length rule, so this refusal comes from the server, which
        // is why the waiting awaitAlert is used rather than alert.
        assertEquals("Bad credentials", awaitAlert(login))
        assertFalse(login.isFinishing)
        // A refused login leaves the User singleton and the stored access token empty.
        assertNull(User.username)
        assertEquals("", LoginStorage.accessToken)
    }
}
