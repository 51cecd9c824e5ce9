/*
 * Opens each dashboard area with the shared DashboardScreens helper s, then checks what the area
 * shows and which screens it starts. Each tap is preceded by forgetStarted, so that started picks
 * up the intent from that tap, and open then builds that intent's activity so its content can be
 * read. Lists and pages load in the background, so checks run inside waitUntil, which runs the
 * main looper until the condition holds. The carousel test instead steps the looper in small
 * slices against the wall clock, because its banners move on a timer.
 */
package com.cylatra.tipapp.dashboard

import android.Manifest
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BadgeView
import com.cylatra.tipapp.banner.BannerFragment
import com.cylatra.tipapp.emergency.EmergencyCallListActivity
import com.cylatra.tipapp.howTo.activity.HowToDetailActivity
import com.cylatra.tipapp.pa.pa_page
import com.cylatra.tipapp.rewardPoint.RewardPointActivity
import com.cylatra.tipapp.tipalert.TipAlertDetailActivity
import com.cylatra.tipapp.tipalert.TipAlertNotificationActivity
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * The areas the dashboard opens: tip alerts (job 6), the reward point page (job 7), the emergency
 * calls (job 8), how-to and the user guide (job 9), and the product banner carousel (job 3). The
 * screen is tall so that every list row is laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class DashboardAreasTest {

    /**
     * s starts and stops the server around each test and holds every shared helper.
     */
    private val s = DashboardScreens()

    @Before fun setUp() = s.start()

    @After fun tearDown() = s.stop()

    /**
     * Taps the bell and builds TipAlertNotificationActivity from the very intent the dashboard
     * started, extras included.
     */
    private fun tipAlerts(): TipAlertNotificationActivity {
        val d = s.dashboard()
        s.forgetStarted()
        d.findViewById<View>(R.id.btnDashboardNotification).performClick()
        return s.open(s.started(TipAlertNotificationActivity::class.java))
    }

    private fun rows(a: TipAlertNotificationActivity): RecyclerView = a.findViewById(R.id.recyclerViewTipAlertNotification)

    /**
     * The row's tint must be a ColorDrawable; the cast fails if the layout's background is any
     * other drawable.
     */
    private fun background(row: View) = (row.findViewById<View>(R.id.layoutItem).background as ColorDrawable).color

    @Test
    fun tipAlertsListTheNewsByDateAndANoticeOpensItsDetail() {
        val list = tipAlerts()
        // Four children, of which 1 and 3 are the two notices the test reads; the text shows a
        // date line before each title and body.
        s.waitUntil("the news list") { rows(list).childCount == 4 }
        assertEquals("01/12/2026\nTravel cover for the holidays\nBuy travel insurance in the app.\n15/11/2026\nRenew your policy\n" +
                "Renew your car policy in the app.\n", s.texts(rows(list)))
        // The tint of an unread notice is taken before any notice is opened, so it serves as the
        // reference below.
        val unread = background(rows(list).getChildAt(1))

        s.forgetStarted()
        rows(list).getChildAt(1).findViewById<View>(R.id.layoutItem).performClick()
        val detail = s.open<TipAlertDetailActivity>(s.started(TipAlertDetailActivity::class.java))
        val page = detail.findViewById<WebView>(R.id.webViewDetail)
        // The detail loads the notice's address into its WebView, which is waited for because the
        // load can come after the screen starts.
        s.waitUntil("the news page") { shadowOf(page).lastLoadedUrl == "https://www.insurer.example/news/travel" }

        // The list again: the notice read is no longer tinted, the other one still is.
        val again = s.open<TipAlertNotificationActivity>(Intent(s.app, TipAlertNotificationActivity::class.java))
        s.waitUntil("the list again") { rows(again).childCount == 4 }
        assertEquals(android.graphics.Color.WHITE, background(rows(again).getChildAt(1)))
        assertEquals(unread, background(rows(again).getChildAt(3)))
        assertTrue(unread != android.graphics.Color.WHITE)
    }

    @Test
    fun theDashboardBellCountsTheUnreadNews() {
        val d = s.dashboard()
        // The bell's badge is found by walking the whole view tree; the wait passes when a shown
        // BadgeView reads 2, one for each unread notice.
        s.waitUntil("the badge") { badges(d.window.decorView).any { it.isShown && it.text == "2" } }
    }

    /**
     * Depth first: a BadgeView is returned without looking inside it, a ViewGroup yields the
     * badges of all its children, and any other view yields none.
     */
    private fun badges(v: View): List<BadgeView> = when (v) {
        is BadgeView -> listOf(v)
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { badges(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theFanClubNoticeIsTheAppsOwnText() {
        // The id extra picks this notice directly, with no list screen in between.
        val detail = s.open<TipAlertDetailActivity>(Intent(s.app, TipAlertDetailActivity::class.java).putExtra("id", "tip fan club"))
        assertEquals("Members get special privileges and offers.", detail.findViewById<TextView>(R.id.tvNewsContentDetail).text.toString())
    }

    @Test
    fun theRewardPageOpensItsUrlInTheWebViewWithItsTitle() {
        val intent = Intent(s.app, RewardPointActivity::class.java)
                .putExtra("url", "https://privilege.insurer.example/travel").putExtra("title", "Travel privileges")
        // The title extra goes to the title view, and the url extra must be what the WebView last
        // loaded.
        val page = s.open<RewardPointActivity>(intent)
        assertEquals("Travel privileges", page.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("https://privilege.insurer.example/travel", shadowOf(page.findViewById<WebView>(R.id.web_view_guide_detail)).lastLoadedUrl)
    }

    @Test
    fun theMenusRewardEntryOpensTheServersAddressInTheBrowser() {
        val d = s.dashboard()
        s.forgetStarted()
        d.findViewById<View>(R.id.btnNavViewPrivilege).performClick()
        // The started RewardPointActivity is built from its intent; it then starts a browser
        // intent and finishes itself.
        val page = s.open<RewardPointActivity>(s.started(RewardPointActivity::class.java))
        // The server gives the address without its scheme.
        assertEquals("http://privilege.insurer.example/reward", s.started { it.action == Intent.ACTION_VIEW }.dataString)
        assertTrue(page.isFinishing)
    }

    @Test
    fun theEmergencyListCallsTheNumberTapped() {
        // CALL_PHONE is granted before the tap, so the call is started with the permission already
        // held.
        shadowOf(s.app).grantPermissions(Manifest.permission.CALL_PHONE)
        val d = s.dashboard()
        s.forgetStarted()
        d.findViewById<View>(R.id.btnEmergencyCall).performClick()
        val calls = s.open<EmergencyCallListActivity>(s.started(EmergencyCallListActivity::class.java))
        val list = calls.findViewById<ListView>(R.id.listEmergency)
        assertEquals(8, list.adapter.count)
        // Row 2 is built through the adapter, both to read its number and to pass it as the
        // clicked view.
        val row = list.adapter.getView(2, null, list)
        assertEquals("199", row.findViewById<TextView>(R.id.tvTel).text.toString())
        s.forgetStarted()
        // performItemClick with position and id 2 runs the list's item listener as a tap on that
        // row would.
        list.performItemClick(row, 2, 2)
        val call = s.started { it.action == Intent.ACTION_CALL }
        assertEquals("tel:199", call.dataString)
    }

    /**
     * Both guides show their entries in the same userGuideListView; checking the first entry tells
     * how-to's two entries apart from the user guide's.
     */
    private fun guideList(drawerButton: Int, first: String): ListView {
        val d = s.dashboard()
        d.findViewById<View>(drawerButton).performClick()
        s.idle()
        val list = d.findViewById<ListView>(R.id.userGuideListView)
        s.waitUntil("the list") { list.adapter.count == 2 && list.adapter.getItem(0) == first }
        return list
    }

    private fun detailOf(list: ListView, position: Int): HowToDetailActivity {
        s.forgetStarted()
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        return s.open(s.started(HowToDetailActivity::class.java))
    }

    private fun content(detail: HowToDetailActivity, text: String) {
        val page = detail.findViewById<WebView>(R.id.web_view_guide_detail)
        // The content arrives as data loaded with a base URL rather than as an address, so
        // lastLoadDataWithBaseURL is compared; it stays null until the first such load.
        s.waitUntil("the content") { shadowOf(page).lastLoadDataWithBaseURL?.data == text }
    }

    @Test
    fun howToListsItsEntriesAndOneOpensItsContent() {
        val list = guideList(R.id.btnNavViewHowTo, "Buy car insurance")
        val detail = detailOf(list, 1)
        assertEquals("Set your PIN", detail.findViewById<TextView>(R.id.title).text.toString())
        content(detail, "Log in, then set a 6-digit PIN.")
    }

    @Test
    fun theUserGuideListsItsEntriesAndOneOpensItsContent() {
        val list = guideList(R.id.btnNavViewUserGuide, "See my policies")
        val detail = detailOf(list, 0)
        assertEquals("See my policies", detail.findViewById<TextView>(R.id.title).text.toString())
        content(detail, "Open Profile, then My policy.")
    }

    @Test
    fun theProductBannerCarouselMovesOnByItself() {
        val product = s.open<pa_page>(Intent(s.app, pa_page::class.java))
        // BannerFragment is added to banner_layout after the page starts, so it is waited for
        // before the pager is looked up.
        s.waitUntil("the banners") { product.supportFragmentManager.findFragmentById(R.id.banner_layout) is BannerFragment }
        val pager = product.findViewById<RecyclerViewPager>(R.id.bannerViewPager)
        s.waitUntil("the first banner") { pager.getCurrentPosition() == 0 }
        s.forgetStarted()
        pager.getChildAt(0).performClick()
        // Banner 0 has no link, so no ACTION_VIEW intent may appear within 200 ms of its tap.
        assertTrue(s.startedWithin(200) { it.action == Intent.ACTION_VIEW } == null) // no link
        awaitBanner(pager, 1)
        pager.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("https://www.insurer.example/pa/family", s.started { it.action == Intent.ACTION_VIEW }.dataString)
        // From position 1 the carousel wraps back to 0, so the cycle here is two banners long.
        awaitBanner(pager, 0) // after the last one, the first again
    }

    /** Runs the looper's frames for up to 8 s (the carousel moves on every 5 s) until the banner shows. */
    private fun awaitBanner(pager: RecyclerViewPager, position: Int) {
        // Each pass advances the looper 50 ms and sleeps at least 20 ms of wall time, so at most
        // 8000 / 20 = 400 passes fit, which is up to 20 s of looper time; the work done in each
        // pass makes the count lower.
        val end = System.currentTimeMillis() + 8000
        while (pager.getCurrentPosition() != position && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        // If time ran out first, this assertion reports the position the carousel actually
        // reached.
        assertEquals(position, pager.getCurrentPosition())
    }
}
