/*
 * Runs the PIN flow under Robolectric against recorded server requests. A signed-in user sets a
 * PIN from the dashboard's profile button; later dashboards send the profile and my-policy buttons
 * through PinActivity; a wrong PIN, a confirmation that does not match and the forgot-PIN link are
 * also covered. The dashboard helper starts each dashboard from only the stored login. passGate
 * finds the gate that the dashboard started, types the PIN and passes the gate's result back by
 * hand, since Robolectric does not deliver activity results between activities itself.
 */
package com.cylatra.tipapp.login

import android.widget.ImageView
import android.widget.TextView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.pin.PinActivity
import com.cylatra.tipapp.pin.SetPinActivity
import com.cylatra.tipapp.profile.module.main.MainProfileActivity
import com.cylatra.tipapp.profile.module.main.MainProfileStatus
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 6: a PIN set by a signed-in user, then the PIN gate in front of the profile and the
 * policies. (The fingerprint path needs a device's biometric hardware.)
 */
@RunWith(RobolectricTestRunner::class)
class PinTest : LoginTestBase() {

    /** A dashboard of a fresh start whose saved login is [token]. */
    private fun dashboard(token: String): DashboardActivity {
        // Resets the in-memory token, user and checked-PIN flag so that the dashboard sees only
        // the login stored on the next line, as on a fresh start.
        Token.reset()
        User.clear()
        Session.isCheckedPin = false
        LoginStorage.saveUsernamePassword(token)
        return open(DashboardActivity::class.java)
    }

    /** Enters [pin] at the gate the dashboard opened and hands the gate's answer back to the dashboard. */
    private fun passGate(dashboard: DashboardActivity, pin: String): PinActivity {
        // The intent the dashboard started does two jobs: it opens the gate, and later it is the
        // request handed to receiveResult, so the result matches the dashboard's pending request.
        val intent = started(PinActivity::class.java.name)
        val gate = open(PinActivity::class.java, intent)
        enterPin(gate, pin)
        // A correct PIN finishes the gate and a wrong one leaves it up with an alert, so waiting
        // for either case lets both tests use this helper.
        waitFor("gate answer") { gate.isFinishing || alert(gate) != null }
        // Only a finished gate has a result to pass back; a refused gate is returned open for the
        // caller to inspect.
        if (gate.isFinishing) {
            shadowOf(dashboard).receiveResult(intent, shadowOf(gate).resultCode, shadowOf(gate).resultIntent)
        }
        return gate
    }

    @Test
    fun setAPinThenThePinOpensTheProfileAndThePolicies() {
        register("ann@example.org", "secret-123")
        val token = signIn("ann@example.org", "secret-123")!!
        // With no PIN set yet, the first profile tap leads to setting one, and the server must
        // then have received the six digits as a pin form field.
        click(dashboard(token), R.id.btnNavViewProfile)
        setPin("246810")
        assertEquals("pin=246810", server.lastBody("/auth/api/users/pin"))

        // A new dashboard from the same token must now ask for the PIN, and the gate must check it
        // with the validate endpoint.
        var next = dashboard(token)
        click(next, R.id.btnNavViewProfile)
        passGate(next, "246810")
        assertEquals("pin=246810", server.lastBody("/auth/api/users/validate/pin"))
        started(MainProfileActivity::class.java.name)
        // Reached through the profile button, the profile opens with isMypolicy false; reached
        // through the my-policy card below, it becomes true.
        assertFalse(MainProfileStatus.isMypolicy)

        next = dashboard(token)
        // The my-policy button is an included layout, so the clickable picture is looked up inside
        // it.
        next.findViewById<android.view.View>(R.id.btnDashboardMyPolicy).findViewById<ImageView>(R.id.btnDashBtnPicture).performClick()
        passGate(next, "246810")
        started(MainProfileActivity::class.java.name)
        assertTrue(MainProfileStatus.isMypolicy)
    }

    @Test
    fun aWrongPinIsRefusedAndClearedAndTheDifferentConfirmationToo() {
        val dashboard = dashboard(userWithPin("ann@example.org", "secret-123", "135790"))
        click(dashboard, R.id.btnNavViewProfile)
        // 111111 is not the stored 135790, so passGate returns the gate still open, with its
        // alert.
        val gate = passGate(dashboard, "111111")
        assertEquals("The PIN is not correct.", alert(gate))
        assertFalse(gate.isFinishing)
        // After a refusal the first PIN box is emptied and the session does not count the PIN as
        // checked.
        assertEquals("", gate.findViewById<TextView>(R.id.pin1).text.toString())
        assertFalse(Session.isCheckedPin)

        // SetPinActivity takes the PIN twice; the two entries here differ in the last digit, so it
        // must refuse and stay open.
        val setPin = open(SetPinActivity::class.java)
        enterPin(setPin, "246810")
        enterPin(setPin, "246811")
        assertEquals("The PINs do not match.", alert(setPin))
        assertFalse(setPin.isFinishing)
    }

    @Test
    fun forgotPinLeadsToLoginAndThenToANewPin() {
        val dashboard = dashboard(userWithPin("ann@example.org", "secret-123", "135790"))
        click(dashboard, R.id.btnNavViewProfile)
        // The gate is opened without passGate because no PIN is typed; the forgot link leads to
        // the login screen instead.
        val gate = open(PinActivity::class.java, started(PinActivity::class.java.name))
        click(gate, R.id.txt_forgot)
        val login = follow(LoginActivity::class.java)
        // The forgot-PIN flag set by the link is why a successful sign-in then starts
        // SetPinActivity and finishes the login screen.
        assertTrue(Session.isForgotPin)
        type(login, R.id.etWelcomeEmail, "ann@example.org")
        type(login, R.id.etWelcomePassword, "secret-123")
        click(login, R.id.btnLogin)
        started(SetPinActivity::class.java.name)
        assertTrue(login.isFinishing)
    }
}
