/*
 * Shows a paged list of contact locations for one category near a given latitude and longitude,
 * optionally narrowed by name, province and district filters. Arguments written by newInstance are
 * read back in restoreArgument, and setupView wires the adapter, endless scrolling and item taps.
 * Becoming visible triggers the first page request through the presenter. Replies come back
 * through refreshList, which drops other categories, filters locally, and either replaces the
 * adapter data on a first load or appends later pages. The isFirstLoad and hasRetriedFirstLoad
 * flags carry state from a request to its reply, and the phone call permission is checked each
 * time the fragment starts.
 */
package com.cylatra.tipapp.contact.module.fragment.list

import android.Manifest
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ListView
import android.widget.TextView

import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.contact.adapter.ContactListAdapter
import com.cylatra.tipapp.contact.model.LocationData
import com.cylatra.tipapp.contact.module.fragment.ContactBaseFragment

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.util.concurrent.TimeUnit

import org.jetbrains.anko.AnkoLogger

import rx.Observable
import rx.android.schedulers.AndroidSchedulers

class ContactListFragment : ContactBaseFragment<ContactListContractor.Presenter>()
        , ContactListContractor.View
        , AnkoLogger {

    companion object {

        /**
         * Builds an unfiltered list: no filter keys are stored, so restoreArgument leaves isFilter
         * false.
         */
        fun newInstance(lat: String, lon: String, category: String): ContactListFragment {
            return ContactListFragment().apply {
                arguments = Bundle().apply {
                    putString("lat", lat)
                    putString("lon", lon)
                    putString("category", category)
                }
            }
        }

        /**
         * Because filterName is a non-null String it is always stored, so this overload always
         * puts the fragment in filter mode, even with an empty name.
         */
        fun newInstance(lat: String, lon: String, category: String, filterName: String, filterProvince: String, filterDistrict: String): ContactListFragment {
            return ContactListFragment().apply {
                arguments = Bundle().apply {
                    putString("lat", lat)
                    putString("lon", lon)
                    putString("category", category)
                    putString("filterName", filterName)
                    putString("filterProvince", filterProvince)
                    putString("filterDistrict", filterDistrict)
                }
            }
        }
    }
    private var adapter: ContactListAdapter? = null
    private var lat: String? = null
    private var lon: String? = null
    private var category: String? = null
    private var filterName: String? = null
    private var filterProvince: String? = null
    private var filterDistrict: String? = null
    // True only when the arguments hold filterName; it selects local filtering in refreshList, the
    // adapter mode and the presenter's page size.
    private var isFilter: Boolean = false
    // Set just before page 0 is requested and cleared once its reply is applied, so refreshList
    // can tell a first page, which replaces the data, from a later one, which is appended.
    private var isFirstLoad: Boolean = false
    // Limits the automatic re-request of an empty first page to one per fragment instance.
    private var hasRetriedFirstLoad: Boolean = false

    override fun initialize() {}

    override fun restoreArgument(bundle: Bundle?) {
        // Arguments are required; a fragment created without newInstance fails here.
        bundle ?: throw NullPointerException()

        lat = bundle.getString("lat")
        lon = bundle.getString("lon")
        category = bundle.getString("category")
        // Reset first so that a bundle without filterName always means unfiltered.
        this.isFilter = false

        if (bundle.getString("filterName") != null) {
            filterName = bundle.getString("filterName")
            filterProvince = bundle.getString("filterProvince")
            filterDistrict = bundle.getString("filterDistrict")
            this.isFilter = true
        }

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun getLayoutView(): Int {
        return R.layout.fragment_contact_list
    }

    override fun bindView(view: View) {}

    override fun restoreView() {}

    // Starts with the list shown and the empty message hidden; refreshList may swap them later.
    override fun setupView() {
        requireView().findViewById<ListView>(R.id.listContact).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
        // Null if no context is attached; every later use dereferences it with !!, so setupView
        // must run with a context.
        adapter = context?.let {
            ContactListAdapter(it, this.isFilter)
        }

        requireView().findViewById<ListView>(R.id.listContact).adapter = adapter

        // Each time the listener reports that the end is near, the page number it passes is
        // requested for the same coordinates and category.
        requireView().findViewById<ListView>(R.id.listContact).setOnScrollListener(object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int): Boolean {
                loadMoreData(page)
                return true
            }
        })

        requireView().findViewById<ListView>(R.id.listContact).setOnItemClickListener { parent, view, position, id -> toggle(position) }

        // Installs a process-wide ViewPump with the font path from R.string.font, so views
        // inflated afterwards get that font; it is installed again each time setupView runs.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(resources.getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())
    }

    // Works as an accordion: tapping an open row closes it, and tapping another row closes all
    // rows and opens that one. For example, with row 2 open, tapping row 5 leaves only row 5 open,
    // and tapping row 5 again leaves none open.
    private fun toggle(position: Int) {
        val item = adapter!!.getItem(position)
        // Comparing to true makes a null isOpen count as closed.
        if (item.isOpen == true) {
            item.isOpen = false
        } else {
            for (data in adapter!!.datas!!) {
                data.isOpen = false
            }
            item.isOpen = true
        }
        adapter!!.notifyDataSetChanged()
    }

    override fun saveInstanceState(outState: Bundle?) {}

    override fun createPresenter() {
        ContactListPresenter.createPresenter(this)
    }

    // Nothing happens when the fragment is hidden. Each time it becomes visible, page 0 is
    // requested again and isFirstLoad is set, so the reply replaces the list.
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (!isVisibleToUser) return

        if (presenter != null) {
            callServiceFirstTime()
        } else {
            // Presenter not created yet: retry shortly on the main thread
            Observable.empty<String>()
                    .delay(300, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnCompleted { this@ContactListFragment.callServiceFirstTime() }
                    .subscribe()
        }


    }

    // The flag is set before the request so that the reply, which arrives later through the
    // presenter, is handled as a first page.
    private fun callServiceFirstTime() {
        isFirstLoad = true
        presenter.loadPoi(0, lat, lon, category)
    }

    private fun loadMoreData(currentPage: Int) {
        presenter.loadPoi(currentPage, lat, lon, category)
    }


    override fun showLoading() {
    }

    // Called by the presenter for every reply. Replies whose category differs from this fragment's
    // are ignored, so only matching results change the list.
    override fun refreshList(datas: List<LocationData>?, category: String) {
        if (this.category.equals(category)) {
            var list = datas
            if (this.isFilter) {
                if (filterName != "" && filterName != null) {
                    // The double negation keeps items whose title contains filterName; the match
                    // is case-sensitive.
                    list = datas!!.filter { !it.title!!.contains(filterName.toString()) == false }
                }
                if (filterProvince != "" && filterProvince != null) {
                    // Province must be present and contain filterProvince. The district test is
                    // nested, so a district filter applies only when a province filter is set.
                    // Example: province "A" and district "B" keep an item with province "A1" and
                    // district "B2" but drop one whose district is null.
                    list = list!!.filter { it.province != null && !it.province!!.contains(filterProvince.toString()) == false }
                    if (filterDistrict != "" && filterDistrict != null) {
                        list = list.filter { it.district != null && !it.district!!.contains(filterDistrict.toString()) == false }
                    }
                }
            }
            // First page: loading more is turned back on, the visible view is chosen, and then the
            // adapter data is replaced with the filtered list.
            if (isFirstLoad) {
                Log.v("showresume", category)
                adapter!!.canLoadMore(true)
                if (this.isFilter) {
                    // In filter mode the empty message appears only when the server returned rows
                    // but none passed the filter, and loading more is then turned off as well. An
                    // empty server reply still shows the list.
                    if (datas?.size!! > 0) {
                        if (list!!.isEmpty()) {
                            requireView().findViewById<ListView>(R.id.listContact).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.VISIBLE
                            adapter!!.canLoadMore(false)

                        } else {
                            requireView().findViewById<ListView>(R.id.listContact).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
                        }
                    } else {

                        requireView().findViewById<ListView>(R.id.listContact).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE

                    }
                } else {

                    requireView().findViewById<ListView>(R.id.listContact).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE

                }

                adapter!!.applyDatas(list!!)
                isFirstLoad = false
                // If the first page came back empty and the adapter holds nothing, the first page
                // is requested again once and isFirstLoad is set back to true, so the next reply is
                // still handled as a first load.
                if (datas!!.isEmpty()) {
                    if (adapter!!.realCount == 0 && !hasRetriedFirstLoad) {
                        hasRetriedFirstLoad = true
                        this.callServiceFirstTime()
                        isFirstLoad = true
                        Log.v("showresume", "refresh")

                    }
                }

            } else {
                // Later page with an empty filtered result: loading more stays on while the
                // adapter holds nothing, otherwise it is turned off.
                if (list!!.isEmpty()) {
                    if (adapter!!.realCount == 0) {
                        adapter!!.canLoadMore(true)
                    } else {
                        adapter!!.canLoadMore(false)
                        if (adapter!!.realCount == 0 && this.isFilter) {
                            requireView().findViewById<ListView>(R.id.listContact).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.VISIBLE
                        } else {
                            requireView().findViewById<ListView>(R.id.listContact).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.emptyTextView).visibility = View.GONE
                        }
                    }
                }

                // In filter mode, later pages are appended only while the adapter is still empty,
                // and branch results are never appended after the first page. Here category is the
                // parameter, which the check above made equal to this.category.
                if (!this.isFilter || adapter!!.realCount <= 0) {
                    if (category != "branch") {
                        adapter!!.appendData(list)

                    }
                }
            }
            adapter!!.notifyDataSetChanged()
        }
    }

    // Shows an allow / not allow dialog, and the chosen button resumes or cancels the pending
    // Dexter request through its token. Nothing is shown if the fragment has no fragment manager.
    fun showPermissionRationale(token: PermissionToken) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            TipDialog.showChoiceDialog(fragmentManager
                    , ""
                    , getString(R.string.contact_confirm_call2)
                    , getString(R.string.contact_button_allow)
                    , getString(R.string.contact_button_not_allow)
                    , object : ChoiceDialogClickListener {
                override fun onDialogPositiveButtonClick(data: Bundle?) {
                    token.continuePermissionRequest()
                }

                override fun onDialogNegativeButtonClick(data: Bundle?) {
                    token.cancelPermissionRequest()
                }
            })
        }


    }

    private fun requestPermission() {
        // A new check is skipped while a Dexter request is still pending.
        if (Dexter.isRequestOngoing()) {
            return
        }
        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse) {

            }

            // A denial shows a dialog with the go-to-settings message; granting needs no action
            // here.
            override fun onPermissionDenied(response: PermissionDeniedResponse) {
                DialogUtil.alertDialog(getString(R.string.contact_go_setting), context)
            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                // The token Dexter supplies is forced non-null and handed to the rationale dialog.
                this@ContactListFragment.showPermissionRationale(token!!)
            }
        }, Manifest.permission.CALL_PHONE)


    }

    // The permission check runs on every start, not only the first.
    override fun onStart() {
        super.onStart()
        requestPermission()
    }

    // A null message throws here; the presenter passes an empty string instead of null.
    override fun showAlertDialog(message: String?) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            TipDialog.showSimpleDialog(fragmentManager
                    , getString(R.string.contact_error)
                    , message ?: throw NullPointerException()
                    , getString(R.string.contact_ok)
                    , object : SimpleDialogClickListener {
                override fun onDialogNeutralButtonClick(data: Bundle?) {
                    TipDialog.dismissDialog()
                }
            })
        }


    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    // Read by the presenter to choose its page size.
    override fun getIsFilter(): Boolean {
        return this.isFilter
    }

    override fun onResume() {
        super.onResume()

    }
}
