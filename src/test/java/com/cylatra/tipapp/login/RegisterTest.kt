/*
 * Walks the registration path of the login screen. registerForm passes the terms step to reach
 * LoginRegisterFragment, and fill types all six fields and presses register. The tests then follow
 * the ID card popup, filled or skipped, and set-PIN, or check the field and server refusals. A
 * field's error is read from the colour of the hint label inside its TipEditText, and the User and
 * Session singletons show what registration stored.
 */
package com.cylatra.tipapp.login

import android.app.Dialog
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.login.module.fragment.register.LoginRegisterFragment
import com.cylatra.tipapp.profile.module.main.MainProfileActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Job 4: registration from the login screen's "Register" link to the register-complete screen and set-PIN. */
@RunWith(RobolectricTestRunner::class)
class RegisterTest : LoginTestBase() {

    /** The register form, reached through the terms the way the login screen leads there. */
    private fun registerForm(): LoginActivity {
        val login = open(LoginActivity::class.java)
        clickLink(login, R.id.tvActivityRegister, "Register")
        // The terms text arrives in the background, so the wait comes before the checks; the
        // register button stays disabled until the checkbox is ticked.
        waitFor("terms") { text(login, R.id.tvLoginAcceptTermDetail).isNotBlank() }
        assertTrue(!login.findViewById<Button>(R.id.btnAcceptTermRegister).isEnabled)
        login.findViewById<CheckBox>(R.id.cbAcceptTerm).performClick()
        click(login, R.id.btnAcceptTermRegister)
        assertTrue(fragment(login) is LoginRegisterFragment)
        return login
    }

    /**
     * The defaults make a valid registration, so each test overrides only the fields it wants
     * changed; the register code is left empty unless given.
     */
    private fun fill(login: LoginActivity, name: String = "Ann", surname: String = "Lee", password: String = "secret-123",
                     phone: String = "0812345678", email: String = "ann@example.org", code: String = "") {
        type(login, R.id.etRegisterName, name)
        type(login, R.id.etRegisterSurname, surname)
        type(login, R.id.etRegisterPassword, password)
        type(login, R.id.etRegisterPhone, phone)
        type(login, R.id.etRegisterEmail, email)
        type(login, R.id.etRegisterRegisterCode, code)
        click(login, R.id.btnRegisterRegister)
    }

    /** Whether the field is marked wrong (its label in the error colour). */
    private fun wrong(login: LoginActivity, id: Int): Boolean =
        login.findViewById<TipEditText>(id).findViewById<TextView>(R.id.tvEtWidgetHint).currentTextColor ==
            ContextCompat.getColor(login, R.color.edit_text_error)

    @Test
    fun registerWithCodeThenIdCardThenCompleteAndSetPin() {
        val login = registerForm()
        fill(login, code = "WELCOME26")
        // Waiting for the ID card field rather than for any dialog tells the popup apart from
        // other dialogs.
        waitFor("ID card popup") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etIdCard) != null }
        val popup: Dialog = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.etIdCard).setText("1101700203450")
        popup.findViewById<Button>(R.id.btnConfirm).performClick()

        // The completion label joins the entered name and surname, Ann and Lee, into the greeting.
        waitFor("register complete") { text(login, R.id.tvRegisterLabel2) == "Welcome, Ann Lee" }
        assertEquals("1101700203450", User.citizenId)
        assertEquals("WELCOME26", User.registerCode)
        // Setting the PIN right after registering leaves the session's PIN marked as checked.
        setPin("246810")
        assertTrue(Session.isCheckedPin)
    }

    @Test
    fun registerSkippingTheIdCardThenTheProfileShowsTheName() {
        val login = registerForm()
        fill(login, name = "Dao", surname = "Srisuk", email = "ploy@example.org")
        // Skipping the ID card still completes registration; the profile later shows the name
        // given here.
        waitFor("ID card popup") { ShadowDialog.getLatestDialog()?.findViewById<Button>(R.id.btnSkip) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnSkip).performClick()
        setPin("246810")
        // The profile tap goes straight to the profile, with no gate, because the PIN was just set
        // and checked.
        click(open(DashboardActivity::class.java), R.id.btnNavViewProfile)
        val profile = follow(MainProfileActivity::class.java)
        // trim() allows for whitespace around the name in that line.
        waitFor("the name line") { text(profile, R.id.tvProfileInfoName).trim() == "Dao Srisuk" }
    }

    @Test
    fun fieldChecksMarkEachWrongFieldAndSendNothing() {
        val login = registerForm()
        // Each value breaks one rule: a digit in the name, five characters in the password, nine
        // digits in the phone against the ten-digit default, and an email with no dot after the at
        // sign; the surname keeps its default as the control.
        fill(login, name = "Ann2", password = "short", phone = "812345678", email = "ann@example")
        listOf(R.id.etRegisterName, R.id.etRegisterPassword, R.id.etRegisterPhone, R.id.etRegisterEmail)
            .forEach { assertTrue("field $it", wrong(login, it)) }
        assertTrue(!wrong(login, R.id.etRegisterSurname))
        // Pending main-thread work is run first, so no late answer can still fill User or show an
        // alert after the checks.
        idle()
        assertNull(User.username)
        assertNull(alert(login))
        assertTrue(fragment(login) is LoginRegisterFragment)
    }

    @Test
    fun aWrongRegisterCodeAndATakenEmailShowTheServersMessage() {
        register("ann@example.org", "secret-123")
        val login = registerForm()
        // An unknown code is refused by the server, and its message shows in an alert that must be
        // dismissed before the next try.
        fill(login, code = "NOSUCHCODE")
        assertEquals("The register code is not valid", awaitAlert(login))
        pressAlert(login)

        // With the code empty the form passes its checks, but this email was registered at the
        // start, so the server refuses it and the form stays shown.
        fill(login)
        waitFor("refusal") { alert(login) == "This username or email is already registered" }
        assertTrue(fragment(login) is LoginRegisterFragment)
    }
}
