/*
 * Shows a contact filter form with a fixed type spinner, a province spinner filled from
 * getProvince, and a district spinner filled from getAmphur after a real province is picked. The
 * province response is kept so that the selected label can be mapped back to its id. On search,
 * placeholder choices become empty strings, two back-stack entries are popped, and a
 * ContactCategoryFragment built from the chosen values replaces the dashboard container. Network
 * results are applied only while the fragment still has a view and a context.
 */
package com.cylatra.tipapp.contact.module.fragment.filter

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.contact.model.PlaceResult
import com.cylatra.tipapp.contact.module.fragment.ContactBaseFragment
import com.cylatra.tipapp.contact.module.fragment.list.ContactCategoryFragment
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.Common.AmphurModel
import com.cylatra.tipapp.service.models.Common.ProvinceModel

import kotlinx.android.synthetic.main.fragment_contact_filter.*

import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactFilterFragment : ContactBaseFragment<ContactFilterContractor.Presenter>(),
        ContactFilterContractor.View, AnkoLogger {


    private var spnDistrictAdapter: TipSpinnerAdapter? = null
    private var spnProvinceAdapter: TipSpinnerAdapter? = null

    /**
     * Holds the last successful province response; it stays null until that response arrives. The
     * selection listener needs it to turn a label into an id.
     */
    private var provinceModel: ProvinceModel? = null
    /**
     * Created when the fragment is constructed, from the shared Retrofit instance.
     */
    private val callApi = Interface.retrofit.create(Interface::class.java)


    companion object {
        fun newInstance(): ContactFilterFragment {
            val fragment =
                    ContactFilterFragment()
            return fragment
        }
    }

    override fun getLayoutView(): Int {
            return R.layout.fragment_contact_filter
        }

    override fun initialize() {}

    override fun createPresenter() {
        ContactFilterPresenter.createPresenter(this)
    }

    override fun restoreArgument(savedInstanceState: Bundle?) {}

    override fun restoreView() {}

    override fun bindView(view: android.view.View?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun saveInstanceState(outState: Bundle?) {}

    override fun setUpSpinner(result: PlaceResult) {

    }

    override fun setupView() {

        // The search button is disabled only when the host is a DashboardActivity.
        if (activity is DashboardActivity) {
            (activity as DashboardActivity).disableSearchButton()
        }


        val intputType = arrayOf(
                getString(R.string.contact_tab_hospital_label),
                getString(R.string.contact_tab_garage_label),
                getString(R.string.contact_tab_branch_label)
        )

        // The three type labels come from string resources, so the type sent on search is the
        // localized label.
        val typeAdapter = TipSpinnerAdapter(context, intputType.toMutableList())
        spinnerType.setSpinnerAdapter(typeAdapter)



        //load data to Spinner Province
        feedProvince()

        spinnerProvince.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: android.view.View?, position: Int, id: Long) {


                // Position 0 is the blank entry that feedProvince puts first. Choosing it hides
                // the district spinner, and no districts are requested.
                if (position > 0) {
                    Log.v("position", position.toString())

                    spinnerDistrict.visibility = android.view.View.VISIBLE


                    // Stays 0 if no label matches or provinceModel is still null, and feedDistrict
                    // is then called with 0. If labels repeat, the last match wins. For example,
                    // selecting a label whose id is "10" requests getAmphur("TH", 10).
                    var idProvince = 0
                    provinceModel?.provinces?.forEach {
                        if (it.label == spinnerProvince.spn.selectedItem.toString()) {
                            idProvince = Integer.parseInt(it.id)
                        }
                    }
                    feedDistrict(idProvince)
                } else {
                    spinnerDistrict.visibility = View.GONE
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }
        }


        btnFilterSearch.setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(p0: android.view.View?) {

                // An empty name is sent as "".
                val text: String = if (editTextFilterName.getEditTextString() == null) {
                    ""
                } else {
                    editTextFilterName.getEditTextString()
                }

                // If the type label is empty, a fixed default label is used instead.
                val type: String = if (spinnerType.spn.selectedItem.toString() == null ||
                        spinnerType.spn.selectedItem.toString() == "") {
                    "โรงพยาบาล"

                } else {
                    spinnerType.spn.selectedItem.toString()
                }

                // The placeholder "choose province" entry counts as no province, so an empty
                // string is sent.
                val province: String = if (spinnerProvince.spn.selectedItem?.toString() == null ||
                        spinnerProvince.spn.selectedItem.toString() == getString(R.string.contact_menu_choose_province)) {
                    ""
                } else {
                    spinnerProvince.spn.selectedItem.toString()
                }

                var district = ""
                // The district is always empty when the province is empty, so a district is never
                // sent without its province.
                if (province.isEmpty() || spinnerDistrict.spn.selectedItem == null ||
                        spinnerDistrict.spn.selectedItem.toString() == null ||
                        spinnerDistrict.spn.selectedItem.toString() == getString(R.string.contact_menu_choose_district)) {
                    district = ""
                } else {
                    district = spinnerDistrict.spn.selectedItem.toString()
                }


                // The two pops are queued before the replace transaction below and run in that
                // order. The results fragment therefore sits on top of whatever remains after both
                // entries are removed.
                activity!!.supportFragmentManager.popBackStack()

                activity!!.supportFragmentManager.popBackStack()


                val transaction =
                        activity!!.supportFragmentManager.beginTransaction()

                // The four animations are used in order for enter, exit, pop enter and pop exit.
                transaction.setCustomAnimations(
                        R.anim.slide_from_left, R.anim.slide_from_right,
                        R.anim.fragment_pop_enter, R.anim.fragment_pop_exit
                )
                // The results replace the content of the dashboard container (fragmentContainerDashboard) and are put on the back stack.
                transaction.replace(
                        R.id.fragmentContainerDashboard,
                        ContactCategoryFragment.newInstance(text, type, province, district)
                ).addToBackStack(null).commit()
            }
        })

    }

    /**
     * Fills the district spinner for one province. A failed call, or a response that arrives after
     * the view or context is gone, leaves the current spinner unchanged.
     */
    private fun feedDistrict(provinceId: Int) {
        callApi.getAmphur("TH", provinceId).enqueue(object : Callback<AmphurModel> {
            override fun onResponse(call: Call<AmphurModel>?, response: Response<AmphurModel>?) {
                if (response!!.isSuccessful && view != null && context != null) {
                    // The leading blank entry keeps district positions in line with the province
                    // spinner's layout, where position 0 means nothing is selected.
                    val intputType = mutableListOf("")
                    response.body()!!.amphur.forEach {
                        intputType.add(it.label)
                    }
                    spnDistrictAdapter = TipSpinnerAdapter(context, intputType)
                    spinnerDistrict.setSpinnerAdapter(spnDistrictAdapter as TipSpinnerAdapter)
                }
            }

            override fun onFailure(call: Call<AmphurModel>?, t: Throwable?) {
            }

        })
    }

    /**
     * The dashboard title is reset every time the fragment resumes, including on return from the
     * results screen.
     */
    override fun onResume() {
        super.onResume()

        (activity as DashboardActivity).setDashboardTitle(R.string.contact_menu_label_contact_filter)
    }


    /**
     * Loads provinces for the "TH" code. The request URL is logged before the call is queued.
     */
    private fun feedProvince() {
        val result = callApi.getProvince(
                "TH"
        )

        LogHelper.i("url", "result = " + result.request().url().toString())

        result.enqueue(object : Callback<ProvinceModel> {
            override fun onFailure(call: Call<ProvinceModel>?, t: Throwable?) {
            }

            override fun onResponse(
                    call: Call<ProvinceModel>?,
                    response: Response<ProvinceModel>?
            ) {
                if (response!!.isSuccessful && view != null && context != null) {

                    // Stored before the spinner is built, so a selection can only be matched
                    // against the data shown.
                    provinceModel = response.body()


                    // An empty first entry acts as the unselected position that the listener
                    // checks with position > 0.
                    val intputType = mutableListOf("")
                    provinceModel?.provinces?.forEach {
                        intputType.add(it.label)
                    }

                    spnProvinceAdapter = TipSpinnerAdapter(context, intputType)
                    spinnerProvince.setSpinnerAdapter(spnProvinceAdapter as TipSpinnerAdapter)
                }
            }

        })
    }


    override fun showLoading() {

    }


}
