/*
 * Shows contacts as three tabs, for hospitals, garages and branches, each holding a
 * ContactListFragment of its category. Filter values come in through the argument bundle and are
 * read in restoreArgument. setupTabs then swaps the matching tab for a filtered list and selects
 * it. setupTabs runs from setupView and again from onViewStateRestored, so the tabs are rebuilt
 * each time. onResume clears the filter fields, so any rebuild after it shows the three unfiltered
 * lists.
 */
package com.cylatra.tipapp.contact.module.fragment.list

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.tab.SlidingTabLayout
import com.cylatra.tipapp.builderblock.widget.tab.TabEntity
import com.cylatra.tipapp.contact.adapter.ContactCategoryPagerAdapter
import com.cylatra.tipapp.contact.model.LocationCategory
import com.cylatra.tipapp.contact.module.fragment.ContactBaseFragment
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import org.jetbrains.anko.AnkoLogger

class ContactCategoryFragment : ContactBaseFragment<ContactCategoryContractor.Presenter>(), ContactCategoryContractor.View, AnkoLogger {
    /**
     * Refilled from scratch on each setupTabs call; position 0 is hospital, 1 garage and 2 branch.
     */
    private lateinit var tabs: ArrayList<TabEntity>

    companion object {
        fun newInstance(): ContactCategoryFragment {
            return ContactCategoryFragment()
        }

        // Stores the four values under the keys that restoreArgument reads back, which makes the
        // category screen open in filter mode.
        fun newInstance(name: String, type: String, province: String, district: String): ContactCategoryFragment {
            val f = ContactCategoryFragment()
            val b = Bundle()
            b.putString("name", name)
            b.putString("type", type)
            b.putString("province", province)
            b.putString("district", district)
            f.arguments = b
            return f

        }
    }

    override fun createPresenter() {
        ContactCategoryPresenter.createPresenter(this)
    }

    override fun setupView() {
        setupTabs()
    }

    /**
     * Filter state is set by restoreArgument, read by setupTabs and cleared by onResume.
     */
    private var isFilter: Boolean = false
    private var filterName: String? = null
    private var filterType: String? = null
    private var filterProvince: String? = null
    private var filterDistrict: String? = null

    private fun setupTabs() {
        // The search button is enabled only when the host is a DashboardActivity; other hosts skip
        // this step.
        if (activity is DashboardActivity) {
            (activity as DashboardActivity).enableSearchButton()
        }
        tabs = ArrayList()
        tabs.add(TabEntity(getString(R.string.contact_tab_hospital_label), ContactListFragment.newInstance("", "", LocationCategory.HOSPITAL.category)))
        tabs.add(TabEntity(getString(R.string.contact_tab_garage_label), ContactListFragment.newInstance("", "", LocationCategory.GARAGE.category)))
        tabs.add(TabEntity(getString(R.string.contact_tab_branch_label), ContactListFragment.newInstance("", "", LocationCategory.BRANCH.category)))
        var selected = 0

        // Each check accepts either a Thai literal or the English word for its category, and needs
        // a non-empty name or province. For example, type "Garage" with name "" and province "X"
        // replaces only tab 1 with a filtered list.
        if (isFilter) {
            Log.v("test", filterType + filterName + filterProvince)
            // Replace the tab of the filtered type with a filtered list
            if ((filterType == "โรงพยาบาล" || filterType == "Hospital") && ("" != filterName || "" != filterProvince)) {
                tabs.set(0, TabEntity(getString(R.string.contact_tab_hospital_label), ContactListFragment.newInstance("", "", LocationCategory.HOSPITAL.category, filterName!!, filterProvince!!, filterDistrict!!)))
            }
            if ((filterType == "ศูนย์ซ่อมมาตรฐาน" || filterType == "Garage") && ("" != filterName || "" != filterProvince)) {
                tabs.set(1, TabEntity(getString(R.string.contact_tab_garage_label), ContactListFragment.newInstance("", "", LocationCategory.GARAGE.category, filterName!!, filterProvince!!, filterDistrict!!)))
            }
            if ((filterType == "\u0e2a\u0e32\u0e02\u0e32\u0e17\u0e34\u0e1e\u0e22" || filterType == "Branch") && ("" != filterName || "" != filterProvince)) {
                tabs.set(2, TabEntity(getString(R.string.contact_tab_branch_label), ContactListFragment.newInstance("", "", LocationCategory.BRANCH.category, filterName!!, filterProvince!!, filterDistrict!!)))
            }



            // selected becomes the index of the localized tab label that equals filterType, so the
            // label order here must match the tab order above. When nothing matches, indexOf
            // returns -1.
            if (null != filterType) {

                selected = listOf(getString(R.string.contact_tab_hospital_label), getString(R.string.contact_tab_garage_label), getString(R.string.contact_tab_branch_label)).indexOf(filterType!!)
            }

        }

        // The adapter is built over the current tabs list, so it reflects any filtered entries
        // swapped in above.
        view!!.findViewById<ViewPager>(R.id.contactCategoryViewPager)
                .adapter = ContactCategoryPagerAdapter(childFragmentManager, tabs)

        view!!.findViewById<SlidingTabLayout>(R.id.contactCategoryTab).distributeEvenly = true
        // Every tab uses the same indicator colour, since the position is ignored.
        view!!.findViewById<SlidingTabLayout>(R.id.contactCategoryTab).setCustomTabColorizer(object : SlidingTabLayout.TabColorizer {
            override fun getIndicatorColor(position: Int): Int {
                return ContextCompat.getColor(activity!!.applicationContext, R.color.tabsScrollColor)
            }
        })
        view!!.findViewById<SlidingTabLayout>(R.id.contactCategoryTab)
                .setCustomTabView(R.layout.tab_title, R.id.tvTabTitle)
        // Links the tab strip to the pager that now has its adapter, after the strip's layout and
        // colour settings have been applied.
        view!!.findViewById<SlidingTabLayout>(R.id.contactCategoryTab)
                .setViewPager(view!!.findViewById<ViewPager>(R.id.contactCategoryViewPager))
        // Moves to the chosen tab with a smooth scroll; without a filter this is tab 0.
        view!!.findViewById<ViewPager>(R.id.contactCategoryViewPager).setCurrentItem(selected, true)

        (view!!.findViewById<ViewPager>(R.id.contactCategoryViewPager)
                .adapter as ContactCategoryPagerAdapter)
                .notifyDataSetChanged()

    }

    override fun bindView(view: View) {

    }

    override fun getLayoutView(): Int {
        return R.layout.fragment_contact_category
    }

    /**
     * Any non-null bundle turns filter mode on, even if some keys are absent, in which case those
     * fields are left null.
     */
    override fun restoreArgument(bundle: Bundle?) {
        Log.v("resume", "on restoreArgument")
        isFilter = false


        if (null != bundle) {
            filterName = bundle.getString("name")
            filterType = bundle.getString("type")
            filterProvince = bundle.getString("province")
            filterDistrict = bundle.getString("district")
            isFilter = true
        }
    }

    override fun initialize() {

        // Asks the presenter to post the search-icon event when the screen initializes.
        presenter.showSearchIcon()
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        Log.v("restoreInstanceState", "bundle")
    }

    override fun restoreView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun onStart() {
        super.onStart()


    }


    /**
     * Clearing the filter here means that a later view-state restore rebuilds the tabs without the
     * filter.
     */
    override fun onResume() {
        super.onResume()
        filterName = ""
        filterType = ""
        filterProvince = ""
        filterDistrict = ""
        isFilter = false
        val activity = activity as DashboardActivity
        activity.setDashboardTitle(R.string.db_menu_label_contact_title)
    }


    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Rebuilds the tabs with whatever filter state is current at this point.
        setupTabs()

    }


}
