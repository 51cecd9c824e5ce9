/*
 * Checks that logging out ends the session both on the server and on the device, and that a fresh
 * start of the app afterwards is a guest's. The test prepares a user with a PIN and a stored
 * token, starts the app, passes the PIN screen, logs out from the drawer, and then rebuilds the
 * app as if in a new process. Server-side logout is verified through meStatus on the old token.
 */
package com.cylatra.tipapp.login

import android.view.View
import com.cylatra.tipapp.R
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.pin.PinActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.cylatra.tipapp.splashscreen.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 7: logging out ends the session on the server and on the phone, so the next start is a guest. */
@RunWith(RobolectricTestRunner::class)
class LogoutTest : LoginTestBase() {

    private fun startApp(): DashboardActivity {
        open(SplashScreenActivity::class.java)
        return follow(DashboardActivity::class.java)
    }

    @Test
    fun logoutEndsTheSessionSoTheNextStartIsAGuest() {
        // The returned token is saved as the device's stored login, so the splash screen starts
        // the app already signed in.
        val token = userWithPin("ann@example.org", "secret-123", "135790")
        LoginStorage.saveUsernamePassword(token)
        val dashboard = startApp()
        click(dashboard, R.id.btnNavViewProfile)
        // With a signed-in user, the profile entry first opens the PIN screen instead of the login
        // screen.
        val intent = started(PinActivity::class.java.name)
        val gate = open(PinActivity::class.java, intent)
        enterPin(gate, "135790")
        waitFor("PIN passed") { gate.isFinishing }
        // The PIN screen's result code and intent are handed back to the dashboard by hand,
        // because Robolectric does not return one activity's result to another on its own.
        shadowOf(dashboard).receiveResult(intent, shadowOf(gate).resultCode, shadowOf(gate).resultIntent)

        click(dashboard, R.id.btnNavViewLogout)
        pressAlert(dashboard, R.id.tip_library_dialog_btn_positive)
        // The server has ended the session once it answers 401 for the old token.
        waitFor("logout on the server") { meStatus(token) == 401 }
        assertEquals("", LoginStorage.accessToken)
        // The logout entry being hidden shows the dashboard switched to its guest state.
        assertEquals(View.INVISIBLE, dashboard.findViewById<View>(R.id.btnNavViewLogout).visibility)

        // The next start of the app (a new process) is a guest's.
        Token.reset()
        // These singletons and the PIN flag would live on in a real process restart only if
        // stored; resetting them means the next start can only rely on what LoginStorage kept.
        User.clear()
        Session.isCheckedPin = false
        val next = startApp()
        assertNull(User.username)
        click(next, R.id.btnNavViewProfile)
        // For a guest, the profile entry must lead to the login screen; started() fails if it does
        // not.
        started(LoginActivity::class.java.name)
    }
}
