/*
 * Runs the login and registration screens by swapping fragments (welcome, lost password steps,
 * lost username, accept terms, register, register complete) into one container through
 * addToLoginActivity, which also records the fragment that onBackPressed later inspects. setupView
 * picks the start screen: the register-complete screen on a first Facebook login, otherwise the
 * welcome screen with tappable register and skip links. The presenter is started and stopped with
 * the activity's onStart and onStop. After email registration, login() shows a loading dialog and
 * calls LoginController, and toastSuccess routes to SetPinActivity or DashboardActivity depending
 * on Session.isForgotPin. An ID card dialog collects a citizen ID or passport number and sends it
 * as a profile update through ProfileManager.
 */
package com.cylatra.tipapp.login.module.activity

import android.animation.ValueAnimator
import android.app.Dialog
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ToggleButton

import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.dashboard.module.activity.DashboardActivity
import com.cylatra.tipapp.login.model.LoginRequestField
import com.cylatra.tipapp.login.module.fragment.acceptterm.LoginAcceptTermFragment
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep1Fragment
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep2Fragment
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep3Fragment
import com.cylatra.tipapp.login.module.fragment.lostpassword.LoginLostPasswordStep4Fragment
import com.cylatra.tipapp.login.module.fragment.lostpassword.LostPasswordData
import com.cylatra.tipapp.login.module.fragment.lostusername.LoginLostUsernameFragment
import com.cylatra.tipapp.login.module.fragment.register.LoginRegisterFragment
import com.cylatra.tipapp.login.module.fragment.registercomplete.LoginRegisterCompleteFragment
import com.cylatra.tipapp.login.module.fragment.welcome.LoginWelcomeFragment
import com.cylatra.tipapp.login.network.LoginController
import com.cylatra.tipapp.pin.SetPinActivity
import com.cylatra.tipapp.profile.model.ProfileBody
import com.cylatra.tipapp.profile.network.ProfileManager
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.User

import kotlinx.android.synthetic.main.activity_login.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.dimen
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.support.v4.withArguments

class LoginActivity : CylatraMvpActivity<LoginActivityContractor.Presenter>(), LoginActivityContractor.View, AnkoLogger {

    /**
     * Last fragment passed to addToLoginActivity; onBackPressed chooses between returning to
     * welcome and finishing by its type, and null means no fragment has been shown yet.
     */
    private var currentFragment: Fragment?= null
    /**
     * Set only by login() and exposed through getIsFormRegisterEmail, so a login started from
     * email registration can be told apart.
     */
    private var isFromRegisterEmail = false
    /**
     * Guards toastSuccess in the forgot-PIN case so repeated calls start SetPinActivity only once.
     */
    private var isStartSetPin = false

    //<editor-fold desc="Override">
    override fun dismissDialog() {
        super.dismissDialog()
    }

    override fun createPresenter() {
        LoginActivityPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_login
    }

    /**
     * On a first Facebook login the bottom links are hidden and the whitespace is animated from
     * its current height to login_whitespace_height. The register-complete screen gets the User
     * names and customer type; each !! throws if that User field is still null.
     */
    override fun setupView() {
        if(Session.isFaceBookFirsttime){
            tvActivityRegister.visibility = View.GONE
            animateWhitespace(containerWhitespace.height,dimen(R.dimen.login_whitespace_height))
            addToLoginActivity(LoginRegisterCompleteFragment.newInstance().withArguments(
                    "username" to User.firstName!!,
                    "userSurname" to User.lastName!!,
                    "customerClass" to User.customerType!!
            ))
        }
        else{
            gotoWelcomeFragment()
            setBottomTextViewClickable()

        }

    }

    /**
     * Finds each link phrase inside the full sentence and spans exactly that range; for example a
     * sentence "Register or skip" with phrase "Register" gives index 0 and span 0..8. Each phrase
     * resource must occur in the sentence resource, because its index sets the span bounds.
     */
    private fun setBottomTextViewClickable(){
        val textString = getString(R.string.login_register_or_skip)
        val clickableString = getString(R.string.login_btn_wanna_register)
        val spannable = SpannableString(textString)
        val startIndexOfLink = textString.indexOf(clickableString)
        spannable.setSpan(gotoRegisterFragmentSpannable(),startIndexOfLink
                ,startIndexOfLink + clickableString.length,0)
        val clickableStringSkip = getString(R.string.login_btn_wanna_skip)
        val startIndexOfLinkSkip = textString.indexOf(clickableStringSkip)
        spannable.setSpan(skipSpannable(),startIndexOfLinkSkip
                ,startIndexOfLinkSkip + clickableStringSkip.length,0)
        tvActivityRegister.text = spannable
        // Without a LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so
        // neither link would react.
        tvActivityRegister.movementMethod = LinkMovementMethod()
    }

    private fun gotoRegisterFragmentSpannable() : ClickableSpan{
        return object : ClickableSpan(){
            override fun onClick(p0: View) {
                gotoAcceptTermFragment()
            }
        }
    }
    /**
     * Skipping finishes this activity and those below it in the task with finishAffinity before
     * starting DashboardActivity, so back from the dashboard does not lead into login.
     */
    private fun skipSpannable(): ClickableSpan{
        return object : ClickableSpan(){
            override fun onClick(p0: View) {
                ActivityCompat.finishAffinity(this@LoginActivity)
                startActivity<DashboardActivity>()
            }

        }
    }

    override fun initialize() {
        bringMonkeyToFront()
    }

    /**
     * Raises containerMonkey above its siblings so it draws over the fragment container;
     * requestLayout on the parent makes the new child order take effect. Runs on initialize and
     * again after state restore.
     */
    private fun bringMonkeyToFront() {
        containerMonkey.bringToFront()

        containerLayout.requestLayout()
    }

    /**
     * Changes the height on the view's existing LayoutParams object and returns it, so the caller
     * can assign it back and trigger a new layout pass.
     */
    fun changeContainerWhitespaceHeight(newValue: Int): ViewGroup.LayoutParams {
        val param = containerWhitespace.layoutParams
        param.height = newValue

        return param
    }

    /**
     * Each animation frame writes the current int into the whitespace height; for example 0 to 200
     * over 700 ms passes through roughly 100 at the midpoint. Assigning layoutParams again is what
     * makes each frame visible.
     */
    fun animateWhitespace(fromHeight: Int, targetHeight: Int) {
        val anim = ValueAnimator.ofInt(fromHeight, targetHeight)
        anim.addUpdateListener {
            containerWhitespace.layoutParams = changeContainerWhitespaceHeight(it.animatedValue as Int)
        }
        anim.duration = 700
        anim.start()
    }
    /**
     * Only hides the register/skip text; the whitespace height itself is not touched here or in
     * normaliseWhitespace.
     */
    fun expandWhitespace(){
        tvActivityRegister.visibility = View.GONE
    }
    fun normaliseWhitespace(){
        tvActivityRegister.visibility = View.VISIBLE
    }

    override fun restoreView() {

    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
        bringMonkeyToFront()
    }

    override fun restoreArgument(bundle: Bundle?) {

    }

    override fun bindView() {

    }

    override fun saveInstanceState(outState: Bundle?) {

    }

    /**
     * Replaces whatever is in fragmentContainer and pushes the transaction onto the back stack.
     * The four animations cover enter, exit, pop enter and pop exit.
     */
    private fun addToLoginActivity(fragment: Fragment){
        currentFragment = fragment
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_from_left, R.anim.slide_from_right, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                .replace(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit()
    }

    override fun gotoWelcomeFragment() {
        // Back at the welcome screen no password reset is under way any more.
        Session.isFromResetPassword = false
        normaliseWhitespace()
        addToLoginActivity(LoginWelcomeFragment.newInstance())
    }

    override fun gotoLostPasswordFragment(email: String) {
        normaliseWhitespace()
        // The email is stored in the shared LostPasswordData and also passed to step 1 as the
        // "email" argument.
        LostPasswordData.email = email
        addToLoginActivity(LoginLostPasswordStep1Fragment.newInstance().withArguments(
                "email" to email
        ))
    }

    override fun gotoLostPasswordStep2Fragment() {
        normaliseWhitespace()
        addToLoginActivity(LoginLostPasswordStep2Fragment.newInstance())
    }

    override fun gotoLostPasswordStep3Fragment() {
        normaliseWhitespace()
        addToLoginActivity(LoginLostPasswordStep3Fragment.newInstance())
    }

    override fun gotoLostPasswordStep4Fragment() {
        normaliseWhitespace()
        addToLoginActivity(LoginLostPasswordStep4Fragment.newInstance())
    }

    override fun gotoLostUsernameFragment() {
        normaliseWhitespace()
        addToLoginActivity(LoginLostUsernameFragment.newInstance())
    }

    /**
     * The fragment transaction is committed first and the bottom links are hidden afterwards;
     * gotoRegisterFragment uses the same order.
     */
    override fun gotoAcceptTermFragment() {
        addToLoginActivity(LoginAcceptTermFragment.newInstance())
        expandWhitespace()
    }

    override fun gotoRegisterFragment() {
        addToLoginActivity(LoginRegisterFragment.newInstance())
        expandWhitespace()
    }

    /**
     * Shows the register-complete screen and immediately starts SetPinActivity on top of it, so
     * the user sets a PIN before seeing that screen.
     */
    override fun gotoRegisterCompleteFragment(username : String,userSurname : String,customerClass : String){
        addToLoginActivity(
                LoginRegisterCompleteFragment.newInstance().withArguments(
                        "username" to username,
                        "userSurname" to userSurname,
                        "customerClass" to customerClass
                )
        )
        expandWhitespace()
        startActivity<SetPinActivity>()
    }
    //</editor-fold>

    override fun onStop() {
        super.onStop()
        // getPresenter may return null, so stop and start are skipped when no presenter exists.
        getPresenter()?.stop()
    }

    override fun onStart() {
        super.onStart()
        getPresenter()?.start()
    }

    /**
     * Returns the last visible fragment in the manager's list; last() throws
     * NoSuchElementException when none is visible.
     */
    fun getCurrentFragmentFunctionalWay() =
            supportFragmentManager.fragments?.filter { it.isVisible }?.last()

    /**
     * With no fragment shown yet, back does nothing. From lost password steps 1 to 3, lost
     * username, accept terms or register, back commits a new welcome transaction instead of
     * popping the stack. Any other fragment, such as step 4, welcome or register complete,
     * finishes the activity.
     */
    override fun onBackPressed() {
        when (currentFragment) {
            null -> return
            is LoginLostPasswordStep1Fragment,
            is LoginLostPasswordStep2Fragment,
            is LoginLostPasswordStep3Fragment,
            is LoginLostUsernameFragment,
            is LoginAcceptTermFragment,
            is LoginRegisterFragment -> gotoWelcomeFragment()
            else -> finish()
        }
    }

    /**
     * In the forgot-PIN case SetPinActivity starts at most once through isStartSetPin. Otherwise a
     * toast is shown, Session.isCheckedPin is set and the dashboard opens. Both paths finish this
     * activity.
     */
    override fun toastSuccess() {
        if (Session.isForgotPin){
            if(!isStartSetPin){
                isStartSetPin = true
                startActivity<SetPinActivity>()
            }
        }else{
            toast(getString(R.string.login_toast) + "!!")
            Session.isCheckedPin = true
            startActivity<DashboardActivity>()
        }
        finish()
    }

    override fun backToHome() {
        finish()
    }

    override fun showDialogIdCard() {
        popUpIdCard()
    }

    override fun login() {
        isFromRegisterEmail = true
        TipDialog.showLoadingDialog(supportFragmentManager)
        // The username is lowercased before it is sent; User.username!! throws if no username has
        // been set.
        LoginController.login(LoginRequestField(User.username!!.toLowerCase(),User.password,getString(R.string.locale)))
    }

    override fun getIsFormRegisterEmail(): Boolean {
        return isFromRegisterEmail
    }

    /**
     * Builds the profile update from the User singleton, replacing only the citizen ID and card
     * type and clearing both prefixes. cardType is "idCard" when the ID toggle is checked and
     * "passport" otherwise. Each optional field is copied only when it is not blank, otherwise it
     * keeps ProfileBody's default.
     */
    fun updateIdCard(idCard :String, isIdCard : Boolean){
        val profileBody = ProfileBody()
        profileBody.firstName = User.firstName
        profileBody.lastName = User.lastName
        profileBody.citizenId = idCard
        profileBody.telNo = User.telNo
        profileBody.email = User.email
        profileBody.prefix = ""
        profileBody.prefixEn = ""
        if(isIdCard)
            profileBody.cardType = "idCard"
        else
            profileBody.cardType = "passport"
        if(StringUtils.isNotBlank(User.friendCode))
            profileBody.friendCode = User.friendCode
        if(StringUtils.isNotBlank(User.firstNameEn))
            profileBody.firstNameEn = User.firstNameEn
        if(StringUtils.isNotBlank(User.lastNameEn))
            profileBody.lastNameEn = User.lastNameEn
        if(StringUtils.isNotBlank(User.registerCode))
            profileBody.registerCode = User.registerCode
        TipDialog.showLoadingDialog(supportFragmentManager)
        ProfileManager.editUserProfile(profileBody, getString(R.string.locale))
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the confirm or skip buttons, and
     * it is dismissed before either branch runs.
     */
    fun popUpIdCard(){
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.item_input_id_card_register_page)

        dialog.setCancelable(false)
        var btnConfirm = dialog.findViewById(R.id.btnConfirm) as Button
        var btnSkip = dialog.findViewById(R.id.btnSkip) as Button
        var etIdCard = dialog.findViewById(R.id.etIdCard) as EditText
        var btnIdCard = dialog.findViewById(R.id.btnIdCard) as ToggleButton
        var btnPassport = dialog.findViewById(R.id.btnPassport) as ToggleButton
        btnConfirm.setOnClickListener {
            if(!etIdCard.text.toString().isBlank()) {
                dialog.dismiss()
                // && binds tighter than ||, so the check reads (numeric and a valid ID) or
                // passport selected. For example, "AB123" with passport selected is accepted,
                // while the same text with ID card selected goes to the error dialog, whose button
                // reopens this popup.
                if(CommonServices.isNumeric(etIdCard.text.toString())&&CommonServices.isValidIdCard(etIdCard.text.toString())||!btnIdCard.isChecked) {
                    updateIdCard(etIdCard.text.toString(),btnIdCard.isChecked)
                }else {
                    alertIdCardWrong(getString(R.string.ta_message_idcard_blank))
                }
            }else {
                dialog.dismiss()
                alertIdCardWrong(getString(R.string.ta_message_idcard_blank))
            }
        }
        // Skipping follows the same path as gotoRegisterCompleteFragment but uses the User fields,
        // whose !! throw if they are null.
        btnSkip.setOnClickListener {
                dialog.dismiss()
                addToLoginActivity(
                        LoginRegisterCompleteFragment.newInstance().withArguments(
                                "username" to User.firstName!!,
                                "userSurname" to User.lastName!!,
                                "customerClass" to User.customerType!!
                        )
                )
                expandWhitespace()
                startActivity<SetPinActivity>()
        }
        // Switching to ID card clears the text and limits input to digits, at most 13 characters.
        btnIdCard.setOnClickListener {
            btnIdCard.isChecked = true
            btnPassport.isChecked = false
            etIdCard.setText("")
            etIdCard.inputType
            etIdCard.inputType = InputType.TYPE_CLASS_NUMBER
            etIdCard.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
        }
        // Switching to passport clears the text and allows free text of up to 40 characters.
        btnPassport.setOnClickListener {
            btnIdCard.isChecked = false
            btnPassport.isChecked = true
            etIdCard.setText("")
            etIdCard.inputType  = InputType.TYPE_CLASS_TEXT
            etIdCard.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(40))
        }
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // When Session.IsGoHome is set, the activity closes as soon as it returns to the
        // foreground.
        if(Session.IsGoHome){
            finish()
        }
    }

    /**
     * The dialog's neutral button reopens popUpIdCard, so the user retries entry after each
     * rejected value; a ClassCastException is swallowed and no dialog is shown.
     */
    override fun alertIdCardWrong(msg: String) {
        try {
            TipDialog.showSimpleDialog((this as FragmentActivity).supportFragmentManager, "", msg, "OK", object : SimpleDialogClickListener {
                override fun onDialogNeutralButtonClick(data: Bundle?) {
                    popUpIdCard()
                }
            })
        } catch (e: ClassCastException){

        }
    }

    /**
     * Only informs the user; the button closes the dialog without any further action.
     */
    override fun alertErrorRegister(msg: String){
        try {
            TipDialog.showSimpleDialog((this as FragmentActivity).supportFragmentManager, "", msg, "OK", object : SimpleDialogClickListener {
                override fun onDialogNeutralButtonClick(data: Bundle?) {

                }
            })
        } catch (e: ClassCastException){

        }
    }
}
