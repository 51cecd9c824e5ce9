/*
 * Checks what happens when the dashboard starts under Robolectric, either from a push-notification
 * intent sent to the splash screen or by starting the dashboard directly. Each test then checks
 * which screen follows and which dialog is showing. What the server publishes before a start
 * decides whether the update prompt appears. Several tests start the dashboard more than once, so
 * that what an earlier start stored, such as a remind-later choice or a banner already shown,
 * changes what the next start does. setUp and tearDown wrap every test in start and stop.
 */
package com.cylatra.tipapp.dashboard

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.banner.activity.SplashBannerActivity
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.renew.RenewNotificationActivity
import com.cylatra.tipapp.splashscreen.SplashScreenActivity
import com.cylatra.tipapp.tipalert.TipAlertDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * What the dashboard does when the app starts: a push notification's extras lead to their screen
 * (job 4), the version check (job 5) and the splash banner (job 2).
 */
@RunWith(RobolectricTestRunner::class)
class DashboardStartTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own instance
     * of this field.
     */
    private val s = DashboardScreens()

    @Before fun setUp() = s.start()

    @After fun tearDown() = s.stop()

    /** The splash screen as a push notification opens the app, then the dashboard it leads to. */
    private fun pushOpens(applicationType: String, id: String? = null): DashboardActivity {
        // The extras stand in for a push payload: applicationType picks the target screen and id
        // names the item, and id stays null when the caller passes none.
        val push = Intent(s.app, SplashScreenActivity::class.java)
                .putExtra("applicationType", applicationType).putExtra("product", "MO").putExtra("id", id)
        s.open<SplashScreenActivity>(push)
        val dashboard = s.started(DashboardActivity::class.java)
        // The splash screen must pass applicationType on to the dashboard unchanged, because the
        // dashboard uses it to pick the next screen.
        assertEquals(applicationType, dashboard.getStringExtra("applicationType"))
        // The returned dashboard is already open, so the caller can go straight to the screen it
        // starts.
        return s.open(dashboard)
    }

    @Test
    fun aNewsPushOpensThatNewsFromTheSplashScreen() {
        pushOpens("NEWS", "N1")
        // A NEWS push leads on to the detail screen, and the push id must reach it as the "id"
        // extra.
        val detail = s.started(TipAlertDetailActivity::class.java)
        assertEquals("N1", detail.getStringExtra("id"))
        val news = s.open<TipAlertDetailActivity>(detail)
        // The content is waited for instead of read at once, and the title is checked only after
        // the content is there.
        s.waitUntil("the news") { news.findViewById<TextView>(R.id.tvNewsContentDetail).text == "Renew your car policy in the app." }
        assertEquals("Renew your policy", news.findViewById<TextView>(R.id.tvNewsTitle).text.toString())
    }

    @Test
    fun aRenewPushOpensTheRenewalsAndNoBanner() {
        pushOpens("RENEW")
        s.started(RenewNotificationActivity::class.java)
        // A RENEW push opens the renewals screen, and no splash banner may start within the next
        // 2000 ms.
        assertFalse(s.startedWithin(2000, SplashBannerActivity::class.java))
    }

    private fun updateDialog(): Dialog? {
        val dialog = ShadowDialog.getLatestDialog()
        // Only the newest dialog is looked at, and only when it is showing and holds btnUpdateNow,
        // so any other dialog counts as no update prompt.
        return if (dialog?.isShowing == true && dialog.findViewById<Button>(R.id.btnUpdateNow) != null) dialog else null
    }

    /** Lets the device-token call answer. */
    private fun settle() {
        // Polls about every 20 ms for at most 2000 ms and stops early once a prompt appears. A
        // null result afterwards therefore means no prompt came within that time.
        val end = System.currentTimeMillis() + 2000
        while (System.currentTimeMillis() < end && updateDialog() == null) { s.idle(); Thread.sleep(20) }
    }

    @Test
    fun aNewerVersionOnTheServerPromptsTheUpdate() {
        // Publishing 77 makes the prompt appear, while theSameVersionDoesNotPrompt publishes
        // nothing and gets no prompt.
        s.server.publishVersion("77")
        val d = s.dashboard()
        s.waitUntil("the update prompt") { updateDialog() != null }
        s.forgetStarted()
        updateDialog()!!.findViewById<Button>(R.id.btnUpdateNow).performClick()
        // "Update now" must open the store link as an ACTION_VIEW intent and finish the dashboard.
        assertEquals("market://details?id=com.cylatra.tipapp&hl=th", s.started { it.action == Intent.ACTION_VIEW }.dataString)
        assertTrue(d.isFinishing)
    }

    @Test
    fun theSameVersionDoesNotPrompt() {
        s.dashboard()
        settle()
        assertEquals(null, updateDialog())
    }

    @Test
    fun remindLaterWaitsForTheDaysButANewerVersionPromptsAtOnce() {
        s.server.publishVersion("77")
        s.dashboard()
        s.waitUntil("the update prompt") { updateDialog() != null }
        // Remind-later is pressed first, so the next start with the same version 77 must stay
        // silent.
        updateDialog()!!.findViewById<Button>(R.id.btnUpdateAfterFiveDay).performClick()

        s.dashboard()
        settle()
        assertEquals(null, updateDialog())

        // Version 78 prompts again on the very next start, even though the reminder wait has not
        // passed.
        s.server.publishVersion("78")
        s.dashboard()
        s.waitUntil("the update prompt for 78") { updateDialog() != null }
        // tvNoUpdate closes the prompt for 78, and the start after it must not prompt again.
        updateDialog()!!.findViewById<TextView>(R.id.tvNoUpdate).performClick()

        s.dashboard()
        settle()
        assertEquals(null, updateDialog())
    }

    @Test
    fun theSplashBannerIsShownOncePerIdAndItsTapOpensTheLink() {
        s.dashboard()
        val shown = s.started(SplashBannerActivity::class.java)
        // The banner intent carries displayOn "3", which is asserted exactly as given.
        assertEquals("3", shown.getStringExtra("displayOn"))
        val banner = s.open<SplashBannerActivity>(shown)
        s.forgetStarted()
        banner.findViewById<ImageView>(R.id.splashImg).performClick()
        // Tapping the image opens the promotion link as an ACTION_VIEW intent, and the close
        // button finishes the banner.
        assertEquals("https://www.insurer.example/promotion", s.started { it.action == Intent.ACTION_VIEW }.dataString)
        banner.findViewById<ImageView>(R.id.closeBtn).performClick()
        assertTrue(banner.isFinishing)

        // Splash.db keeps the id: the next start does not show it again.
        s.dashboard()
        assertFalse(s.startedWithin(2000, SplashBannerActivity::class.java))
    }
}
