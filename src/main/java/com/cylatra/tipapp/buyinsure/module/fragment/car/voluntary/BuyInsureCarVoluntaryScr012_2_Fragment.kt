/*
 * Lets the user edit the insured person's primary address in the car voluntary insurance flow,
 * reading and writing the shared BuyInsureMO.assuredDetail. initialize prefills the text fields
 * from the first saved address and requests provinces. Each location callback fills its spinner
 * with a leading blank entry, restores the saved choice, and attaches a listener that requests the
 * next level: province, then amphur, then district, then zip code. The requests go out through
 * tagged CylatraSubscriberImpl instances; the matching setUp… callbacks receive the results. The
 * Next button validates the form, writes the values into the AssuredAddressList object, stores it
 * at index 0 of the shared list and goes back.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.car.voluntary

import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.buyinsure.model.AssuredAddressList
import com.cylatra.tipapp.buyinsure.model.AssuredDetail
import com.cylatra.tipapp.buyinsure.model.CarBrand
import com.cylatra.tipapp.buyinsure.model.CarModel
import com.cylatra.tipapp.buyinsure.model.CarSubModel
import com.cylatra.tipapp.buyinsure.model.CarVoluntaryModel
import com.cylatra.tipapp.buyinsure.model.CarYear
import com.cylatra.tipapp.buyinsure.model.Carover
import com.cylatra.tipapp.buyinsure.model.location.Amphur
import com.cylatra.tipapp.buyinsure.model.location.AmphurData
import com.cylatra.tipapp.buyinsure.model.location.District
import com.cylatra.tipapp.buyinsure.model.location.DistrictData
import com.cylatra.tipapp.buyinsure.model.location.Province
import com.cylatra.tipapp.buyinsure.model.location.ProvinceData
import com.cylatra.tipapp.buyinsure.model.location.Zipcode
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.singleton_info.BuyInsureMO

import kotlinx.android.synthetic.main.fragment_buyinsure_car_voluntary_scr012_2_page.*

import org.jetbrains.anko.AnkoLogger

class BuyInsureCarVoluntaryScr012_2_Fragment : CylatraMvpFragment<BuyInsureCarVoluntaryContractor.Presenter>()
    , BuyInsureCarVoluntaryContractor.View, AnkoLogger {


    /**
     * Built fresh on each province result, with index 0 always the blank placeholder, so the
     * positions of real labels start at 1.
     */
    private lateinit var spnProvinceAdapter: TipSpinnerAdapter
    /**
     * Each province result is appended here and never cleared in the shown code; the listener
     * searches it by label to find the id.
     */
    private var provinceDataList: MutableList<ProvinceData> = ArrayList()
    private var provinceName: String = ""
    /**
     * Holds the id of the last item in provinceDataList whose label equals the selected name; it
     * keeps its earlier value (initially empty) when nothing matches, such as for the blank entry.
     */
    private var provinceId: String = ""


    private lateinit var spnAmphurAdapter: TipSpinnerAdapter
    /**
     * Appended per amphur result and searched by label in the amphur listener, the same way as the
     * province list.
     */
    private var amphurDataList: MutableList<AmphurData> = ArrayList()
    private var amphurName: String = ""
    private var amphurId: String = ""


    private lateinit var spnDistrictAdapter: TipSpinnerAdapter
    /**
     * Appended per district result; the district listener searches it by label to set districtId.
     */
    private var districtDataList: MutableList<DistrictData> = ArrayList()
    private var districtName: String = ""
    private var districtId: String = ""

    /**
     * Replaced in initialize and in every spinner callback by the list held in
     * BuyInsureMO.assuredDetail, so it refers to that shared list rather than to a copy built
     * here.
     */
    private var assuredAddressList: MutableList<AssuredAddressList> = ArrayList()
    private var assuredDetail: AssuredDetail? = null

    private var fragmentDelegate : FragmentHelperDelegate? = null

    /**
     * Holds a one-entry adapter whose single item is the empty string; it is created in
     * initialize.
     */
    private var blankAdapter : TipSpinnerAdapter? = null

    override fun getLayoutView(): Int {
        return R.layout.fragment_buyinsure_car_voluntary_scr012_2_page
    }

    override fun bindView(view: View?) {

    }

    override fun restoreArgument(argument: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    /**
     * The presenter is created through BuyInsureCarVoluntaryPresenter's factory with this fragment
     * as its View.
     */
    override fun createPresenter() {
        BuyInsureCarVoluntaryPresenter.createPresenter(this)
    }

    /**
     * The car-related View callbacks have empty bodies here; this screen responds only to the
     * location, zip code and lifecycle callbacks.
     */
    override fun setCarover(result: Carover) {

    }

    override fun setUpCarBandValuntarySpinner(result: CarBrand) {

    }


    override fun setUpCarModelSpinner(result: CarModel) {

    }

    override fun setUpCarSubMobel(result: CarSubModel) {

    }

    override fun setCarYear(result: CarYear) {

    }




    override fun setupView() {

        // Limits the moo field to 10 characters.
        etAddressMoo.setMaxLength(10)

        btnNext.setOnClickListener {

            if(isValidForm()){

                // Values are written onto AssuredAddressList referenced by its type name, so each
                // save overwrites the same shared object.
                AssuredAddressList.addressNumber = etAddressNumber.getEditTextString()
                AssuredAddressList.moo = etAddressMoo.getEditTextString()
                AssuredAddressList.soi = etAddressSoi.getEditTextString()
                AssuredAddressList.addressName = etAddressName.getEditTextString()
                AssuredAddressList.road = etAddressRoad.getEditTextString()
                // Spinner selections are stored as their displayed label text, not as the
                // looked-up ids.
                AssuredAddressList.province = spnProvince.getSpn().selectedItem.toString()
                AssuredAddressList.amphur = spnAmphur.getSpn().selectedItem.toString()
                AssuredAddressList.district = spnDistrict.getSpn().selectedItem.toString()
                AssuredAddressList.zipCode = etAddressPostalcode.getEditTextString()
                // Every address saved from this screen is marked with the flag "N".
                AssuredAddressList.billAddressFlag = "N"

                // An empty list receives the object; otherwise index 0 is replaced, so only the
                // first entry is edited. If assuredDetail or its list is null, size==0 is false,
                // and the !! in the else branch throws.
                if(BuyInsureMO.assuredDetail?.assuredAddressList?.size==0){
                    BuyInsureMO.assuredDetail?.assuredAddressList!!.add(AssuredAddressList)
                }
                else{
                    BuyInsureMO.assuredDetail?.assuredAddressList!!.set(0,AssuredAddressList)
                }

                // Leaves the screen through the activity's back handling once the shared data is
                // updated.
                activity?.onBackPressed()

            }else{
                // isValidForm has already shown the dialog for the specific field by this point,
                // so a failed check also shows this general dialog.
                DialogUtil.alertDialog( getString(R.string.mo_please_compleated_form_text),this.context)
            }


        }

    }

    /**
     * Checks run in a fixed order, and the first failure shows its own message and returns false.
     * Example: an empty address number stops the check before the spinners are looked at. Moo,
     * soi, address name and road are optional.
     */
    private fun isValidForm() : Boolean{

        if("" == etAddressNumber.getEditTextString()){
            DialogUtil.alertDialog( getString(R.string.mo_error_validation_address_number_message),this.context)
            return false
        }
        // The blank first spinner entry makes "" the unselected state, so a spinner still on
        // position 0 fails here.
        if("" == spnProvince.getSpn().selectedItem.toString()){
            DialogUtil.alertDialog( getString(R.string.mo_error_validation_province_message),this.context)
            return false
        }
        if("" == spnAmphur.getSpn().selectedItem.toString()){
            DialogUtil.alertDialog( getString(R.string.mo_error_validation_amphur_message),this.context)
            return false
        }
        if("" == spnDistrict.getSpn().selectedItem.toString()){
            DialogUtil.alertDialog( getString(R.string.mo_error_validation_district_message),this.context)
            return false
        }
        if("" == etAddressPostalcode.getEditTextString()){
            DialogUtil.alertDialog( getString(R.string.mo_error_validation_protal_code_message),this.context)
            return false
        }

        return true
    }

    override fun initialize() {


        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr009))

        // Both !! require BuyInsureMO.assuredDetail and its address list to be non-null before
        // this screen opens.
        this.assuredDetail = BuyInsureMO.assuredDetail
        this.assuredAddressList = assuredDetail!!.assuredAddressList!!

        if(this.assuredAddressList.size>0){

            val individualAddressObj = this.assuredAddressList[0]

            // Only non-empty saved values are written into the fields, so blank saved fields leave
            // the fields as they are.
            if(""!=individualAddressObj.addressNumber){
                etAddressNumber.setText(individualAddressObj.addressNumber)
            }

            if(""!=individualAddressObj.moo){
                etAddressMoo.setText(individualAddressObj.moo)
            }

            if(""!=individualAddressObj.soi){
                etAddressSoi.setText(individualAddressObj.soi)
            }

            if(""!=individualAddressObj.addressName){
                etAddressName.setText(individualAddressObj.addressName)
            }

            if(""!=individualAddressObj.road){
                etAddressRoad.setText(individualAddressObj.road)
            }

            if(""!=individualAddressObj.zipCode){
                etAddressPostalcode.setText(individualAddressObj.zipCode)
            }


        }


        // The menu title event is posted a second time here, with the same title resource as at
        // the start of initialize.
        RxBus.get().post(MenuTitleEvent(R.string.mo_title_scr009))
        // Starts the chain; the province result arrives at setUpProvinceSpinner, which loads
        // amphurs when a selection is reported.
        CarManager.getProvince(getString(R.string.locale)).subscribe(CylatraSubscriberImpl("get_province"))

        blankAdapter = TipSpinnerAdapter(this.context, arrayOf("").toList())

        // The !! throws if fragmentManager is null at this point.
        this.fragmentDelegate = this.fragmentManager?.let { FragmentHelperDelegate(it,R.id.fragmentContainerBuyInsure) }!!



    }

    override fun restoreView() {

    }

    override fun onStart() {
        super.onStart()
        // The presenter is started and stopped together with the fragment's visible lifecycle.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }


    /**
     * Example: provinces with labels A and B give the list ["", A, B]. A saved province of "B"
     * gets position 2 from the adapter and is selected.
     */
    override fun setUpProvinceSpinner(result: Province) {
        val list = mutableListOf<String>()
        list.add("")
        for(item in result.provinces){
            list.add(item.label)
            provinceDataList.add(item)
        }

        spnProvinceAdapter = TipSpinnerAdapter(this.context,list)
        spnProvince.setSpinnerAdapter(spnProvinceAdapter)

        this.assuredDetail = BuyInsureMO.assuredDetail
        this.assuredAddressList = assuredDetail!!.assuredAddressList!!

        if(this.assuredAddressList.size>0){
            val individualAddressObj = this.assuredAddressList[0]
            if(""!=individualAddressObj.province){
                // Unlike the amphur and district callbacks, this one applies the position without
                // checking that it is greater than 0.
                val spinnerPosition = spnProvinceAdapter.getPosition(individualAddressObj.province)
                spnProvince.getSpn().setSelection(spinnerPosition)
            }
        }

        // The listener is attached after the restored selection is set. Android reports the
        // initial selection once layout is done, so a restored province still triggers the amphur
        // request.
        spnProvince.getSpn().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                // Remember the chosen province and load its amphurs
                this@BuyInsureCarVoluntaryScr012_2_Fragment.provinceName = spnProvince.getSpn().selectedItem.toString()


                for(item in provinceDataList){
                    if(this@BuyInsureCarVoluntaryScr012_2_Fragment.provinceName == item.label){
                        provinceId = item.id
                    }
                }

                // The amphur request is sent for every selection, including the blank entry, using
                // whatever provinceId was last set.
                CarManager.getAmphur(getString(R.string.locale),this@BuyInsureCarVoluntaryScr012_2_Fragment.provinceId).subscribe(CylatraSubscriberImpl("get_amphur"))

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }


    }

    /**
     * Follows the same pattern as the province callback: a blank entry first, then labels, with
     * each item appended to amphurDataList.
     */
    override fun setUpAmphurSpinner(result: Amphur) {

        val list = mutableListOf<String>()
        list.add("")
        for(item in result.amphur){
            list.add(item.label)
            amphurDataList.add(item)
        }

        spnAmphurAdapter = TipSpinnerAdapter(this.context,list)
        spnAmphur.setSpinnerAdapter(spnAmphurAdapter)

        this.assuredDetail = BuyInsureMO.assuredDetail
        this.assuredAddressList = assuredDetail!!.assuredAddressList!!
        if(this.assuredAddressList.size>0){
            val individualAddressObj = this.assuredAddressList[0]
            if(""!=individualAddressObj.amphur){
                val spinnerPosition = spnAmphurAdapter.getPosition(individualAddressObj.amphur)
                // Positions of 0 or less are skipped, so a saved amphur that is blank or not in
                // this province's list leaves the spinner at its default.
                if(spinnerPosition>0){
                    spnAmphur.getSpn().setSelection(spinnerPosition)
                }
            }

        }


        spnAmphur.getSpn().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                // Remember the chosen amphur and load its districts
                this@BuyInsureCarVoluntaryScr012_2_Fragment.amphurName =
                    spnAmphur.getSpn().selectedItem.toString()

                for (item in amphurDataList) {
                    if (this@BuyInsureCarVoluntaryScr012_2_Fragment.amphurName == item.label) {
                        amphurId = item.id
                    }
                }

                // Each amphur selection requests districts for amphurId, and the result is
                // delivered to setUpDistrictSpinner.
                CarManager.getDistrict(getString(R.string.locale), amphurId).subscribe(
                    CylatraSubscriberImpl("get_district")
                )
            }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

    }

    override fun setUpDistrictSpinner(result: District) {

        val list = mutableListOf<String>()
        list.add("")
        for(item in result.districts){
            list.add(item.label)
            districtDataList.add(item)
        }

        spnDistrictAdapter = TipSpinnerAdapter(this.context,list)
        spnDistrict.setSpinnerAdapter(spnDistrictAdapter)

        this.assuredDetail = BuyInsureMO.assuredDetail
        this.assuredAddressList = assuredDetail!!.assuredAddressList!!
        if(this.assuredAddressList.size>0){
            val individualAddressObj = this.assuredAddressList[0]
            if(""!=individualAddressObj.district){
                val spinnerPosition = spnDistrictAdapter.getPosition(individualAddressObj.district)
                // Applies the saved district only when it is found past the blank placeholder.
                if(spinnerPosition>0){
                    spnDistrict.getSpn().setSelection(spinnerPosition)
                }
            }

        }

        spnDistrict.getSpn().onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

                // Remember the chosen district and look up the zip code
                this@BuyInsureCarVoluntaryScr012_2_Fragment.districtName =
                    spnDistrict.getSpn().selectedItem.toString()

                // districtId is set here, but the zip code request below uses the three selected
                // names instead.
                for (item in districtDataList) {
                    if (this@BuyInsureCarVoluntaryScr012_2_Fragment.districtName == item.label) {
                        districtId = item.id
                    }
                }

                // The zip code lookup is keyed by province, amphur and district names, so all
                // three must reflect the current selections when a district is chosen.
                CarManager.getZipcode(this@BuyInsureCarVoluntaryScr012_2_Fragment.provinceName!!,this@BuyInsureCarVoluntaryScr012_2_Fragment.amphurName!!,this@BuyInsureCarVoluntaryScr012_2_Fragment.districtName!!)
                    .subscribe(CylatraSubscriberImpl("get_zipcode"))

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    override fun setUpZipcodeTextView(result: Zipcode) {
        // An empty zip code in the result leaves any postal code already in the field unchanged.
        if(""!=result.zipcode){
            etAddressPostalcode.setText(result.zipcode)
        }
    }

    override fun setCarVoluntary(result: CarVoluntaryModel) {
    }

    companion object {
        /**
         * Takes no arguments; all data comes from BuyInsureMO and the network calls.
         */
        fun newInstance() = BuyInsureCarVoluntaryScr012_2_Fragment()
    }



}
