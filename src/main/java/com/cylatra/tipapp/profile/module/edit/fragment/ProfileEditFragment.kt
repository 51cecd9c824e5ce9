/*
 * Collects a user's personal details in an edit form, checks them, and then either saves them at
 * once or moves on to an address step. On initialize, setupFirstLoad sets up the spinners, locks
 * some fields and links the prefix choice to the sex choice. getPreFix then loads name prefixes on
 * a background thread, and on success setProfile fills the form and installs the name filters. The
 * next button copies every field into the shared ProfileEdit object and runs validate, which can
 * first check a register code with the server. In the register flow updateProfile sends a
 * ProfileBody through ProfileManager; otherwise ProfileEditAddressFragment is added to the
 * activity.
 */
package com.cylatra.tipapp.profile.module.edit.fragment

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.AdapterView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.TipSpinnerAdapter
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.login.model.RegisterCodeResponse
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.profile.model.ProfileBody
import com.cylatra.tipapp.profile.module.ProfileEdit
import com.cylatra.tipapp.profile.network.ProfileManager
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.Common.PrefixModel
import com.cylatra.tipapp.singleton_info.User

import kotlinx.android.synthetic.main.fragment_profile_edit.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.io.IOException

/**
 * Acts as the View side of ProfileEditContractor. The presenter reports results back through
 * showAlertDialogFinishOnClick and showAlertError, and onStart and onStop start and stop it.
 */
class ProfileEditFragment : CylatraMvpFragment<ProfileEditContractor.Presenter>() , AnkoLogger, ProfileEditContractor.View{

    companion object {

        /**
         * Takes no arguments, and restoreArgument is empty, so the fragment carries no bundle
         * state.
         */
        fun newInstance(): ProfileEditFragment {
            return ProfileEditFragment()
        }

    }
    /**
     * Set in setupFirstLoad. Used to add the address fragment into
     * R.id.fragmentContainerEditProfile, so validate and checkRegisterCode depend on initialize
     * having run.
     */
    lateinit var fragmentDelegate: FragmentHelperDelegate
    /**
     * Starts on the static R.array.name_prefix list, and setProfile later replaces it with an
     * adapter over prefixItem.
     */
    lateinit var spnPrefixAdapter : TipSpinnerAdapter
    lateinit private var spnSexAdapter : TipSpinnerAdapter
    /**
     * Starts with one blank entry, so the blank label is the spinner's first choice. getPreFix
     * appends the loaded labels after it without clearing, so with labels A and B the list becomes
     * "", A, B.
     */
    var prefixItem: MutableList<String> = mutableListOf("")
    /**
     * Set only by a register-code check that returns "200" with a non-blank owner, and reset to ""
     * on "500". When the code is left blank, it keeps whatever value it already had.
     */
    var mDepIDOwner = ""
    /**
     * Read from Session in setupView. It decides whether the next button saves directly or leads
     * on to the address fragment.
     */
    var isFromRegister = false

    // Rejects input that contains any of these symbols, digits or spaces
    var filter: InputFilter = InputFilter { source, start, end, dest, dstart, dend ->
        if (source != null && "~#^|\$%*!@/()-'\":;,?{}=!\$^';,?\u00d7\u00f7<>{}\u20ac\u00a3\u00a5\u20a9%~`\u00a4\u2661\u2665_|\u300a\u300b\u00a1\u00bf\u00b0\u2022\u25cb\u25cf\u25a1\u25a0\u25c7\u25c6\u2667\u2663\u25b2\u25bc\u25b6\u25c0\u2191\u2193\u2190\u2192\u2606\u2605\u25aa:-);-):-D:-(:'(:\u0e3f&+\u221a\u03c0\u00f7\u00d7\u00b6\u2206\u00a3\u20ac\$\u00a2^\\\u00a9\u00ae\u2122\u2105[]0123456789 ".contains("" + source)) {
            ""
        } else null
    }

    override fun getLayoutView(): Int {
        return  R.layout.fragment_profile_edit
    }

    override fun bindView(view: View?) {

    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    override fun setupView() {
        // A phone number allows up to 10 characters, entered on a numeric keyboard.
        etProfileEditTelephoneNumber.maxLength = 10
        etProfileEditTelephoneNumber.setInputType(InputType.TYPE_CLASS_NUMBER)

        // The two buttons act as a pair. Each switch clears the number because the formats differ:
        // an ID card takes up to 13 digits, while a passport takes up to 40 characters of any
        // text.
        btnIdCard.setOnClickListener {
            btnIdCard.isChecked=true
            btnPassport.isChecked=false
            etProfileEditNationalId.setText("")
            etProfileEditNationalId.setInputType(InputType.TYPE_CLASS_NUMBER)
            etProfileEditNationalId.maxLength =13
        }

        btnPassport.setOnClickListener {
            btnIdCard.isChecked=false
            btnPassport.isChecked=true
            etProfileEditNationalId.setText("")
            etProfileEditNationalId.setInputType(InputType.TYPE_CLASS_TEXT)
            etProfileEditNationalId.maxLength =40
        }

        // Every field is stored in ProfileEdit before validation, so the input survives even when
        // validation fails. This is why setProfile restores from ProfileEdit once its email is
        // non-blank.
        btnProfileEditNext.setOnClickListener {

            ProfileEdit.run {
                firstName = etProfileEditName.editTextString
                lastName = etProfileEditSurname.editTextString
                birthDate = btnProfileEditBirthday.tvDate.text.toString()
                citizenId = etProfileEditNationalId.editTextString
                telNo= etProfileEditTelephoneNumber.editTextString
                email= etProfileEditEmail.editTextString
                firstNameEn= etProfileEditNameEn.editTextString
                lastNameEn= etProfileEditSurnameEn.editTextString
                lineId = etProfileEditLineId.editTextString
                friendCode =etProfileEditFriendCode.editTextString
                registerCode = etProfileEditRegisterCode.editTextString

                // The stored value is derived from the button state: with btnIdCard checked it is
                // "idCard", and anything else gives "passport".
                cardType = if(btnIdCard.isChecked) "idCard" else "passport"


                // Only the field pair for the current locale is written here. For example, a "TH"
                // locale writes prefix and gender and leaves prefixEn and genderEn at their
                // earlier values.
                if(getString(R.string.locale)== "TH"){
                    prefix = spnProfileEditNamePrefix.spn.selectedItem.toString()
                    gender = spnProfileEditSex.spn.selectedItem.toString()
                }else {
                    prefixEn = spnProfileEditNamePrefix.spn.selectedItem.toString()
                    genderEn = spnProfileEditSex.spn.selectedItem.toString()
                }
            }
            validate()
        }

        // The locale decides which names are required. In "TH" the Thai name and surname are
        // required and the English ones are optional with a hint button; any other locale reverses
        // this.
        etProfileEditFriendCode.setShowHintBtn(true)
        if(getString(R.string.locale)== "TH"){
            //TH
            etProfileEditNameEn.setRequired(false)
            etProfileEditName.setRequired(true)

            etProfileEditSurnameEn.setRequired(false)
            etProfileEditSurname.setRequired(true)

            etProfileEditNameEn.setShowHintBtn(true)
            etProfileEditSurnameEn.setShowHintBtn(true)
        }else{
            //EN
            etProfileEditName.setRequired(false)
            etProfileEditNameEn.setRequired(true)

            etProfileEditSurname.setRequired(false)
            etProfileEditSurnameEn.setRequired(true)


            etProfileEditName.setShowHintBtn(true)
            etProfileEditSurname.setShowHintBtn(true)
        }

        // The button text changes to the save label only in the register flow; otherwise the
        // layout's own label stays.
        isFromRegister = Session.isFromRegisterFlow
        if(isFromRegister) btnProfileEditNext.setText(R.string.profile_btn_save)

    }

    /**
     * The checks run in a fixed order, and the first one that fails shows an alert and returns.
     * For example, in the "TH" locale a filled name with a blank surname shows
     * profile_fill_last_name, and nothing is sent or opened.
     */
    fun validate(){
        if(getString(R.string.locale)== "TH"){
        if(StringUtils.isBlank(etProfileEditName.getEditTextString())) {
            DialogUtil.alertDialog(resources.getString(R.string.profile_fill_name), context)
            return
        }
        if(StringUtils.isBlank(etProfileEditSurname.getEditTextString())){
            DialogUtil.alertDialog(resources.getString(R.string.profile_fill_last_name), context)
            return
        }
        }else{
            if(StringUtils.isBlank(etProfileEditNameEn.getEditTextString())) {
                DialogUtil.alertDialog(resources.getString(R.string.profile_fill_name), context)
                return
            }
            if(StringUtils.isBlank(etProfileEditSurnameEn.getEditTextString())){
                DialogUtil.alertDialog(resources.getString(R.string.profile_fill_last_name), context)
                return
            }
        }

        // The number is checked only in the "TH" locale, with the ID card selected and the field
        // not blank. Passport numbers and empty IDs pass unchecked.
        if(StringUtils.isNotBlank(etProfileEditNationalId.getEditTextString())&&btnIdCard.isChecked&&getString(R.string.locale)== "TH") {
            if(!CommonServices.isNumeric(etProfileEditNationalId.getEditTextString())  || !CommonServices.isValidIdCard(etProfileEditNationalId.getEditTextString())) {
                DialogUtil.alertDialog(resources.getString(R.string.profile_card_number_invalid), context)
                return
            }
        }

        // Email is mandatory, and only a non-blank email reaches the format check below.
        if(StringUtils.isBlank(etProfileEditEmail.getEditTextString())){
            DialogUtil.alertDialog(resources.getString(R.string.profile_fill_email), context)
            return
        }

        if( !StringUtils.isBlank(etProfileEditEmail.getEditTextString()) && !CommonServices.isValidEmailAddress(etProfileEditEmail.getEditTextString())) {
            DialogUtil.alertDialog(resources.getString(R.string.profile_fill_email_invalid_email), context)
            return
        }

        // A non-blank register code defers the next step until checkRegisterCode gets a server
        // answer. A blank code continues at once with the same two branches.
        if(StringUtils.isNotBlank(etProfileEditRegisterCode.getEditTextString())){
            checkRegisterCode(etProfileEditRegisterCode.getEditTextString())
        } else{
            if (isFromRegister) {
                 updateProfile()
            } else {
                fragmentDelegate.addToActivity(ProfileEditAddressFragment.newInstance())
            }
        }

    }

    /**
     * Creation is handed to ProfileEditPresenter, which is given this view.
     */
    override fun createPresenter() {
        ProfileEditPresenter.createPresenter(this)
    }

    /**
     * setupFirstLoad must run first, because setProfile, reached through getPreFix, replaces the
     * adapters it creates and writes into its spinners.
     */
    override fun initialize() {
        setupFirstLoad()
        getPreFix()
    }
    
    private fun setupFirstLoad(){
        // The fragmentManager!! assertion throws if the fragment has no fragment manager at this
        // point.
        fragmentDelegate = FragmentHelperDelegate(fragmentManager!!, R.id.fragmentContainerEditProfile)

            // Until the prefixes load, the prefix spinner shows the static resource list.
            spnPrefixAdapter = TipSpinnerAdapter( context, resources.getStringArray(R.array.name_prefix).toList())
            spnProfileEditNamePrefix.spinnerAdapter = spnPrefixAdapter

        spnSexAdapter = TipSpinnerAdapter( context, resources.getStringArray(R.array.sex).toList())
            spnProfileEditSex.spinnerAdapter = spnSexAdapter


        val user = User
        // Email is locked for accounts without a Facebook id. For Facebook accounts it is locked
        // only when User.email is already set, so such a user without an email can type one.
        if(StringUtils.isBlank(user.userFacebookId)) {
            etProfileEditEmail.disableEditText()
        }else{
                if (StringUtils.isNotBlank(user.email)) {
                    etProfileEditEmail.disableEditText()
                }
            }

        // The membership number is read-only, and setProfile fills it from User.refCode.
        etProfileEditMembershipNo.disableEditText()

        spnProfileEditNamePrefix.spn.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The prefix is the spinner's own item: the R.array.name_prefix values until
                // setProfile swaps in the adapter built on prefixItem.
                val prefix = parent!!.getItemAtPosition(position).toString().trim()
                // Choosing prefix_boy or prefix_mr selects sex position 0. Any other label,
                // including the blank first entry of prefixItem, selects position 1.
                if (prefix == getString(R.string.prefix_boy) || prefix == getString(R.string.prefix_mr)) {
                    spnProfileEditSex.spn.setSelection(0)
                } else {
                    spnProfileEditSex.spn.setSelection(1)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    /**
     * Called only after getPreFix succeeds. If the load fails, the form stays unfilled and the
     * name filters are never installed.
     */
    private fun setProfile(){
        // A blank refCode leaves the membership field as it is.
        if(StringUtils.isNotBlank(User.refCode)){
            etProfileEditMembershipNo.setText(User.refCode)
        }

        // Nothing entered yet: fill from the stored user, otherwise restore the earlier input
        if (StringUtils.isBlank(ProfileEdit.email)) {
            val user = User
            etProfileEditName.setText(user.firstName)
            etProfileEditSurname.setText(user.lastName)
            etProfileEditNameEn.setText(user.firstNameEn)
            etProfileEditSurnameEn.setText(user.lastNameEn)
            btnProfileEditBirthday.setDate(user.birthDate)
            etProfileEditNationalId.setText(user.citizenId)
            etProfileEditTelephoneNumber.setText(user.telNo)
            etProfileEditLineId.setText(user.lineId)
            etProfileEditFriendCode.setText(user.friendCode)
            etProfileEditRegisterCode.setText(user.registerCode)

            // A stored "passport" card type switches the number field to text with a 40-character
            // limit. Any other value keeps the ID card layout.
            if (StringUtils.isNotBlank(user.cardType) && user.cardType.equals("passport")) {
                btnIdCard.isChecked = false
                btnPassport.isChecked = true
                etProfileEditNationalId.setInputType(InputType.TYPE_CLASS_TEXT)
                etProfileEditNationalId.maxLength = 40

            }
            etProfileEditEmail.setText(user.email)

            // The stored prefix is looked up among the loaded labels. If getPosition returns -1,
            // the spinner keeps its current selection.
            val prefix = if(getString(R.string.locale)== "TH") user.prefix else user.prefixEn
            spnPrefixAdapter = TipSpinnerAdapter( context, prefixItem)
            spnProfileEditNamePrefix.spinnerAdapter = spnPrefixAdapter
            if(spnPrefixAdapter.getPosition(prefix)!=-1) {
                spnProfileEditNamePrefix.spn.setSelection(spnPrefixAdapter.getPosition(prefix))
            }

            val gender = if(getString(R.string.locale)== "TH") user.gender else user.genderEn
            // The sex adapter is rebuilt from the same R.array.sex list, and the stored gender is
            // selected only if it matches an entry exactly.
            spnSexAdapter = TipSpinnerAdapter( context, resources.getStringArray(R.array.sex).toList())
            spnProfileEditSex.spinnerAdapter = spnSexAdapter
            if(spnSexAdapter.getPosition(gender)!=-1) {
                spnProfileEditSex.spn.setSelection(spnSexAdapter.getPosition(gender))
            }

        }else {
            // Restores the values copied in by the next button, so going back to this form shows
            // what the user last entered.
            val edit = ProfileEdit
            etProfileEditName.setText(edit.firstName)
            etProfileEditSurname.setText(edit.lastName)
            etProfileEditNameEn.setText(edit.firstNameEn)
            etProfileEditSurnameEn.setText(edit.lastNameEn)
            btnProfileEditBirthday.setDate(edit.birthDate)
            if (StringUtils.isNotBlank(edit.cardType) && edit.cardType.equals("passport")) {
                btnIdCard.isChecked = false
                btnPassport.isChecked = true
                etProfileEditNationalId.setInputType(InputType.TYPE_CLASS_TEXT)
                etProfileEditNationalId.maxLength = 40
            }
            etProfileEditNationalId.setText(edit.citizenId)
            etProfileEditTelephoneNumber.setText(edit.telNo)
            etProfileEditLineId.setText(edit.lineId)
            etProfileEditFriendCode.setText(edit.friendCode)
            etProfileEditRegisterCode.setText(edit.registerCode)

            etProfileEditEmail.setText(edit.email)

            val prefix =  if(getString(R.string.locale)== "TH") edit.prefix else edit.prefixEn
            spnPrefixAdapter = TipSpinnerAdapter(
                context,prefixItem
            )
            spnProfileEditNamePrefix.spinnerAdapter = spnPrefixAdapter

            if(spnPrefixAdapter.getPosition(prefix)!=-1) {
                spnProfileEditNamePrefix.spn.setSelection(spnPrefixAdapter.getPosition(prefix))
            }

            val gender = if(getString(R.string.locale)== "TH") edit.gender else edit.genderEn
            spnSexAdapter = TipSpinnerAdapter(context,
                resources.getStringArray(R.array.sex).toList())
            spnProfileEditSex.spinnerAdapter = spnSexAdapter
            if(spnSexAdapter.getPosition(gender)!=-1) {
                spnProfileEditSex.spn.setSelection(spnSexAdapter.getPosition(gender))
            }
        }

        //filter
        filterEnglish()
        // Both name filters are attached only here, once the prefixes have loaded and the form has
        // been filled.
        filterThai()

    }

    /**
     * This reruns only setupFirstLoad, which rebuilds the adapters, field locks and listener.
     * getPreFix is not called, so the form is not refilled here.
     */
    override fun restoreView() {
        setupFirstLoad()
    }

    /**
     * A null presenter is skipped, and start runs each time the fragment becomes visible.
     */
    override fun onStart() {
        super.onStart()

        presenter?.let {
            it.start()
        }
    }

    /**
     * Pairs with onStart, so the presenter stops whenever the fragment is no longer visible.
     */
    override fun onStop() {
        super.onStop()

        presenter?.let {
            it.stop()
        }
    }

    /**
     * Requests the title list for the current locale and appends each label to prefixItem on a
     * worker thread. On success it then calls setProfile on the main thread.
     */
    fun getPreFix() {
        object : AsyncTask<String, Void, Boolean>() {
            /**
             * The call runs synchronously with execute(), so it needs this background thread. A
             * network exception is treated as a failed response.
             */
            override fun doInBackground(vararg params: String): Boolean? {
                val response: Response<PrefixModel> = try {
                    Interface.retrofit.create<Interface>(Interface::class.java)
                        .getTitle(getString(R.string.locale), "SURROUND", "SURROUND")
                        .execute()
                } catch (e: IOException) {
                    return false
                }

                if (response.isSuccessful) {
                    // Labels are appended in response order after the existing entries, and a
                    // successful response is expected to have a body.
                    for (e in response.body()!!.prefixs) {
                        prefixItem.add(e.label)
                    }
                    return true
                }
                return false
            }

            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                // The task can finish after the fragment is detached or its view is destroyed. The
                // isAdded and view checks keep setProfile from touching views that no longer
                // exist.
                if (result!! && isAdded && view != null) {
                    setProfile()
                }
            }
        }.execute()
    }

    /**
     * Builds the English-only filter and puts it on the English name and surname fields.
     */
    private fun filterEnglish(){
        // English name fields accept only characters found in digitEnglish. A multi-character
        // source, such as a paste, passes only if every one of its characters appears there.
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            val allowed = context!!.getString(R.string.digitEnglish)
            // Each character between start and end is checked on its own. For a pasted "Ab", both
            // "A" and "b" must appear in digitEnglish, or the whole paste is dropped.
            if (source != null && (start until end).any { !allowed.contains(source[it]) }) {
                ""
            } else null
        }


        // Assigning filters replaces the field's entire filter array with this single filter.
        etProfileEditNameEn.editText!!.filters = arrayOf(filter)
        etProfileEditSurnameEn.editText!!.filters = arrayOf(filter)
    }

    /**
     * Builds the filter for the Thai name and surname fields. It drops input that matches English
     * text, judged against digitEnglish with its spaces removed.
     */
    private fun filterThai(){
        // The whole source is tested as one substring. A single typed character found in
        // digitEnglish is dropped, a space is kept, and a pasted run is dropped only if it appears
        // as one contiguous piece of that string.
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            if (source != null && context?.getString(R.string.digitEnglish)?.replace(" ","")!!.contains("" + source)) {
                ""
            } else null
        }

        etProfileEditName.editText!!.filters = arrayOf(filter)
        etProfileEditSurname.editText!!.filters = arrayOf(filter)
    }

    /**
     * Builds the request from ProfileEdit, which the next button has just filled, plus
     * mDepIDOwner. The card type is read again from the button state, and only the current
     * locale's prefix and gender pair is set.
     */
    private fun updateProfile(){
        val profileBody = ProfileBody().apply {
            setFirstName(ProfileEdit.firstName)
            setLastName(ProfileEdit.lastName)
            setFirstNameEn(ProfileEdit.firstNameEn)
            setLastNameEn(ProfileEdit.lastNameEn)
            setCitizenId(ProfileEdit.citizenId)
            setTelNo(ProfileEdit.telNo)
            setEmail(ProfileEdit.email)
            setFriendCode(ProfileEdit.friendCode)
            setBirthDate(ProfileEdit.birthDate)
            setLineId(ProfileEdit.lineId)
            setRegisterCode(ProfileEdit.registerCode)
            setDepIDOwner(mDepIDOwner)

            setCardType(if(btnIdCard.isChecked) "idCard" else "passport")

            if(getString(R.string.locale)== "TH"){
                setPrefix(ProfileEdit.prefix)
                setGender(ProfileEdit.gender)
            }else{
                setPrefixEn(ProfileEdit.prefixEn)
                setGenderEn(ProfileEdit.genderEn)
            }
        }

        // The locale string is sent with the body.
        ProfileManager.editUserProfile(profileBody,getString(R.string.locale))
    }

    override fun dismissDialog() {
        super.dismissDialog()
    }

    /**
     * The msg argument is not shown; the dialog always shows profile_message_update_success. On
     * OK, a first-time Facebook session opens LoginActivity and finishes; otherwise
     * Session.IsGoHome is set and the activity finishes.
     */
    override fun showAlertDialogFinishOnClick(msg: String) {
        fragmentManager?.let {
            TipDialog.showSimpleDialog(
                    it, "", getString(R.string.profile_message_update_success), "OK",
                    object : SimpleDialogClickListener {
                        override fun onDialogNeutralButtonClick(data: Bundle?) {
                            if (Session.isFaceBookFirsttime) {
                                val intent = Intent(context, LoginActivity::class.java)
                                activity?.startActivity(intent)
                                activity?.finish()
                            } else {
                                Session.IsGoHome=true
                                activity?.finish()
                            }
                        }
                    }
            )
        }

    }

    /**
     * Shows the given message in a plain alert dialog.
     */
    override fun showAlertError(msg: String) {
        DialogUtil.alertDialog(msg, context)
    }

    /**
     * The loading dialog is shown before the request is queued, and both callbacks dismiss it. A
     * "500" code clears mDepIDOwner and shows the server's description. A "200" code stores a
     * non-blank owner and continues the same way validate does. Any other code, or an unsuccessful
     * HTTP status, only dismisses the loading dialog.
     */
    private fun checkRegisterCode(registerCode:String){
        val call = Interface.retrofit
            .create<Interface>(Interface::class.java)
            .checkRegisterCode(getString(R.string.locale), registerCode)

        fragmentManager?.let {
            TipDialog.showLoadingDialog(it)
        }

        call.enqueue(object : Callback<RegisterCodeResponse?> {
            override fun onResponse(call: Call<RegisterCodeResponse?>?, response: Response<RegisterCodeResponse?>?) {
                TipDialog.dismissDialog()
                if (response!!.isSuccessful) {
                    if(response.body()!!.getResponseCode() == "500"){
                        mDepIDOwner = ""
                        DialogUtil.alertDialog(response.body()!!.getResponseDesc(),activity as Context?)
                    } else if(response.body()!!.getResponseCode() == "200"){
                        if(StringUtils.isNotBlank(response.body()!!.getDepIDOwner())){
                            mDepIDOwner = response.body()!!.getDepIDOwner()!!
                        }

                        if(isFromRegister){
                            updateProfile()
                        }else{

                            // Outside the register flow, the owner is passed to the address step
                            // through ProfileEdit. In the register flow it goes into the request
                            // body instead.
                            ProfileEdit.depIDOwner = mDepIDOwner
                            fragmentDelegate.addToActivity(ProfileEditAddressFragment.newInstance())
                        }
                    }
                }
            }
            override fun onFailure(call: Call<RegisterCodeResponse?>?, t: Throwable?) {
                TipDialog.dismissDialog()
                // A network or conversion failure shows the throwable's message in an alert, and
                // the form stays on this step.
                DialogUtil.alertDialog(t!!.message,activity as Context?)
            }
        })

    }
}
