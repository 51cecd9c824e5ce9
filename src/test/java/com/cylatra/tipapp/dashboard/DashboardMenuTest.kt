/*
 * Taps each entry of the dashboard's drawer and main menu, and checks which screen is started or
 * which fragment fills the dashboard's container, for a guest and for signed-in members. The tap
 * extension clears earlier started intents before the click and runs the looper after it, so
 * s.started and s.shown see only what that tap caused. Member tests sign in through
 * DashboardScreens.signIn before building the dashboard. Session.isCheckedPin then decides whether
 * the profile opens directly or goes through PinActivity. The remaining tests check the alert
 * message or toast left by logout, chat, back presses and an unknown menu tag.
 */
package com.cylatra.tipapp.dashboard

import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import com.cylatra.tipapp.R
import com.cylatra.tipapp.buyinsure.module.activity.BuyInsureActivity
import com.cylatra.tipapp.contact.module.fragment.menu.ContactMenuFragment
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.dashboard.module.fragment.MenuFragment
import com.cylatra.tipapp.emergency.EmergencyCallListActivity
import com.cylatra.tipapp.howTo.fragment.HowToFragment
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.motor.inspection.OrderDetailActivity
import com.cylatra.tipapp.payment.module.PaymentActivity
import com.cylatra.tipapp.pin.PinActivity
import com.cylatra.tipapp.renew.RenewNotificationActivity
import com.cylatra.tipapp.renew.RenewSearchActivity
import com.cylatra.tipapp.profile.module.main.MainProfileActivity
import com.cylatra.tipapp.profile.module.main.MainProfileStatus
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.User
import com.cylatra.tipapp.rewardPoint.RewardPointActivity
import com.cylatra.tipapp.tipalert.TipAlertNotificationActivity
import com.cylatra.tipapp.userGuide.fragment.UserGuideFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The dashboard's menus (job 1): each entry of the drawer and of the main menu opens its area. */
@RunWith(RobolectricTestRunner::class)
class DashboardMenuTest {

    private val s = DashboardScreens()

    @Before fun setUp() = s.start()

    @After fun tearDown() = s.stop()

    /**
     * Forgetting first matters because started returns the next matching intent in order, so an
     * intent left over from an earlier tap could otherwise match.
     */
    private fun DashboardActivity.tap(id: Int) {
        s.forgetStarted()
        findViewById<View>(id).performClick()
        s.idle()
    }

    @Test
    fun drawerAndMainMenuOpenTheirAreasForAGuest() {
        val d = s.dashboard()
        // Each button must start its activity; with no one signed in, profile leads to
        // LoginActivity.
        val screens = mapOf(
                R.id.btnNavViewProfile to LoginActivity::class.java,
                R.id.btnNavViewBuyInsurance to BuyInsureActivity::class.java,
                R.id.btnNavViewPayment to PaymentActivity::class.java,
                R.id.btnNavViewTakePicture to OrderDetailActivity::class.java,
                R.id.btnNavViewPrivilege to RewardPointActivity::class.java,
                R.id.btnNavViewEmergency to EmergencyCallListActivity::class.java,
                R.id.btnDashboardNotification to TipAlertNotificationActivity::class.java,
                R.id.btnEmergencyCall to EmergencyCallListActivity::class.java,
                R.id.btnDashboardRenewPolicy to RenewSearchActivity::class.java,
                R.id.btnDashboardPrivilege to RewardPointActivity::class.java)
        for ((button, screen) in screens) {
            d.tap(button)
            // started waits and fails after its timeout if no intent for this class was started.
            s.started(screen)
        }
        // DashboardButton tiles are tapped through their picture.
        for ((tile, screen) in listOf(R.id.btnDashboardBuyInsure to BuyInsureActivity::class.java,
                R.id.btnDashboardPayment to PaymentActivity::class.java,
                R.id.btnDashboardMyPolicy to LoginActivity::class.java)) {
            s.forgetStarted()
            d.findViewById<View>(tile).findViewById<View>(R.id.btnDashBtnPicture).performClick()
            s.started(screen)
        }

        // Claim starts an ACTION_VIEW intent for a store page rather than an app screen.
        d.tap(R.id.btnNavViewClaim)
        assertEquals("market://details?id=th.co.flexmedia.dhipayaFlashClaim",
                s.started { it.action == Intent.ACTION_VIEW }.dataString)

        // Fragment entries replace what the container shows; each check reads the fragment in
        // fragmentContainerDashboard.
        d.tap(R.id.btnDashboardContact)
        assertTrue(s.shown(d) is ContactMenuFragment)
        d.tap(R.id.btnNavViewMainMenu)
        assertTrue(s.shown(d) is MenuFragment)
        d.tap(R.id.btnNavViewContact)
        assertTrue(s.shown(d) is ContactMenuFragment)
        d.tap(R.id.btnNavViewUserGuide)
        assertTrue(s.shown(d) is UserGuideFragment)
        assertEquals("User guide", d.findViewById<android.widget.TextView>(R.id.tvDashboardTitle).text.toString())
        d.tap(R.id.btnNavViewHowTo)
        assertTrue(s.shown(d) is HowToFragment)
        d.tap(R.id.btnNavViewMainMenu)
        assertTrue(s.shown(d) is MenuFragment)

        // For a guest, logout only shows the confirmation alert, whose message is read from the
        // dialog fragment's arguments.
        d.tap(R.id.btnNavViewLogout)
        assertEquals("Do you want to log out?", s.alert(d))
    }

    @Test
    fun aMemberPastThePinReachesProfileAndPoliciesAndLogsOut() {
        s.signIn("ann@example.org")
        // With the PIN already checked, profile starts MainProfileActivity directly.
        Session.isCheckedPin = true
        val d = s.dashboard()
        d.tap(R.id.btnNavViewProfile)
        s.started(MainProfileActivity::class.java)
        // isMypolicy is set by the entry that opened the profile: false from the drawer's profile,
        // true from the my-policy tile.
        assertFalse(MainProfileStatus.isMypolicy)
        d.tap(R.id.btnNavViewMainMenu)
        s.forgetStarted()
        d.findViewById<View>(R.id.btnDashboardMyPolicy).findViewById<View>(R.id.btnDashBtnPicture).performClick()
        s.started(MainProfileActivity::class.java)
        assertTrue(MainProfileStatus.isMypolicy)
        d.tap(R.id.btnDashboardRenewPolicy)
        s.started(RenewNotificationActivity::class.java)

        d.tap(R.id.btnNavViewLogout)
        (d.supportFragmentManager.findFragmentByTag("tag_dialog") as DialogFragment).requireView()
                .findViewById<View>(R.id.tip_library_dialog_btn_positive).performClick()
        s.idle()
        assertEquals(null, User.username)
        assertEquals(View.INVISIBLE, d.findViewById<View>(R.id.btnNavViewLogout).visibility)
        assertFalse(Session.isCheckedPin)
    }

    @Test
    fun aMembersProfileAndPoliciesOpenOnceThePinIsEntered() {
        s.signIn("ben@example.org")
        val d = s.dashboard()
        // Without a checked PIN, each entry starts PinActivity, with requestCode 1 for profile and
        // 2 for policies; handing result code 2 back to the dashboard then starts the profile with
        // the matching isMypolicy.
        for ((button, policies) in listOf(R.id.btnNavViewProfile to false, R.id.btnDashboardMyPolicy to true)) {
            if (policies) d.findViewById<View>(button).findViewById<View>(R.id.btnDashBtnPicture).performClick() else d.tap(button)
            val pin = s.started(PinActivity::class.java)
            assertEquals(if (policies) 2 else 1, pin.getIntExtra("requestCode", 0))
            s.forgetStarted()
            shadowOf(d).receiveResult(pin, 2, Intent())
            s.started(MainProfileActivity::class.java)
            assertEquals(policies, MainProfileStatus.isMypolicy)
            // Reset so that the second entry also goes through the PIN.
            Session.isCheckedPin = false
        }
    }

    @Test
    fun chatWithNoAgentOffersTheContactForm() {
        val d = s.dashboard()
        d.tap(R.id.btnDashboardChat)
        // Polled because the alert can appear only after the looper has run further work.
        s.waitUntil("the chat choice") { s.alert(d) == d.getString(R.string.form_online_popup) }
    }

    @Test
    fun eachDrawerEntryStartsFromTheMainMenuSoBackReturnsToIt() {
        val d = s.dashboard()
        d.tap(R.id.btnNavViewContact)
        d.tap(R.id.btnNavViewHowTo)
        // Contact then how-to leaves a single back-stack entry, so each drawer entry replaces the
        // previous one instead of stacking on it, and back returns to MenuFragment.
        assertEquals(1, d.supportFragmentManager.backStackEntryCount)
        d.onBackPressed()
        s.idle()
        assertTrue(s.shown(d) is MenuFragment)
    }

    @Test
    fun backOnTheMainMenuAsksForASecondPressBeforeLeaving() {
        val d = s.dashboard()
        // The first back press shows the toast and keeps the activity; a second press finishes it.
        d.onBackPressed()
        assertEquals("Press back again to close the app.", ShadowToast.getTextOfLatestToast())
        assertTrue(!d.isFinishing)
        d.onBackPressed()
        assertTrue(d.isFinishing)
    }

    @Test
    fun anUnknownMenuTagIsNotYetImplemented() {
        val d = s.dashboard()
        // The tag goes straight to the presenter, skipping any view, and must end in the
        // not-yet-implemented toast.
        d.presenter.onMenuEventClicked("menu_setting")
        assertEquals("Not yet implement.", ShadowToast.getTextOfLatestToast())
    }
}
