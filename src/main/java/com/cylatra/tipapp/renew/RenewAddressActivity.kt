/*
 * Collects a postal address through four linked steps: province, amphur, district and zip code.
 * Each step is loaded from the Retrofit Interface inside its own AsyncTask, and picking an item in
 * one spinner triggers the load for the next. The selected names are kept in provinceName,
 * amphurName and districtName, and the last downloaded models turn a label back into the numeric
 * id that the next request needs. When isAutoFill is set, each load also selects the matching
 * value from addressContact and starts the next load itself. Save sends one update per txID entry
 * and finishes with a result Intent once every update has returned resultCode "200".
 */
package com.cylatra.tipapp.renew

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.builderblock.widget.TipSpinner
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.renew.model.AddressContact
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.Common.AmphurModel
import com.cylatra.tipapp.service.models.Common.DistrictModel
import com.cylatra.tipapp.service.models.Common.ProvinceModel
import com.cylatra.tipapp.service.models.motor.response.MessageResult

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import java.io.IOException

class RenewAddressActivity: AppCompatActivity(), AnkoLogger {

    private lateinit var ctx: Context
    /**
     * Latest province response, kept so getProvinceId can map a selected label back to its id; it
     * stays null until the first province load succeeds.
     */
    private var provinceModelData: ProvinceModel? = null
    private var amphurModelData: AmphurModel? = null
    private var districtModelData: DistrictModel? = null
    private var progressDialogHelper: ProgressDialogHelper? = null

    /**
     * Set when prefill data exists and cleared by feedZipCode; while it is true, each load selects
     * the saved name from addressContact instead of waiting for the user.
     */
    var isShowLoading:Boolean = false
    var isAutoFill:Boolean = false
    var isOneLoading:Boolean = false
    /**
     * Counts the updates that returned "200". The activity finishes only when this count equals
     * txID.size, so one failed request keeps it open.
     */
    var updateCount = 0
    /**
     * Passed to setResult as the result code for the returned address.
     */
    private var REQUEST_UPDATE_STATUS:Int = 0

    private var provinceName: String = ""
    private var amphurName: String = ""
    private var districtName: String = ""

    /**
     * Prefill source for the auto-fill chain, and the payload built for each update on save. After
     * a save loop it holds the contact for the last txID.
     */
    var addressContact:AddressContact = AddressContact()
    var transactionId: String = ""
    /**
     * txID and txBrCode are read in pairs by index, so txBrCode needs at least as many entries as
     * txID.
     */
    var txID:ArrayList<String> = arrayListOf()
    var txBrCode:ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renew_address)

        ctx = this

        transactionId = intent.getStringExtra("TransactionID")
        txID = intent.getStringArrayListExtra("txID")
        txBrCode = intent.getStringArrayListExtra("txBrCode")

        // Listeners are attached before feedProvince sets the first adapter, so any selection made
        // by that load already reaches a listener. The blank first entry is filtered out there.
        setUpEvent()
        feedProvince(); //loading

        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(resources.getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())

        // Set Events
        findViewById<ImageButton>(R.id.btnDashboardBack).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        finish()
                    }
                }
        )
    }

    /**
     * Copies the non-blank stored fields into the text boxes. A stored province name turns on
     * isAutoFill, which lets the next province load continue the chain by itself.
     */
    private fun setUpData(){
        if(StringUtils.isNotBlank(addressContact.no)){
            findViewById<TipEditText>(R.id.txtAddressNo).setText(addressContact.no)
        }
        if(StringUtils.isNotBlank(addressContact.tSoi)){
            findViewById<TipEditText>(R.id.txtAddressMoo).setText(addressContact.tSoi)
        }
        if(StringUtils.isNotBlank(addressContact.tAddress)){
            findViewById<TipEditText>(R.id.txtAddressName).setText(addressContact.tAddress)
        }
        if(StringUtils.isNotBlank(addressContact.tRoad)){
            findViewById<TipEditText>(R.id.txtAddressStreet).setText(addressContact.tRoad)
        }
        if(StringUtils.isNotBlank(addressContact.tProvinceName)){
            isOneLoading = true
            isAutoFill = true
        }
    }

    private fun setUpEvent(){
        findViewById<TipSpinner>(R.id.ddlProvince).spn
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Index 0 of every list is the blank placeholder "", so choosing it does not
                // change the stored names or start a load.
                if( adapterView?.selectedItem!="" ) {
                    provinceName = adapterView?.selectedItem.toString()
                    if (getProvinceId(adapterView?.selectedItem.toString()) != null) {
                        // A null id means the label was not found in provinceModelData, and then
                        // no amphur request is made.
                        feedAmphur(getProvinceId(adapterView?.selectedItem.toString())!!) //loading
                    }
                    // A new province makes the old district and zip code invalid. The district
                    // list shrinks to the placeholder, and both lower names are cleared so
                    // feedZipCode cannot run with a mix of old and new values.
                    findViewById<TipSpinner>(R.id.ddlDistrict).setSpinnerAdapter(TipSpinnerAdapter(ctx, mutableListOf("")))
                    findViewById<TipEditText>(R.id.txtZipcode).setText("")
                    amphurName = ""
                    districtName = ""
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) { }
        }

        findViewById<TipSpinner>(R.id.ddlAmphur).spn
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if( adapterView?.selectedItem!="" ) {
                    amphurName = adapterView?.selectedItem.toString()
                    // districtName is cleared here, and feedDistrict replaces the district list.
                    districtName = ""
                    if (getAmphurId(adapterView?.selectedItem.toString()) != null) {
                        feedDistrict(getAmphurId(adapterView?.selectedItem.toString())!!) //loading
                    }
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }

        findViewById<TipSpinner>(R.id.ddlDistrict).spn
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if( adapterView?.selectedItem!="" ) {
                    districtName = adapterView?.selectedItem.toString()
                }
                // The zip code is looked up by names, not ids, so all three names must be
                // non-blank. Because the province and amphur listeners clear the lower names, an
                // old district never triggers a lookup.
                if (StringUtils.isNotBlank(provinceName) && StringUtils.isNotBlank(amphurName) && StringUtils.isNotBlank(districtName)){
                    feedZipCode()
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) { }
        }

        findViewById<Button>(R.id.btnSave).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {

                if( isValidForm() ) {

                    // Builds a new AddressContact for each index from the same form values. Only
                    // txID and txBrCode differ, so three txIDs send three updates for the same
                    // address.
                    txID.forEachIndexed { index, s ->

                        addressContact = AddressContact()
                        addressContact!!.no = findViewById<TipEditText>(R.id.txtAddressNo).getEditTextString()
                        addressContact!!.moo = findViewById<TipEditText>(R.id.txtAddressMoo).getEditTextString()
                        addressContact!!.tAddress = findViewById<TipEditText>(R.id.txtAddressName).getEditTextString()
                        addressContact!!.tSoi = findViewById<TipEditText>(R.id.txtAddressSoi).getEditTextString()
                        addressContact!!.tRoad = findViewById<TipEditText>(R.id.txtAddressStreet).getEditTextString()
                        addressContact!!.tProvinceName = provinceName
                        addressContact!!.tAmphurName = amphurName
                        addressContact!!.tDistrictName = districtName
                        addressContact!!.zipCode = findViewById<TipEditText>(R.id.txtZipcode).getEditTextString()

                        addressContact!!.txID = txID.get(index)
                        addressContact!!.txBrCode = txBrCode.get(index)

                        updateAddress(transactionId, addressContact!!)
                    }



                } else {
                    // Shown when isValidForm finds a required value blank; nothing is sent in that
                    // case.
                    DialogUtil.alertDialog(getString(R.string.mo_please_compleated_form_text), this@RenewAddressActivity)
                }


            }
        })
    }

    /**
     * Province is the first step of the chain. Its results fill ddlProvince and become the lookup
     * table for getProvinceId.
     */
    private fun feedProvince() {

        object : AsyncTask<String, Void, List<String>>() {

            override fun onPreExecute() {
                showLoading()
            }

            override fun doInBackground(vararg params: String?): List<String> {
                // The blank placeholder always comes first, and labels are added after it.
                // Provinces A and B give ["", "A", "B"]. On an IOException or an unsuccessful
                // response, the list holds only the placeholder.
                val strProvince = mutableListOf<String>("")
                val retrofit = Interface.retrofit.create(Interface::class.java)
                val call = retrofit.getProvince(getString(R.string.locale))
                val response = try { call.execute() } catch (e: IOException) { return strProvince }
                if (response.isSuccessful) {
                    // This field is written on the background thread, and the main thread reads it
                    // later in onPostExecute and in the listeners.
                    provinceModelData = response.body()
                    provinceModelData?.provinces?.let { obj ->
                        obj.forEach {
                            strProvince.add(it.label)
                        }
                    }
                }
                return strProvince
            }

            override fun onPostExecute(result: List<String>) {
                val spinAdapter = TipSpinnerAdapter(ctx, result)
                findViewById<TipSpinner>(R.id.ddlProvince).setSpinnerAdapter(spinAdapter)

                // During auto-fill, the saved province is selected by its label's position and the
                // amphur load starts directly.
                if (StringUtils.isNotBlank(addressContact.tProvinceName) && isAutoFill) {
                    provinceName = addressContact.tProvinceName!!
                    val spinnerPosition = spinAdapter.getPosition(provinceName)
                    findViewById<TipSpinner>(R.id.ddlProvince).spn.setSelection(spinnerPosition)

                    if(getProvinceId(addressContact.tProvinceName!!) != null){
                        feedAmphur(getProvinceId(addressContact.tProvinceName!!)!!)
                    }
                }

                // All tasks share one dialog, so whichever task finishes first dismisses it.
                hideLoading()
            }
        }.execute()

    }

    /**
     * Same pattern as feedProvince, one level down. The amphur list for provinceId fills ddlAmphur
     * and becomes the table for getAmphurId.
     */
    private fun feedAmphur(provinceId:Int) {

        object : AsyncTask<String, Void, List<String>>() {

            override fun onPreExecute() {
                showLoading()
            }

            override fun doInBackground(vararg params: String?): List<String> {
                val strAmphur = mutableListOf<String>("")
                val retrofit = Interface.retrofit.create(Interface::class.java)
                val call = retrofit.getAmphur(getString(R.string.locale), provinceId)
                val response = try { call.execute() } catch (e: IOException) { return strAmphur }
                if (response.isSuccessful) {
                    amphurModelData = response.body()
                    amphurModelData?.amphur?.let { obj ->
                        obj.forEach {
                            strAmphur.add(it.label)
                        }
                    }
                }
                return strAmphur
            }

            override fun onPostExecute(result: List<String>) {
                val spinAdapter = TipSpinnerAdapter(ctx, result)
                findViewById<TipSpinner>(R.id.ddlAmphur).setSpinnerAdapter(spinAdapter)

                // Continues the auto-fill chain by selecting the saved amphur and loading its
                // districts.
                if (StringUtils.isNotBlank(addressContact.tAmphurName) && isAutoFill) {
                    amphurName = addressContact.tAmphurName!!
                    val spinnerPosition = spinAdapter.getPosition(addressContact.tAmphurName)
                    findViewById<TipSpinner>(R.id.ddlAmphur).spn.setSelection(spinnerPosition)

                    if(getAmphurId(addressContact.tAmphurName!!) != null){
                        feedDistrict(getAmphurId(addressContact.tAmphurName!!)!!)
                    }
                }

                hideLoading()
            }
        }.execute()

    }

    /**
     * Loads the districts for amphurId into ddlDistrict. During auto-fill it selects the saved
     * district and moves straight to feedZipCode.
     */
    private fun feedDistrict(amphurId:Int) {

        object : AsyncTask<String, Void, List<String>>() {

            override fun onPreExecute() {
                showLoading()
            }

            override fun doInBackground(vararg params: String?): List<String> {
                val strDistrict = mutableListOf<String>("")
                val retrofit = Interface.retrofit.create(Interface::class.java)
                val call = retrofit.getDistrict(getString(R.string.locale) ,amphurId)
                val response = try { call.execute() } catch (e: IOException) { return strDistrict }
                if (response.isSuccessful) {
                    districtModelData = response.body()
                    districtModelData?.districts?.let { obj ->
                        for(item in obj) {
                            strDistrict.add(item.label)
                        }
                    }
                }
                return strDistrict
            }

            override fun onPostExecute(result: List<String>) {
                val spinAdapter = TipSpinnerAdapter(ctx, result)
                findViewById<TipSpinner>(R.id.ddlDistrict).setSpinnerAdapter(spinAdapter)
                if (StringUtils.isNotBlank(addressContact.tDistrictName) && isAutoFill) {
                    districtName = addressContact.tDistrictName!!
                    val spinnerPosition = spinAdapter.getPosition(addressContact.tDistrictName)
                    findViewById<TipSpinner>(R.id.ddlDistrict).spn.setSelection(spinnerPosition)
                    feedZipCode()
                }
                hideLoading()
            }
        }.execute()

    }

    /**
     * Final step. It reads the three stored names when the task runs on the background thread, not
     * when it is created.
     */
    private fun feedZipCode() {

        object : AsyncTask<String, Void, String>() {
            override fun onPreExecute() {
                showLoading()
            }

            override fun doInBackground(vararg params: String): String {
                // On an IOException or an unsuccessful response, the empty string is returned,
                // which clears the zip field.
                var zipCode = ""
                val retrofit = Interface.retrofit.create(Interface::class.java)
                val call = retrofit.getZipcode(provinceName, amphurName, districtName)
                val response = try { call.execute() } catch (e: IOException) { return zipCode }
                if (response.isSuccessful) {
                    zipCode = response.body()!!.zipcode
                }
                return zipCode
            }

            override fun onPostExecute(zipCode: String) {
                findViewById<TipEditText>(R.id.txtZipcode).setText(zipCode)

                // Reaching the zip code ends the auto-fill chain, so later selections behave as
                // normal user input.
                isOneLoading = false
                isAutoFill = false
                hideLoading()
            }
        }.execute()
    }

    /**
     * Scans the whole list and compares labels exactly. If two entries share a label, the last one
     * wins. The result is null when no province data is loaded or no label matches.
     */
    private fun getProvinceId(provinceName:String): Int? {
        var provinceId:Int? = null
        provinceModelData?.provinces?.let { obj ->
            for(item in obj) {
                if(item.label == provinceName) {
                    provinceId = item.id.toInt()
                }
            }
        }
        return provinceId
    }

    /**
     * Same lookup as getProvinceId, but over amphurModelData.
     */
    private fun getAmphurId(amphurName:String): Int? {
        var amphurId:Int? = null
        amphurModelData?.amphur?.let { obj ->
            for(item in obj) {
                if(item.label == amphurName) {
                    amphurId = item.id.toInt()
                }
            }
        }
        return amphurId
    }

    /**
     * Wraps the base context with ViewPump so inflated views get the Calligraphy font set up in
     * onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun showLoading() {
        // The helper is created on first use and reused by every later task.
        if (progressDialogHelper == null) progressDialogHelper = ProgressDialogHelper(this@RenewAddressActivity)
        progressDialogHelper?.show()
    }
    private fun hideLoading(){
        if (progressDialogHelper != null) progressDialogHelper?.dismiss()
    }

    /**
     * Requires a house number, all three names and a zip code, each non-blank after trimming. Moo,
     * soi, name and street may stay empty.
     */
    fun isValidForm():Boolean{

        var isForm = true

        if("" == findViewById<TipEditText>(R.id.txtAddressNo).getEditTextString()?.trim().toString()){
            isForm = false
        }
        if("" == provinceName?.trim().toString()){
            isForm = false
        }
        if("" == amphurName?.trim().toString()){
            isForm = false
        }
        if("" == districtName?.trim().toString()){
            isForm = false
        }
        if("" == findViewById<TipEditText>(R.id.txtZipcode).getEditTextString()?.trim().toString()){
            isForm = false
        }

        return isForm
    }

    private fun updateAddress(transactionId:String, addressModel: AddressContact) {

        object : AsyncTask<String, Void, MessageResult>() {
            override fun onPreExecute() {
                showLoading()
            }

            /**
             * The request is sent synchronously on the background thread. The body is returned
             * whether the call succeeded or not, and it is null for an error response.
             */
            override fun doInBackground(vararg params: String): MessageResult? {
                val retrofit = Interface.retrofit.create(Interface::class.java)
                val call = retrofit.updateAddressContact(transactionId , addressModel)
                val response = call.execute()
                if (response.isSuccessful) {

                    // Logging happens only when the platform allows INFO for the AnkoLogger tag.
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "addressModel Request : " + Gson().toJson(addressModel))
                    }
                    if (Log.isLoggable(loggerTag, Log.INFO)) {
                        Log.i(loggerTag, "addressModel Response : " + Gson().toJson(response.body()))
                    }

                }
                return response.body()
            }

            override fun onPostExecute(result: MessageResult?) {
                hideLoading()

                // Only a "200" result counts toward updateCount. Any other result, or a null body,
                // leaves the activity open with its loading dialog hidden.
                if(result?.resultCode == "200"){
                    updateCount++

                    if(updateCount == txID.size){
                        val returnIntent = Intent()
                        // The returned contact is the one from whichever update completes the
                        // count. It is not necessarily the first txID.
                        returnIntent.putExtra("addressContact", addressModel)
                        setResult(REQUEST_UPDATE_STATUS, returnIntent)
                        finish()
                    }

                }
            }
        }.execute()
    }

}
