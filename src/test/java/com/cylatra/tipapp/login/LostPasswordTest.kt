/*
 * Walks the recovery screens of the login activity: an email, then a mailed code, a new password
 * and a closing step. It also covers the refusals on that path and the ways of recovering a
 * username, which are a phone call and an external page. step1 and throughTheCode take a screen
 * through the shared first steps, reading the code from the server's mail record. Password changes
 * are checked against the server directly with signIn. Phone-call permission goes through Dexter,
 * whose single instance is reset for each test.
 */
package com.cylatra.tipapp.login

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Button
import com.cylatra.tipapp.R
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep2Fragment
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep3Fragment
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep4Fragment
import com.cylatra.tipapp.login.module.fragment.lostusername.LoginLostUsernameFragment
import com.cylatra.tipapp.login.module.fragment.welcome.LoginWelcomeFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.DexterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 5: a password recovered in four steps, and the way to recover a username. */
@RunWith(RobolectricTestRunner::class)
class LostPasswordTest : LoginTestBase() {

    /** Step 1 from the welcome screen's "forgot password" link, with the email typed there. */
    private fun step1(email: String): LoginActivity {
        val login = open(LoginActivity::class.java)
        type(login, R.id.etWelcomeEmail, email)
        click(login, R.id.tvForgotPassword)
        // The email typed on the welcome step must already appear in the lost-password field.
        assertEquals(email, login.findViewById<TipEditText>(R.id.etLostPasswordEmail).text)
        return login
    }

    /** Steps 1 and 2: the mailed code signs the user in for the change. */
    private fun throughTheCode(): LoginActivity {
        val login = step1("ann@example.org")
        click(login, R.id.btnLostPasswordOk)
        // The exact message includes the address the code was sent to.
        assertEquals("A reset code has been sent to ann@example.org", awaitAlert(login))
        pressAlert(login)
        assertTrue(fragment(login) is LoginLostPasswordStep2Fragment)
        // The code is read from what the server records as mailed, just as a user would copy it
        // from the email.
        type(login, R.id.etLostPasswordLostPasswordStep2fourDigit, server.mailedResetCode("ann@example.org")!!)
        click(login, R.id.btnLostPasswordStep2Ok)
        // Checking the code is a server round trip, so the test polls until the step 3 fragment is
        // showing.
        waitFor("step 3") { fragment(login) is LoginLostPasswordStep3Fragment }
        return login
    }

    @Test
    fun fourStepsSetANewPassword() {
        register("ann@example.org", "secret-123")
        val login = throughTheCode()
        type(login, R.id.etLostPasswordLostPasswordStep3new, "fresh-pass-9")
        type(login, R.id.etLostPasswordLostPasswordStep3newConfirm, "fresh-pass-9")
        click(login, R.id.btnLostPasswordStep3Ok)
        waitFor("step 4") { fragment(login) is LoginLostPasswordStep4Fragment }
        click(login, R.id.btnLostPasswordStep4Ok)
        assertTrue(fragment(login) is LoginWelcomeFragment)
        assertFalse(login.isFinishing)
        // The old password must be refused and the new one accepted, which proves the change
        // reached the server.
        assertNull(signIn("ann@example.org", "secret-123"))
        assertNotNull(signIn("ann@example.org", "fresh-pass-9"))
    }

    @Test
    fun theCodeNeedsFourCharactersAndTheNewPasswordsMustMatch() {
        register("ann@example.org", "secret-123")
        val login = step1("ann@example.org")
        click(login, R.id.btnLostPasswordOk)
        awaitAlert(login)
        pressAlert(login)
        val ok = login.findViewById<Button>(R.id.btnLostPasswordStep2Ok)
        // Three characters keep the OK button disabled; the fourth enables it.
        type(login, R.id.etLostPasswordLostPasswordStep2fourDigit, "123")
        assertFalse(ok.isEnabled)
        type(login, R.id.etLostPasswordLostPasswordStep2fourDigit, "1234")
        assertTrue(ok.isEnabled)
        // This screen is dropped, so the second part of the test starts on a fresh login screen.
        login.finish()

        val again = throughTheCode()
        type(again, R.id.etLostPasswordLostPasswordStep3new, "fresh-pass-9")
        type(again, R.id.etLostPasswordLostPasswordStep3newConfirm, "fresh-pass-8")
        click(again, R.id.btnLostPasswordStep3Ok)
        // A mismatch is caught on the device with an alert, and the screen stays on step 3.
        assertEquals("The passwords do not match.", alert(again))
        assertTrue(fragment(again) is LoginLostPasswordStep3Fragment)
    }

    @Test
    fun anUnknownEmailIsRefusedWithTheServersMessage() {
        val login = step1("nobody@example.org")
        click(login, R.id.btnLostPasswordOk)
        // The alert shows the server's message text exactly as received, not an app string.
        assertEquals("ชื่อผู้ใช้ไม่อยู่ในระบบ", awaitAlert(login))
        pressAlert(login)
        // After a refusal, the flow does not move on to the code step.
        assertFalse(fragment(login) is LoginLostPasswordStep2Fragment)
    }

    @Test
    fun aResetLeftAfterTheCodeStillLetsTheNextLoginThrough() {
        register("ann@example.org", "secret-123")
        val login = throughTheCode()
        // Going back from step 3 leaves an unfinished reset behind; the welcome screen's normal
        // login with the old password must still reach the dashboard.
        login.onBackPressed()
        assertTrue(fragment(login) is LoginWelcomeFragment)
        type(login, R.id.etWelcomeEmail, "ann@example.org")
        type(login, R.id.etWelcomePassword, "secret-123")
        click(login, R.id.btnLogin)
        started(DashboardActivity::class.java.name)
    }

    @Test
    fun aLostUsernameIsRecoveredByCallingTheCallCentreOrOnLine() {
        val login = step1("")
        click(login, R.id.tvLostPasswordForgotUsername)
        assertTrue(fragment(login) is LoginLostUsernameFragment)
        // Dexter keeps the first Application it is given (one per process on a phone; one per test here).
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // A fresh instance is initialised with this test's Application, so Dexter's permission
        // screen is started from it.
        Dexter.initialize(RuntimeEnvironment.getApplication())

        // Calls refused: the screen says where to allow them.
        click(login, R.id.tvLostUsernameCallCenter)
        // Robolectric does not show the system permission dialog, so the test calls the permission
        // result on DexterActivity with a denial.
        follow(DexterActivity::class.java).onRequestPermissionsResult(0,
            arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Please allow phone calls in the settings.", awaitAlert(login))
        pressAlert(login)

        // Once the permission is granted, Dexter goes straight to calling, and the call intent is
        // looked for among the started activities.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        click(login, R.id.tvLostUsernameCallCenter)
        follow(DexterActivity::class.java)
        // Intents are taken off the queue until one with ACTION_CALL turns up; a missing call
        // shows up as a null data comparison.
        val call = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            .firstOrNull { it.action == Intent.ACTION_CALL }
        assertEquals("tel:020000000", call?.data.toString())

        click(login, R.id.btnAddTipInsureAsLineFriend)
        // The next started activity is expected to be a view intent for the page's URL.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals("https://line.me/R/ti/p/@line-id-placeholder", page.data.toString())
    }
}
