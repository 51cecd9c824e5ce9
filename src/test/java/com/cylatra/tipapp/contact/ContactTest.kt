/*
 * Drives the dashboard's contact area through Robolectric against a StandInServer, whose address
 * reaches the app through the LocalServerInterceptor system property. Each test builds a
 * DashboardActivity in contactMenu, which records its controller in opened so tearDown can close
 * it. The helpers chain in order: categories taps the category tile, and list waits for one
 * category's ContactListFragment to have a view. list then waits for that fragment's adapter to
 * hold places or for its empty text to show, while filter and search fill the filter form and wait
 * for a category screen that has arguments. Assertions read titles and row details from
 * ContactListAdapter.
 */
package com.cylatra.tipapp.contact

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.network.tool.LocalServerInterceptor
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.contact.adapter.ContactListAdapter
import com.cylatra.tipapp.contact.module.fragment.filter.ContactFilterFragment
import com.cylatra.tipapp.contact.module.fragment.list.ContactCategoryFragment
import com.cylatra.tipapp.contact.module.fragment.list.ContactListFragment
import com.cylatra.tipapp.contact.module.fragment.menu.ContactMenuFragment
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.emergency.EmergencyCallListActivity
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StandInServer

/**
 * The contact jobs from the dashboard's contact menu, against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ContactTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so every test gets its own server and
     * address.
     */
    private lateinit var server: StandInServer
    /** The dashboards a test opened: closed after it, so their lists leave the bus before the next test. */
    private val opened = mutableListOf<ActivityController<DashboardActivity>>()

    @Before
    fun setUp() {
        // The server must be running before its url goes into the property, and the token, user
        // and PIN flag are reset so that no test inherits another's sign-in; here the PIN is
        // marked as already checked.
        startProviders()
        server = StandInServer.start()
        System.setProperty(LocalServerInterceptor.SERVER_PROPERTY, server.url())
        Token.reset()
        User.clear()
        Session.isCheckedPin = true
    }

    @After
    fun tearDown() {
        // runCatching keeps one failing lifecycle step from stopping the other dashboards being
        // closed, or from skipping the property clear and the server stop.
        opened.forEach { runCatching { it.pause().stop().destroy() } }
        System.clearProperty(LocalServerInterceptor.SERVER_PROPERTY)
        server.stop()
    }




    /** The dashboard as the splash screen opens it, with its contact menu item tapped. */
    private fun contactMenu(): DashboardActivity {
        // A null applicationType opens the dashboard with no notification extras; the controller
        // goes into opened before setup runs, so a dashboard whose setup throws is still closed in
        // tearDown.
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java,
                Intent().putExtra("applicationType", null as String?)).also { opened.add(it) }.setup().get()
        dashboard.findViewById<View>(R.id.btnNavViewContact).performClick()
        idle()
        return dashboard
    }

    /**
     * Only a visible fragment counts, so one still attached but hidden is passed over; the result
     * is null when no fragment of type T is visible.
     */
    private inline fun <reified T : Fragment> shown(a: FragmentActivity): T? =
            a.supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull { it.isVisible }

    @Test
    fun job1_contactMenuCallsTheCompany() {
        val dashboard = contactMenu()
        // The !! fails the test at once if the contact menu is not the visible fragment.
        val menu = shown<ContactMenuFragment>(dashboard)!!
        menu.requireView().findViewById<View>(R.id.btnEmergencyCall).performClick()
        val list = next(dashboard) as EmergencyCallListActivity
        val rows = list.findViewById<ListView>(R.id.listEmergency)
        // The emergency list has eight rows; tapping row 0 must start an ACTION_CALL intent with
        // that row's number.
        assertEquals(8, rows.adapter.count)
        shadowOf(rows).performItemClick(0)
        val call = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:1736", call.dataString)
    }

    /** The menu's category tile: the three lists of places. */
    private fun categories(dashboard: DashboardActivity): ContactCategoryFragment {
        shown<ContactMenuFragment>(dashboard)!!.requireView().findViewById<View>(R.id.imgMenuCategory).performClick()
        idle()
        return shown(dashboard)!!
    }

    /** The list of [category] in the category screen, once the server's places are in it. */
    private fun list(screen: ContactCategoryFragment, category: String): ListView {
        // found is set inside the waitFor lambda, which is retried until the lambda returns true.
        var found: ContactListFragment? = null
        waitFor("the $category list") {
            // The frame a device draws next: the host draws none after a layout asked for during
            // a layout pass, and the pager would stay unmeasured.
            screen.requireView().rootView.requestLayout()
            found = screen.childFragmentManager.fragments.filterIsInstance<ContactListFragment>()
                    .firstOrNull { it.arguments!!.getString("category") == category && it.view != null }
            found != null
        }
        val fragment = found!!
        val list = fragment.requireView().findViewById<ListView>(R.id.listContact)
        // The wait ends when realCount shows rows or when the empty text is visible, so a category
        // with no places ends the wait instead of timing out.
        waitFor("$category places") {
            (list.adapter as ContactListAdapter).realCount > 0 ||
                    fragment.requireView().findViewById<View>(R.id.emptyTextView).visibility == View.VISIBLE
        }
        return list
    }

    /**
     * The !! on datas fails when the adapter holds no list; titles keep the adapter's order.
     */
    private fun titles(list: ListView): List<String?> = (list.adapter as ContactListAdapter).datas!!.map { it.title }

    @Test
    fun job2_categoryListsFromTheServerWithAPlacesDetail() {
        val dashboard = contactMenu()
        val screen = categories(dashboard)
        val hospitals = list(screen, "hospital")
        assertEquals(listOf("City Hospital", "North Hospital"), titles(hospitals))
        // Rows start closed; a tapped row opens its detail, whose phone calls the place's call-out number.
        assertTrue((0..1).all { detail(hospitals, it).visibility == View.GONE })
        shadowOf(hospitals).performItemClick(0)
        assertEquals(View.VISIBLE, detail(hospitals, 0).visibility)
        assertEquals("1 Rama I Road", detail(hospitals, 0).findViewById<TextView>(R.id.tvContactDetail).text.toString())
        detail(hospitals, 0).findViewById<View>(R.id.tvContactPhone).performClick()
        assertEquals("tel:020000001", shadowOf(dashboard).nextStartedActivity.dataString)

        // list is called again after each page move, so its waits cover both the page's fragment
        // being built and that page's places arriving.
        val pager = screen.requireView().findViewById<ViewPager>(R.id.contactCategoryViewPager)
        pager.currentItem = 1
        assertEquals(listOf("Bang Na Motor Garage"), titles(list(screen, "garage")))
        pager.currentItem = 2
        assertEquals(listOf("Chiang Mai Branch"), titles(list(screen, "branch")))
    }

    /** The detail part of the list's row at [position], as the list draws it. */
    private fun detail(list: ListView, position: Int): View =
            list.adapter.getView(position, null, list).findViewById(R.id.layoutContactDetail)

    /** The dashboard's search icon, shown by the category screen, opens the filter. */
    private fun filter(dashboard: DashboardActivity): ContactFilterFragment {
        // The search icon is tapped only after categories has shown the category screen, since
        // that screen is what shows the icon.
        categories(dashboard)
        val search = dashboard.findViewById<View>(R.id.btnDashboardSearch)
        search.performClick()
        idle()
        return shown(dashboard)!!
    }

    private fun choose(spinner: TipSpinner, label: String) {
        // The spinner's choices may be filled later, so the label is waited for before its
        // position is looked up; first throws if the label has gone again.
        waitFor("choice $label") { (0 until spinner.spn.count).any { spinner.spn.getItemAtPosition(it) == label } }
        spinner.spn.setSelection((0 until spinner.spn.count).first { spinner.spn.getItemAtPosition(it) == label })
        idle()
    }

    /** Filters by type, name and province, and returns the filtered category screen. */
    private fun search(dashboard: DashboardActivity, type: String, name: String, province: String): ContactCategoryFragment {
        val form = filter(dashboard).requireView()
        choose(form.findViewById(R.id.spinnerType), type)
        // An empty name leaves the name field blank, so the search filters only by the spinners.
        form.findViewById<TipEditText>(R.id.editTextFilterName).text = name
        choose(form.findViewById(R.id.spinnerProvince), province)
        form.findViewById<View>(R.id.btnFilterSearch).performClick()
        var results: ContactCategoryFragment? = null
        waitFor("the filtered screen") {
            // takeIf on arguments tells the filtered screen apart from the plain one that
            // categories opened.
            results = shown<ContactCategoryFragment>(dashboard)?.takeIf { it.arguments != null }
            results != null
        }
        return results!!
    }

    @Test
    fun job3_filterByProvinceAndTypeShowsOnlyWhatMatches() {
        val dashboard = contactMenu()
        // With type Hospital, the province label and no name, the pager opens on page 0 and lists
        // only the hospital in that province.
        val screen = search(dashboard, "Hospital", "", "เชียงใหม่")
        assertEquals(0, screen.requireView().findViewById<ViewPager>(R.id.contactCategoryViewPager).currentItem)
        assertEquals(listOf("North Hospital"), titles(list(screen, "hospital")))
    }

    @Test
    fun filterByNameThatMatchesNothingShowsTheEmptyText() {
        val dashboard = contactMenu()
        // With type Branch and a name that matches nothing, the pager opens on page 2, and list's
        // wait ends on the empty text while the ListView itself is gone.
        val screen = search(dashboard, "Branch", "Nowhere", "")
        assertEquals(2, screen.requireView().findViewById<ViewPager>(R.id.contactCategoryViewPager).currentItem)
        val list = list(screen, "branch")
        assertEquals(View.GONE, list.visibility)
    }
}
