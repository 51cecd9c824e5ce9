/*
 * Runs the main dashboard screen: a toolbar, an end-side navigation drawer and a fragment
 * container that starts on the menu fragment and can stack the contact, user guide, how-to and
 * search fragments on top. At launch, initialize reads the Firebase token, asks for storage
 * permission, shows the menu and follows any push-notification extras; for a logged-in user it
 * also loads badges and the profile picture, then sends the device token and applies the saved
 * language. Several background fetches (tip alerts, renewals, car inspections, notification count)
 * each set one badge and then push the sum of the visible badges to the launcher shortcut. Login
 * state lives in the shared Token, User and Session objects, and a PIN check gates the profile and
 * policy screens, whose result comes back through onActivityResult. The back-stack size decides
 * which toolbar buttons show, so drawer clicks pop the whole stack before the presenter picks the
 * next screen.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.Manifest
import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.http.SslError
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.cylatra.tipapp.BuildConfig
import com.cylatra.tipapp.PopupChat.ChatTermActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.AssetBundle
import com.cylatra.tipapp.Util.BadgeView
import com.cylatra.tipapp.Util.BuildVersionUtil
import com.cylatra.tipapp.Util.CalendarUtil
import com.cylatra.tipapp.Util.ConvertUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.Util.ShortcutBadgerUtil
import com.cylatra.tipapp.banner.SplashDBManager
import com.cylatra.tipapp.banner.activity.SplashBannerActivity
import com.cylatra.tipapp.banner.model.SplashBanner
import com.cylatra.tipapp.banner.network.banner.BannerSplashManager
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.builderblock.network.URL
import com.cylatra.tipapp.builderblock.network.base.CylatraSubscriberImpl
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener
import com.cylatra.tipapp.buyinsure.module.activity.BuyInsureActivity
import com.cylatra.tipapp.chat.ChatLauncher
import com.cylatra.tipapp.chat.utils.ServiceSDKUtils
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.contact.module.fragment.filter.ContactFilterFragment
import com.cylatra.tipapp.contact.module.fragment.menu.ContactMenuFragment
import com.cylatra.tipapp.dashboard.module.fragment.MenuFragment
import com.cylatra.tipapp.emergency.EmergencyCallListActivity
import com.cylatra.tipapp.howTo.fragment.HowToFragment
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.motor.inspection.OrderDetailActivity
import com.cylatra.tipapp.payment.module.PaymentActivity
import com.cylatra.tipapp.payment.module.PaymentHistoryActivity
import com.cylatra.tipapp.payment.module.PaymentReferenceNumberActivity
import com.cylatra.tipapp.payment.module.PaymentScanBarCodeQRCodeActivity
import com.cylatra.tipapp.pin.PinActivity
import com.cylatra.tipapp.pin.PinResponse
import com.cylatra.tipapp.pin.SetPinActivity
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.profile.module.edit.activity.ProfileEditActivity
import com.cylatra.tipapp.profile.module.main.MainProfileActivity
import com.cylatra.tipapp.profile.module.main.MainProfileStatus
import com.cylatra.tipapp.renew.RenewNotificationActivity
import com.cylatra.tipapp.renew.RenewSearchActivity
import com.cylatra.tipapp.rewardPoint.RewardPointActivity
import com.cylatra.tipapp.service.adapter.OrderDBAdapter
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.motor.request.FindCarInspectionRequest
import com.cylatra.tipapp.service.models.motor.request.OrderRequest
import com.cylatra.tipapp.service.models.motor.response.InspectionResponse
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.cylatra.tipapp.tipalert.TipAlertDetailActivity
import com.cylatra.tipapp.tipalert.TipAlertNotificationActivity
import com.cylatra.tipapp.tipalert.model.TipAlertResponse
import com.cylatra.tipapp.userGuide.fragment.UserGuideFragment
import com.salesforce.android.chat.core.ChatCore

import io.fabric.sdk.android.Fabric
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_dashboard.*
import kotlinx.android.synthetic.main.fragment_menu.btnDashboardRenewPolicy

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.browse
import org.jetbrains.anko.error
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import pl.tajchert.nammu.Nammu
import pl.tajchert.nammu.PermissionCallback

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardActivity : CylatraMvpActivity<DashboardContractor.Presenter>(), DashboardContractor.View, ContactMenuFragment.FragmentContactListener, UserGuideFragment.FragmentUserGuide, AnkoLogger, MenuFragment.FragmentListener {

    /**
     * Set to true by gotoContact, gotoUserGuide and gotoHowTo; the next gotoMainMenu loads the
     * splash banner once and clears it, so a return from one of those fragments can show the
     * banner again.
     */
    private var backfromFragmnet: Boolean = false

    /**
     * Created in setupView and registered as the drawer listener; it is non-null from then on.
     */
    private var toggle: ActionBarDrawerToggle? = null

    /**
     * checkPushNotification fills this, product and newsId from the launching intent's extras.
     * While applicationType is non-blank, loadSplashBanner skips the banner once and blanks all
     * three, so the next call does fetch it.
     */
    private var applicationType: String? = null

    private var newsId: String? = null

    private var product: String? = null

    /**
     * Set by the first back press on the main menu with an empty stack and cleared 3000 ms later;
     * a second press inside that window reaches the default back handling, which finishes the
     * activity.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Anchored to the notification button in setupView and shows the count of unread tip alerts.
     * Several methods use it with a non-null assertion, so they must run after setupView.
     */
    private var badgeTipAlert: BadgeView? = null

    /**
     * Read here only by sumBadge, which adds its number when the badge is shown.
     */
    var badge: BadgeView? = null

    /**
     * Created lazily the first time the renewal count is positive, and anchored to the renew image
     * inside the menu fragment's renew-policy button; until then the hide and show calls on it do
     * nothing.
     */
    private var badgeNotification: BadgeView? = null

    /**
     * True while the menu is the screen in front; each goto method that leaves it sets false. In
     * onBackPressed, a false value with an empty stack is only reset to true, so the exit prompt
     * starts on the next press. Example: contact fragment open, back pops it to count 0, isMain is
     * false so it becomes true and no toast shows; the next back shows the toast.
     */
    private var isMain = true

    /**
     * Table and column in Splash.db that record the ids of splash banners already shown; insert
     * and readData use them.
     */
    private val TABLE_NAME = "splash"

    private val COLUMN_SPLASH_ID = "id"

    /**
     * Replaced by notificationCarInspection with one OrderRequest per order id stored on the
     * device, just before it starts feedCarInspection.
     */
    var orderIdList = FindCarInspectionRequest()
    var inspectionResponse = InspectionResponse()


    /**
     * Receives the sumBadge total after each badge change, and 0 from onResume when no user is
     * logged in.
     */
    val shortcut = ShortcutBadgerUtil()


    /**
     * Filled by the polling loop in initialize, then sent by sendDeviceToken and passed to both
     * getTipAlert variants in loadData.
     */
    private var fireBaseToken = ""

    /**
     * Preference keys and values for the update prompt: the server version the user answered, the
     * date of a "later" choice (formatted by df), and the status, where "1" means remind later and
     * "2" means do not update.
     */
    private val VERSION_CURRENT_IN_DEVICE = "version"
    private val DATE_LAST_DIALOG_UPDATE = "date last dialog update"
    private val STATUS_UPDATE = "status update"
    private val STATUS_UPDATE_AFFTER_FIVE = "1"
    private val STATUS_NO_UPDATE = "2"

    /**
     * Decides between request code 2 (policies) and 1 (profile) when callCheckPin opens
     * PinActivity. Only gotoMyPolicy sets it; gotoLogin, gotoProfileInfo and every activity result
     * reset it.
     */
    private var isClickPolicy = false

    /**
     * Set at the start of callCheckPin and not reset in this class, so onResume starts its own PIN
     * check at most once per activity instance; getMe can still start further checks.
     */
    private var isOpenCheckPin = false

    private var isOpenCheckPinBeforeProfile = false

    /**
     * Formats today's date for DATE_LAST_DIALOG_UPDATE in the "dd/MM/yyyy" pattern, with the
     * device's default locale.
     */
    private val df = SimpleDateFormat("dd/MM/yyyy")

    /**
     * One Retrofit service used by sendEmailFacebookUpdate and by the background tasks; getMe and
     * callCheckPin create their own from the same retrofit instance.
     */
    private val callApi = Interface.retrofit.create(Interface::class.java)

    /**
     * Written on the background thread of loadData after a successful fetch and read on the main
     * thread by setupBadgeTipAlert. It stays null until the first success, and while it is null
     * the tip-alert badge is hidden.
     */
    private var tipAlertResponse: TipAlertResponse? = null
    private var sharedPreference: SharedPreferences? = null
    /**
     * The version string returned by sendDeviceToken. onResume compares it with the stored
     * version, and the update dialog's buttons store it.
     */
    private var currentVersion: String? = null
    /**
     * Set by addNameSurname and cleared by setNavNameLogout; updateRightMenu shows it after the
     * greeting once the PIN is checked.
     */
    private var nameMember = ""

    /**
     * When true, checkFacebookFirsttime shows its dialog whatever the user's flag is. onResume
     * shows the dialog and clears the flag, and a successful PIN check clears it instead of
     * opening PinActivity.
     */
    var isCheckFacebookFirstTime = false

    /**
     * Starts the chat session with the display name built by launchChat.
     */
    private val chat = ChatLauncher()

    override fun createPresenter() {
        DashboardPresenter.createPresenter(this)
    }

    override fun getLayoutView(): Int {
        return R.layout.activity_dashboard
    }

    override fun bindView() {
        Fabric.with(this, Crashlytics())
    }

    override fun saveInstanceState(outState: Bundle?) {
    }

    override fun restoreArgument(bundle: Bundle?) {
    }

    override fun restoreInstanceState(savedInstanceState: Bundle?) {
    }

    /**
     * Assigns the lateinit fragmentHelperDelegate. gotoMainMenu, which initialize and
     * shouldDisplayHomeUp call, reads it, so setupView must run before either of them.
     */
    override fun setupView() {
        fragmentHelperDelegate = FragmentHelperDelegate(supportFragmentManager, R.id.fragmentContainerDashboard)
        setPaddingStatusBarAndNavigationBar()
        setSupportActionBar(dashboardToolbar)
        toggle = ActionBarDrawerToggle(this, drawerDashboard, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawerDashboard?.addDrawerListener(toggle!!)
        toggle?.syncState()

        // Runs on every back-stack change. With an empty stack shouldDisplayHomeUp also calls
        // gotoMainMenu, so popping the last fragment puts the menu back in front.
        supportFragmentManager
                .addOnBackStackChangedListener(
                        FragmentManager.OnBackStackChangedListener { this.shouldDisplayHomeUp() }
                )

        // Creates the tip-alert badge that setupBadgeTipAlert, enableSearchButton and gotoContact
        // later show or hide.
        badgeTipAlert = BadgeView(baseContext, btnDashboardNotification)
        badgeTipAlert!!.setBadgePosition(2)
        badgeTipAlert!!.setBadgeMargin(1)
        Log.v("DEBUG_BADGE", "createBadge")

        setActionBarEvent()

        setNavigationEvent()

        // Sets the toolbar for the empty stack at startup. That path also calls gotoMainMenu, so
        // the menu fragment is placed here as well.
        shouldDisplayHomeUp()

    }

    /**
     * Wires the toolbar buttons. The toolbar back button does the same drawer and pop steps as
     * onBackPressed but skips the double-press exit logic.
     */
    private fun setActionBarEvent() {
        btnDashboardBack.setOnClickListener {
            disableSearchButton()
            // With an empty stack the button does nothing; otherwise it clears the policy flag,
            // hides the keyboard and either closes an open drawer or pops one fragment through the
            // default back handling.
            if (supportFragmentManager.backStackEntryCount > 0) {
                MainProfileStatus.isMypolicy = false
                hideSoftKeyboard()
                if (isDrawerOpen()) {
                    closeDrawer()
                } else if (onNothingStack()) {
                    gotoMainMenu()
                } else {
                    super.onBackPressed()
                }
            }
        }
        btnDashboardHamburger.setOnClickListener {
            drawerDashboard.openDrawer(Gravity.END)
        }
        // Replaces the container with the contact filter and adds the change to the back stack, so
        // back pops it and the listener above restores the toolbar.
        btnDashboardSearch.setOnClickListener {
            supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_from_left, R.anim.slide_from_right, R.anim.fragment_pop_enter, R.anim.fragment_pop_exit)
                    .replace(R.id.fragmentContainerDashboard, ContactFilterFragment.newInstance() as Fragment)
                    .addToBackStack(null)
                    .commit()
        }
    }

    /**
     * Sets every drawer label again from the current resources, so a language change shows at
     * once, then resets the title to the main menu.
     */
    override fun onChangeLanguageClicked() {
        updateRightMenu()
        setDashboardTitle(R.string.db_menu_label_main_menu)
    }

    /**
     * The tags set here are the values passed to presenter.onMenuEventClicked, which picks the
     * screen; a changed tag string must match what the presenter expects.
     */
    private fun setNavigationEvent() {
        btnNavViewMainMenu.tag = "menu_main"
        btnNavViewProfile.tag = "menu_profile"
        btnNavViewBuyInsurance.tag = "menu_buy_insure"
        btnNavViewPayment.tag = "menu_payment"
        btnNavViewTakePicture.tag = "menu_take_picture"
        btnNavViewPrivilege.tag = "menu_privilege"
        btnNavViewClaim.tag = "menu_claim"
        btnNavViewContact.tag = "menu_contact"
        btnNavViewUserGuide.tag = "my_user_guide"
        btnNavViewHowTo.tag = "menu_how_to"
        btnNavViewEmergency.tag = "button_emergency_call"
        btnNavViewLogout.tag = "logout"

        val typefaceTitle = Typeface.createFromAsset(assets, getString(R.string.font))
        tvDashboardTitle.typeface = typefaceTitle
        tvNavViewName.typeface = typefaceTitle

        // Each drawer button gets the title font and the same handler: pop the whole fragment
        // stack and close the drawer, then pass the button's tag to the presenter. The set's order
        // does not matter here.
        hashSetOf(
                btnNavViewMainMenu,
                btnNavViewProfile,
                btnNavViewBuyInsurance,
                btnNavViewPayment,
                btnNavViewTakePicture,
                btnNavViewPrivilege,
                btnNavViewClaim,
                btnNavViewContact,
                btnNavViewUserGuide,
                btnNavViewHowTo,
                btnNavViewEmergency,
                btnNavViewLogout)
                .forEach {
                    it.typeface = typefaceTitle
                    it.setOnClickListener {
                        clearFragmentStack()
                        presenter.onMenuEventClicked(it.tag)
                    }
                }

        btnDashboardNotification.setOnClickListener {
            startActivity<TipAlertNotificationActivity>()
        }
        btnEmergencyCall.setOnClickListener {
            val intent = Intent(this, EmergencyCallListActivity::class.java)
            startActivity(intent)
        }
    }

    /**
     * Resets the drawer header for a logged-out user: the name and marks are hidden, the picture
     * falls back to the default drawable when User holds no bitmap, and nameMember is cleared so
     * updateRightMenu cannot show an old name.
     */
    override fun setNavNameLogout() {
        tvNavViewName.visibility = View.INVISIBLE
        tvNavViewMarks.visibility = View.INVISIBLE
        setImageProfile()
        nameMember =""
    }

    /**
     * Sets the default font for inflated views through ViewPump and Calligraphy, then runs the
     * startup sequence.
     */
    override fun initialize() {
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(resources.getString(R.string.font))
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build())
        // Logs only whether an access token is present, never the token itself.
        LogHelper.i("Dasboard", "Tokent Result = " + (if (StringUtils.isNotBlank(Token.getMAccessToken())) "present" else "absent"))
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Try up to three times to read the Firebase token
        var count = 0
        // The token can be blank early in the process life, so it is read up to three times with
        // no delay between reads. If all three reads are blank the field keeps its initial value
        // and later calls send it unchanged.
        while (fireBaseToken == "" && count < 3) {
            if (StringUtils.isNotBlank(FirebaseInstanceId.getInstance()?.token)) {
                fireBaseToken = FirebaseInstanceId.getInstance()?.token.toString()
            }
            count++
        }
        // Permission, menu and push-notification handling run for every user; tip alerts, renewals
        // and the Facebook picture load only when an access token is present.
        requestPermission()
        gotoMainMenu()
        checkPushNotification()
        if (StringUtils.isNotBlank(Token.getMAccessToken())) {

            loadData()
            feedRenewNotification()
            if (StringUtils.isNotBlank(User.getUserFacebookId())) {
                feedImageFacebookProfile(User.getUserFacebookId()!!)
            }
        }
        // Runs whether or not a user is logged in; the version it returns drives the update
        // dialog.
        sendDeviceToken()
        // A blank saved label defaults to Thai. A label equal to LANGUAGE_TH selects Thai and any
        // other non-blank label selects English, and setUpLanguage writes the chosen code back to
        // preferences. Example: a blank label becomes LANGUAGE_TH and is saved; an English label
        // keeps English.
        var languageLabel = sharedPreference?.getString(ConstantCommon.getLANGUAGE_LABEL(), "")

        if (languageLabel!!.isBlank()) {
            languageLabel = ConstantCommon.getLANGUAGE_TH()
            setUpLanguage(ConstantCommon.getLANGUAGE_TH())
            Session.languageResource = ConstantCommon.getLANGUAGE_TH()
        }
        if (languageLabel == ConstantCommon.getLANGUAGE_TH()) {
            setUpLanguage(ConstantCommon.getLANGUAGE_TH())
            Session.languageResource = ConstantCommon.getLANGUAGE_TH()
        } else {
            setUpLanguage(ConstantCommon.getLANGUAGE_EN())
            Session.languageResource = ConstantCommon.getLANGUAGE_EN()
        }
        // Runs last, so the email or first-time dialog opens after the language is set.
        checkEmailFacebook()
    }

    /**
     * Shown only to a user with a username but no email: a non-cancelable dialog asks for an
     * email. Submit is handled by CheckEmailFacebookClickListener, skip just dismisses it, and
     * "don't use email" logs the user out. A user with both username and email goes on to the
     * Facebook first-time check, and one without a username gets neither dialog.
     */
    internal fun checkEmailFacebook() {
        if (StringUtils.isNotBlank(User.getUsername()) && StringUtils.isBlank(User.getEmail())) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.item_input_email_main_page)
            dialog.setCancelable(false)

            val submit = dialog.findViewById<Button>(R.id.btnConfirm)
            val cancle = dialog.findViewById<Button>(R.id.btnSkip)
            val edEmail = dialog.findViewById<EditText>(R.id.edEmailUpdate)
            val btnDontUseEmail = dialog.findViewById<Button>(R.id.btnDontUseEmail)

            submit.setOnClickListener(CheckEmailFacebookClickListener(this, edEmail, dialog))
            btnDontUseEmail.visibility = View.VISIBLE
            // Uses the same logout steps as the positive button of showChoiceDialog: the presenter
            // logs out, then the local token, the Facebook id and the Facebook SDK access token
            // are cleared.
            btnDontUseEmail.setOnClickListener{
                presenter.logout()
                Token.setMAccessToken("")
                User.setUserFacebookId("")
                AccessToken.setCurrentAccessToken(null)
                dialog.dismiss()
            }
            cancle.setOnClickListener(DismissDialogClickListener(dialog))

            dialog.show()

        } else if (StringUtils.isNotBlank(User.getUsername())) {
            checkFacebookFirsttime()
        }
    }

    /**
     * Shows when the user's Facebook first-time flag is "Y" or isCheckFacebookFirstTime is set.
     * The update button opens profile editing with fromRegister set and marks
     * Session.isFaceBookFirsttime, which onResume clears on return; the other button opens the
     * reward-point screen.
     */
    private fun checkFacebookFirsttime() {
        if (User.getFacebookFirsttime() == "Y" || isCheckFacebookFirstTime) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.item_warning_facebook_register)
            dialog.setCancelable(false)
            val btn = dialog.findViewById<Button>(R.id.btnWarningUpdate)
            val btnShowTipSociety = dialog.findViewById<Button>(R.id.btnShowTipSociety)

            btn.setOnClickListener {
                val intent = Intent(this, ProfileEditActivity::class.java)
                intent.putExtra("fromRegister", true)
                Session.isFaceBookFirsttime = true
                startActivity(intent)
                dialog.dismiss()
            }
            btnShowTipSociety.setOnClickListener {
                gotoPrivilege()
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Sends the new email without blocking, with the locale string and a "Y" argument;
     * SendEmailFacebookCallback gets the response and the email. User.getId must be non-null, or
     * the assertion throws before the call is built.
     */
    internal fun sendEmailFacebookUpdate(email: String) {
        val call = callApi.sendEmailUpdate(User.getId()!!,
                email,
                getString(R.string.locale),
                "Y",
                Token.getBearerToken(),
                "application/json")

        LogHelper.i("urlsendEmail", call.request().url().toString())
        call.enqueue(SendEmailFacebookCallback(this, email))
    }

    /**
     * Opens the screen named by a push payload: the news type opens the tip-alert detail for
     * newsId, and the renew type opens the renewal list. Any other or blank type opens nothing,
     * but the values stay set, so loadSplashBanner skips the banner once.
     */
    private fun checkPushNotification() {
        applicationType = intent?.extras?.getString(ConstantCommon.getFIRE_BASE_APPLICATION_TYPE_LABEL())
        product = intent?.extras?.getString(ConstantCommon.getFIRE_BASE_PRODUCT_LABEL())
        newsId = intent?.extras?.getString(ConstantCommon.getFIRE_BASE_ID_LABEL())
        info("page dasboard  : $applicationType")
        if (StringUtils.isNotBlank(applicationType)) {
            if (applicationType == ConstantCommon.getFIRE_BASE_DATA_PAGE_NEWS()) {
                val intent = Intent(this, TipAlertDetailActivity::class.java)
                intent.putExtra(ConstantCommon.getID(), newsId)
                startActivity(intent)
            } else if (applicationType == ConstantCommon.getFIRE_BASE_DATA_PAGE_RENEW()) {
                val intent = Intent(this, RenewNotificationActivity::class.java)
                startActivity(intent)
            }
        }
    }


    override fun showAlertDialogNoLogin() {
        super.showAlertDialog(getString(R.string.db_you_havent_logged_in))
    }

    /**
     * On each start, checkInternetConnection loads tip alerts and the splash banner, or alerts
     * that the connection is lost. Renewals and the profile label refresh only for a logged-in
     * user whose PIN is checked, and the title is reset to the main menu even if a fragment is
     * showing.
     */
    override fun onStart() {
        super.onStart()
        checkInternetConnection()
        if (StringUtils.isNotBlank(Token.getMAccessToken())) {
            if (Session.isCheckedPin) {
                feedRenewNotification()
                showProfileButton()
            }
        }
        presenter?.start()
        setDashboardTitle(R.string.db_menu_label_main_menu)
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * Handles the one-shot Session flags in order: go home resets the session and runs the back
     * logic, go to tip society opens rewards, and open chat launches chat. Between them it shows
     * any pending Facebook first-time dialog and refreshes data.
     */
    override fun onResume() {
        super.onResume()
        Log.d("onResume","onResume")
        Session.isFaceBookFirsttime = false
        if (Session.IsGoHome) {
            Session.ResetSession()
            onBackPressed()
        }
        if (Session.isGotoTipSociety) {
            Session.isGotoTipSociety = false
            gotoPrivilege()
        }

        if (isCheckFacebookFirstTime) {
            checkFacebookFirsttime()
            isCheckFacebookFirstTime = false
        }
        // Logs the back-stack count only when INFO logging is enabled for this tag.
        val TAG = loggerTag
        if (Log.isLoggable(TAG, Log.INFO)) {
            Log.i(TAG, "backstack : " + supportFragmentManager.backStackEntryCount)
        }
        // A full refresh needs the menu in front and a checked PIN: tip alerts, car inspections,
        // and for a logged-in user renewals and the profile (getMe returns at once when a username
        // is already known). Otherwise only car inspections refresh.
        if (supportFragmentManager.backStackEntryCount == 0 && Session.isCheckedPin) {
            loadData()
            notificationCarInspection()
            if (StringUtils.isNotBlank(Token.getMAccessToken())) {
                feedRenewNotification()
                getMe(Token.getBearerToken(), false)
            } else {
                shortcut.setBadgeCount(0)
            }
            btnEmergencyCall.visibility = View.VISIBLE
            // After a "do not update" choice, the dialog is shown again on resume to the main
            // menu only when the server version differs from the stored one.
            if (sharedPreference?.getString(STATUS_UPDATE, "") == STATUS_NO_UPDATE) {
                currentVersion?.let {
                    if (it.isNotBlank() && it != sharedPreference?.getString(VERSION_CURRENT_IN_DEVICE, "")) showDialogUpdate(it)
                }
            }
        } else {
            notificationCarInspection()
        }
        // With the PIN not yet checked, the check runs with false: a "00" result just relabels the
        // menu, and any other result code opens SetPinActivity.
        if(!Session.isCheckedPin){
            if(!isOpenCheckPin){
                callCheckPin(false)
            }
        }

        if(Session.isOpenChat){
            launchChat()
        }
        // Cleared whether or not chat launched, so a flag set elsewhere starts chat on one resume
        // only.
        Session.isOpenChat = false


    }

    /**
     * Assigned in setupView; every fragment change in this class goes through it.
     */
    lateinit var fragmentHelperDelegate: FragmentHelperDelegate

    private val currentFragment: Fragment?
        get() = fragmentHelperDelegate.getCurrentFragment()

    /**
     * Compares by class, so a new instance of the fragment class already in front is dropped and
     * no transaction runs; a null current fragment always lets the replace go ahead.
     */
    private fun replaceToActivity(fragment: Fragment) {
        if (currentFragment?.javaClass != fragment.javaClass) {
            fragmentHelperDelegate.replaceToActivity(fragment)
        }
    }

    /**
     * Same class check as replaceToActivity, but the new fragment is added on top of the current
     * one rather than replacing it.
     */
    private fun addToActivity(fragment: Fragment) {
        if (currentFragment?.javaClass != fragment.javaClass) {
            fragmentHelperDelegate.addToActivity(fragment)
        }
    }

    /**
     * With a token in LoginStorage, restores Token from it (the stored value is passed as both
     * tokens) and loads the profile with the PIN check on; otherwise it opens LoginActivity. getMe
     * does nothing when User already has a username.
     */
    override fun gotoLogin() {
        isClickPolicy =  false
        MainProfileStatus.isMypolicy = false
        if (StringUtils.isNotBlank(LoginStorage.getAccessToken())) {
            Token.init(LoginStorage.getAccessToken(), LoginStorage.getAccessToken(), 0)
            getMe(Token.getBearerToken(), true)
        } else {
            startActivity<LoginActivity>()
        }
    }

    /**
     * The greeting is built from User's Thai or English names depending on the locale string, not
     * from the argument; the argument is only kept in nameMember for updateRightMenu.
     */
    override fun addNameSurname(name: String) {
        tvNavViewName.visibility = View.VISIBLE
        if (getString(R.string.locale) == "TH") {
            tvNavViewName.text = getString(R.string.db_hello) + " " + User.getFirstName() + " " + User.getLastName()
        } else {
            tvNavViewName.text = getString(R.string.db_hello) + " " + User.getFirstNameEn() + " " + User.getLastNameEn()
        }
        nameMember = name;
    }

    /**
     * Besides showing logout, resets the stored renewal count and hides its badge.
     */
    override fun showLogoutButton() {
        btnNavViewLogout.visibility = View.VISIBLE
        Session.countRenewNotification = 0
        badgeNotification?.hide()
    }

    override fun hideProfileButton() {
        btnNavViewProfile.text = getString(R.string.db_menu_label_logged_in)
    }


    override fun showProfileButton() {
        btnNavViewProfile.text = getString(R.string.db_menu_label_profile)
    }

    /**
     * Reloads tip alerts; with no access token, loadData also clears the renewal count and badge.
     */
    override fun hideLogoutButton() {
        btnNavViewLogout.visibility = View.INVISIBLE
        loadData()
    }

    override fun addMarks(marks: String) {
    }

    /**
     * Confirms logout. OK makes the presenter log out and clears the local access token, the
     * Facebook id and the Facebook SDK token; cancel only dismisses.
     */
    override fun showChoiceDialog() {
        TipDialog.showChoiceDialog(supportFragmentManager, "", getString(R.string.db_confirm_logout), getString(R.string.db_generic_button_ok), getString(R.string.db_generic_button_cancel), object : ChoiceDialogClickListener {
            override fun onDialogPositiveButtonClick(data: Bundle?) {
                presenter.logout()
                Token.setMAccessToken("")
                User.setUserFacebookId("")
                AccessToken.setCurrentAccessToken(null)
            }

            override fun onDialogNegativeButtonClick(data: Bundle?) {
                dismissDialog()
            }
        })
    }

    /**
     * Popping with a null name and the inclusive flag removes every entry at once. The back-stack
     * listener then sees an empty stack and calls gotoMainMenu, which is why drawer clicks start
     * here.
     */
    private fun clearFragmentStack() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        closeDrawer()
    }

    override fun setDashboardTitle(resId: Int) {
        tvDashboardTitle.setText(resId)
    }

    private fun hasBackStack(): Boolean {
        return supportFragmentManager.backStackEntryCount > 0
    }

    /**
     * With a back stack: show back, hide the hamburger (which locks the drawer closed) and hide
     * notifications. With an empty stack the reverse, and the menu fragment is shown.
     */
    private fun shouldDisplayHomeUp() {
        if (hasBackStack()) {
            enableBackButton()
            disableHomeButton()
            disableNotificationButton()
        } else {
            disableBackButton()
            enableHomeButton()
            enableNotificationButton()
            gotoMainMenu()
        }
    }

    private fun disableBackButton() {
        animateFadeGone(btnDashboardBack)
    }

    private fun enableBackButton() {
        animateFadeShow(btnDashboardBack)
    }

    private fun disableHomeButton() {
        drawerDashboard.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        animateFadeGone(btnDashboardHamburger)
    }

    private fun enableHomeButton() {
        drawerDashboard.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        animateFadeShow(btnDashboardHamburger)
    }

    /**
     * Besides showing the button, re-shows the renewal badge, recounts the tip-alert badge from
     * the last response and shows the emergency button.
     */
    private fun enableNotificationButton() {
        drawerDashboard.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        animateFadeShow(btnDashboardNotification)
        badgeNotification?.show()
        setupBadgeTipAlert()
        animateFadeShow(btnEmergencyCall)
    }

    private fun disableNotificationButton() {
        drawerDashboard.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        animateFadeGone(btnDashboardNotification)
        badgeNotification?.hide()
        badgeTipAlert?.hide()
    }

    /**
     * Hides the tip-alert badge and the notification button at once, without the fade;
     * badgeTipAlert must already exist.
     */
    override fun enableSearchButton() {
        animateFadeShow(btnDashboardSearch)
        badgeTipAlert!!.hide()
        btnDashboardNotification.visibility = View.GONE
    }

    override fun disableSearchButton() {
        animateFadeGone(btnDashboardSearch)
    }

    /**
     * From Lollipop on, the window draws behind the system bars, so the toolbar and drawer are
     * padded by the status-bar height and the fragment container by the navigation-bar height.
     */
    private fun setPaddingStatusBarAndNavigationBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
            dashboardToolbar.setPadding(0, getStatusBarHeight(), 0, 0)
            navDashboardLv2.setPadding(0, getStatusBarHeight(), 0, 0)
            fragmentContainerDashboard.setPadding(0, 0, 0, getSoftButtonsBarSizePort())
        }
    }

    /**
     * The navigation-bar height is the real display height minus the usable height. Example: real
     * 1920 px and usable 1794 px give 126 px; equal heights, or API levels below 17, give 0.
     */
    private fun getSoftButtonsBarSizePort(): Int {
        // getRealMetrics is only available with API 17 and +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            val usableHeight = metrics.heightPixels
            windowManager.defaultDisplay.getRealMetrics(metrics)
            val realHeight = metrics.heightPixels
            return if (realHeight > usableHeight)
                realHeight - usableHeight
            else
                0
        }
        return 0
    }

    /**
     * Reads the framework's status_bar_height dimension; if the identifier lookup returns 0 the
     * height is 0 and no top padding is added.
     */
    private fun getStatusBarHeight(): Int {
        var result = 0
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    private fun isDrawerOpen(): Boolean {
        return drawerDashboard.isDrawerOpen(Gravity.END)
    }

    /**
     * The first block closes the drawer, re-shows the menu, or pops one fragment. If the stack is
     * then empty, the exit rule applies: on the menu, the first press shows a toast and starts a 3
     * s window and a second press inside it finishes through the default handling; off the menu it
     * only sets isMain.
     */
    override fun onBackPressed() {
        hideSoftKeyboard()
        disableSearchButton()
        if (isDrawerOpen()) {
            closeDrawer()
        } else if (onNothingStack()) {
            gotoMainMenu()
        } else {
            super.onBackPressed()
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            if (isMain) {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed()
                    return
                }
                this.doubleBackToExitPressedOnce = true
                Toast.makeText(this, getString(R.string.message_close_application), Toast.LENGTH_LONG).show()
                // Handler() binds to the main thread's looper here, so the reset runs on the UI
                // thread after 3000 ms.
                Handler().postDelayed(Runnable { doubleBackToExitPressedOnce = false }, 3000)
            } else {
                isMain = true
            }
        }
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private fun hideSoftKeyboard() {
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    private fun showBackgroundMascot() {
        animateFadeShow(ivMascotDashboard)
    }

    private fun hideBackgroundMascot() {
        animateFadeInvisible(ivMascotDashboard)
    }

    /**
     * True only when no fragment is stacked and the drawer is closed.
     */
    private fun onNothingStack(): Boolean {
        return !hasBackStack() && !isDrawerOpen()
    }

    private fun closeDrawer() {
        drawerDashboard.closeDrawer(Gravity.END)
    }

    private fun openDrawer() {
        drawerDashboard.openDrawer(Gravity.END)
    }

    /**
     * Shows the mascot and title, and loads the splash banner once after a return from a stacked
     * fragment. If the delegate already holds a MenuFragment it first clears the back stack to
     * entry 0; both branches then replace with a new MenuFragment, which replaceToActivity drops
     * when a MenuFragment is already in front.
     */
    override fun gotoMainMenu() {
        showBackgroundMascot()
        setDashboardTitle(R.string.db_menu_label_main_menu)

        if(backfromFragmnet){
            loadSplashBanner()
            backfromFragmnet = false
        }
        if (fragmentHelperDelegate.contain(MenuFragment::class.java.simpleName)) {
            fragmentHelperDelegate.clearBackStackTo(0)
            replaceToActivity(MenuFragment.newInstance())
        } else {
            replaceToActivity(MenuFragment.newInstance())
        }
    }

    /**
     * Without a session token, a token stored in LoginStorage is restored and the profile loaded,
     * with a PIN check only if none has passed yet; with no stored token LoginActivity opens. With
     * a session token, a checked PIN opens the profile directly, otherwise PinActivity opens with
     * request code 1, which onActivityResult handles.
     */
    override fun gotoProfileInfo() {
        isMain = false
        isClickPolicy =  false
        MainProfileStatus.isMypolicy = false
        if(StringUtils.isBlank(Token.getMAccessToken())){
            if (StringUtils.isNotBlank(LoginStorage.getAccessToken())) {
                Token.init(LoginStorage.getAccessToken(), LoginStorage.getAccessToken(), 0)
                if(Session.isCheckedPin){
                    getMe(Token.getBearerToken(), false)
                }else{
                    getMe(Token.getBearerToken(), true)
                }
            } else {
                startActivity<LoginActivity>()
            }
        }else{
            if(Session.isCheckedPin) {
                showBackgroundMascot()
                MainProfileStatus.isMypolicy = false
                startActivity<MainProfileActivity>()
            }else{
                val intent = Intent(applicationContext, PinActivity::class.java)
                intent.putExtra("requestCode", 1)
                startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * Same flow as gotoProfileInfo, but it marks the policy view (isClickPolicy and isMypolicy)
     * and uses request code 2, so the profile screen opens on the policies.
     */
    override fun gotoMyPolicy() {
        isMain = false
        isClickPolicy = true
        MainProfileStatus.isMypolicy = true
        if(StringUtils.isBlank(Token.getMAccessToken())){
            if (StringUtils.isNotBlank(LoginStorage.getAccessToken())) {
                Token.init(LoginStorage.getAccessToken(), LoginStorage.getAccessToken(), 0)
                if(Session.isCheckedPin){
                    getMe(Token.getBearerToken(), false)
                }else{
                    getMe(Token.getBearerToken(), true)
                }
            } else {
                startActivity<LoginActivity>()
            }
        }else{
            if(Session.isCheckedPin) {
                showBackgroundMascot()
                startActivity<MainProfileActivity>()
            }else{
                val intent = Intent(applicationContext, PinActivity::class.java)
                intent.putExtra("requestCode", 2)
                startActivityForResult(intent, 2)
            }
        }
    }

    override fun gotoPrivilege() {
        startActivity<RewardPointActivity>()
    }

    override fun gotoBuyInsure() {
        startActivity<BuyInsureActivity>()
    }

    override fun gotoPayment() {
        startActivity<PaymentActivity>()
    }

    override fun gotoPaymentReferenceNumber() {
        PageStatusCommon.setFinishStatus(false)
        startActivity(Intent(applicationContext, PaymentReferenceNumberActivity::class.java))
    }

    override fun gotoPaymentBillDetail() {
        PageStatusCommon.setFinishStatus(false)
        isMain = false
        hideBackgroundMascot()
    }

    /**
     * The scanner screen opens only if Nammu reports the camera permission granted; a refusal
     * leaves the dashboard with the scanner title and the mascot hidden.
     */
    override fun gotoPaymentBarcodeScanner() {
        PageStatusCommon.setFinishStatus(false)
        isMain = false
        hideBackgroundMascot()
        setDashboardTitle(R.string.db_menu_label_payment_barcode_scanner)
        checkCameraPermission()
    }

    override fun gotoPaymentPaymentHistory() {
        PageStatusCommon.setFinishStatus(false)
        hideBackgroundMascot()
        setDashboardTitle(R.string.db_menu_label_payment_payment_history)
        startActivity<PaymentHistoryActivity>()
    }

    override fun gotoTakePicture() {
        PageStatusCommon.setFinishStatus(false)
        startActivity<OrderDetailActivity>()
    }

    /**
     * Adds the contact fragment on top of the menu instead of replacing it, and hides the
     * notification button, tip-alert badge and emergency button. backfromFragmnet makes the later
     * return to the menu load the splash banner.
     */
    override fun gotoContact() {
        PageStatusCommon.setFinishStatus(false)
        hideBackgroundMascot()
        setDashboardTitle(R.string.db_menu_label_contact_title)
        badgeTipAlert!!.hide()
        animateFadeGone(btnDashboardNotification)
        animateFadeGone(btnEmergencyCall)
        addToActivity(ContactMenuFragment.newInstance())
        isMain = false
        backfromFragmnet = true
    }

    /**
     * Shows a loading dialog and checks agent availability without blocking, through the chat SDK
     * built from ServiceSDKUtils; AvailabilityResultHandler receives the result.
     */
    override fun gotoChat() {

        val builder = ServiceSDKUtils.getChatConfigurationBuilder(this)
        val configuration = builder.build()
        val client = ChatCore.configureAgentAvailability(configuration)
        TipDialog.showLoadingDialog(supportFragmentManager)
        client.check().onResult(AvailabilityResultHandler(this))

    }

    /**
     * A logged-in user goes straight to chat; a logged-out user first sees ChatTermActivity.
     */
    internal fun chat(){
        if (StringUtils.isNotBlank(Token.getMAccessToken())) {
            launchChat()
        } else {
            startActivity<ChatTermActivity>()
        }
    }

    /**
     * Builds the name from the non-blank parts in the locale's language. Example: first name "A"
     * with a blank last name gives "A " with a trailing space, a blank first name with last name
     * "B" gives "B", and a logged-out user gives an empty name.
     */
    private fun launchChat(){
        var name = ""
        if (StringUtils.isNotBlank(Token.getMAccessToken())) {
            if (getString(R.string.locale) == "TH") {
                if (StringUtils.isNotBlank(User.getFirstName())) {
                    name = User.getFirstName() + " "
                }
                if (StringUtils.isNotBlank(User.getLastName())) {
                    name += User.getLastName()
                }
            } else {
                if (StringUtils.isNotBlank(User.getFirstNameEn())) {
                    name = User.getFirstNameEn() + " "
                }
                if (StringUtils.isNotBlank(User.getLastNameEn())) {
                    name += User.getLastNameEn()
                }
            }
        }
        chat.launchChat(this, name)
    }


    /**
     * Same pattern as gotoContact: hides the notification and emergency buttons, adds the user
     * guide on top, and marks the later return for the splash banner.
     */
    override fun gotoUserGuide() {
        hasBackStack()
        hideBackgroundMascot()
        disableNotificationButton()
        setDashboardTitle(R.string.main_menu_label_userGuide)
        animateFadeGone(btnEmergencyCall)
        val fragment = UserGuideFragment.newInstance()
        addToActivity(fragment)
        isMain = false
        backfromFragmnet = true
    }

    /**
     * A logged-out user gets the renewal search screen; a logged-in one gets the renewal
     * notification list.
     */
    override fun gotoRenew() {
        PageStatusCommon.setFinishStatus(false)
        if(StringUtils.isBlank(Token.getMAccessToken())){
            startActivity<RenewSearchActivity>()
        }else{
            startActivity<RenewNotificationActivity>()
        }
    }

    override fun gotoEmergency() {
        PageStatusCommon.setFinishStatus(false)
        startActivity<EmergencyCallListActivity>()
    }

    override fun gotoHowTo() {
        hasBackStack()
        hideBackgroundMascot()
        disableNotificationButton()
        setDashboardTitle(R.string.main_menu_label_how_to)
        animateFadeGone(btnEmergencyCall)
        addToActivity(HowToFragment.newInstance())
        isMain = false
        backfromFragmnet = true

    }

    /**
     * Opens the store listing of a separate claims app through a market URI handled by Anko's
     * browse.
     */
    override fun gotoClaim() {
        browse("market://details?id=th.co.flexmedia.dhipayaFlashClaim")
    }

    override fun toastString(string: String) {
        toast(string)
    }

    override fun showLoadingProgress() {
        super.showLoadingProgress()
    }


    override fun dismissDialog() {
        super.dismissDialog()
    }

    /**
     * Returns at once if Dexter already has a request in progress. When storage write access is
     * granted, the inspection database asset is copied out; a denial does nothing.
     */
    private fun requestPermission() {
        if (Dexter.isRequestOngoing()) {
            return
        }
        Dexter.checkPermission(object : PermissionListener {
            override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                AssetBundle.copyAssetFile("motor_inspection.sqlite", false, applicationContext)
            }

            override fun onPermissionDenied(response: PermissionDeniedResponse?) {

            }

            override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Runs on a background thread and counts every renewal item whose activeAck is false across
     * all groups. Example: groups [false, true] and [false] give 2. An IOException returns what
     * was counted so far, which is 0 when the request itself fails.
     */
    private fun feedRenewNotification() {

        var activeTotal = 0
        object : AsyncTask<String, Void, Int>() {
            override fun doInBackground(vararg params: String): Int? {
                try {
                    val response = callApi.renewalNotification(
                            getString(R.string.locale),
                            Token.getBearerToken(),
                            "application/json").execute()
                    if (response.isSuccessful) {
                        val renewalNoticeWrapperResponses = response.body()!!.renewals
                        if (renewalNoticeWrapperResponses != null) {
                            // Count the renewals that are not yet acknowledged
                            for (date in renewalNoticeWrapperResponses) {
                                val renewal = date.renewal
                                if (renewal != null) {
                                    for (item in renewal) {
                                        if (!item.activeAck!!)
                                            activeTotal++
                                    }
                                }
                            }

                        }
                    }
                } catch (ignored: IOException) {
                }

                return activeTotal
            }

            /**
             * A positive count is stored in Session and shown on the renewal badge, creating it on
             * first use; zero clears both. The shortcut total is then recomputed and the
             * car-inspection fetch starts, so each renewal refresh also refreshes inspections.
             */
            override fun onPostExecute(result: Int?) {
                super.onPostExecute(result)
                info("result : " + result)
                if (result!! > 0) {
                    Session.countRenewNotification = result
                    if (badgeNotification == null) {
                        badgeNotification = BadgeView(applicationContext, btnDashboardRenewPolicy.findViewById<ImageView>(R.id.renew_image_view))
                    }
                    badgeNotification?.text = result.toString()
                    badgeNotification?.setBadgePosition(2)
                    badgeNotification?.show()
                } else {
                    Session.countRenewNotification = 0
                    badgeNotification?.hide()
                }
                shortcut.setBadgeCount(sumBadge())
                feedCarInspection()
            }
        }.execute()
    }

    /**
     * Posts the platform name, the Firebase token and the raw access token, not the bearer form.
     * On success the token is stored and the response version returned; a null version throws
     * inside the try, is caught as a RuntimeException and yields an empty string, the same as an
     * unsuccessful or failed call.
     */
    private fun sendDeviceToken() {
        object : AsyncTask<String, Void, String>() {
            override fun doInBackground(vararg params: String): String {
                try {
                    val response = callApi.sendDeviceTokenVerification(
                            "ANDROID",
                            fireBaseToken,
                            Token.getMAccessToken(),
                            "application/json"
                    ).execute()
                    if (response.isSuccessful) {
                        info("Send Device  Tokent Success ful")
                        Log.v("device token", fireBaseToken)
                        Token.setMDeviceToken(fireBaseToken)

                        return response.body()?.version!!
                    } else {
                        info("Send Device Tokent  UnSuccess ful")
                        info(response.raw().request().url())
                    }
                } catch (e: IOException) {

                    error("IOException : ", e)
                } catch (e: RuntimeException) {
                    error("RuntimeException : ", e)
                }

                return ""
            }

            /**
             * Only a non-blank server version is checked. Example, build 40: with no stored
             * version, server "42" shows the dialog. With stored "42" and status "1", server "42"
             * shows it once CalendarUtil reports more than 4 days since the last answer, and
             * server "43" shows it at once. With status "2", a different server version shows it.
             * A stored version not above 40 shows nothing here.
             */
            override fun onPostExecute(versionCurrent: String?) {
                super.onPostExecute(versionCurrent)
                currentVersion = versionCurrent
                if (!versionCurrent.isNullOrBlank()) {
                    val versionInDevice = sharedPreference?.getString(VERSION_CURRENT_IN_DEVICE, "")
                    // Versions above this build's version code are newer than this build
                    if (versionInDevice.isNullOrBlank()) {
                        if (BuildConfig.VERSION_CODE < versionCurrent.toInt()) {
                            showDialogUpdate(versionCurrent)
                        }
                    } else {
                        if (BuildConfig.VERSION_CODE < versionInDevice!!.toInt()) {
                            val status = sharedPreference?.getString(STATUS_UPDATE, "")
                            if (status == STATUS_UPDATE_AFFTER_FIVE) {
                                if (versionCurrent == versionInDevice) { // Compare version current with version in device

                                    val c = sharedPreference?.getString(DATE_LAST_DIALOG_UPDATE, "")
                                    if (CalendarUtil.getDiffDateCurrent(c) > 4) showDialogUpdate(versionCurrent)
                                } else {
                                    showDialogUpdate(versionCurrent)
                                }
                            } else if (status == STATUS_NO_UPDATE && versionCurrent != versionInDevice) {
                                showDialogUpdate(versionCurrent)
                            }
                        }
                    }
                }
            }
        }.execute()
    }

    /**
     * Nammu is initialised with this activity before each request, so its callback can start the
     * scanner from here.
     */
    private fun checkCameraPermission() {
        Nammu.init(this)
        Nammu.askForPermission(this, Manifest.permission.CAMERA, object : PermissionCallback {
            override fun permissionGranted() {

                startActivity<PaymentScanBarCodeQRCodeActivity>()
            }

            override fun permissionRefused() {

            }
        })
    }

    /**
     * Passes the result to Nammu first so its PermissionCallback fires, then to the default
     * handling.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Nammu.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * The banner request's result goes to a CylatraSubscriberImpl tagged "get_splash_banner";
     * while push-notification extras are present, this call only clears them.
     */
    private fun loadSplashBanner() {
        if(StringUtils.isBlank(applicationType)){
            BannerSplashManager.getSplashBanner().subscribe(CylatraSubscriberImpl("get_splash_banner"))
        }else {
            applicationType = ""
            product = ""
            newsId = ""
        }
    }

    /**
     * Requires a non-null splashscreen; without an image nothing opens. The URL and display
     * position are passed when present. A displayCondition of "N" shows each banner id once per
     * install: readData finds ids already recorded and insert records a new id before the banner
     * opens. Any other condition opens the banner every time.
     */
    override fun setBanner(result: SplashBanner) {
        var intentSplashBanner = Intent(baseContext, SplashBannerActivity::class.java)

        if (result.splashscreen!!.image != null) {
            intentSplashBanner.putExtra("image", result.splashscreen!!.image)
            if (result.splashscreen!!.url != null) {
                intentSplashBanner.putExtra("url", result.splashscreen!!.url)
            }
            intentSplashBanner.putExtra("displayOn", result.splashscreen!!.displayOn)

            if (result.splashscreen!!.displayCondition == "N") {
                val splashDBManager = SplashDBManager(this@DashboardActivity, "Splash.db", null, 1)
                val sqlDB = splashDBManager.writableDatabase
                val condition = readData(sqlDB, result.splashscreen!!.id)
                if (condition == false) {
                    insert(sqlDB, result.splashscreen!!.id)
                    startActivity(intentSplashBanner)
                }
            } else {
                startActivity(intentSplashBanner)
            }
        }
    }

    /**
     * Counts news items whose ackhowlege is "N" across all groups; map and mapNotNull are used
     * only for their side effect of raising the count. Example: groups [N, Y] and [N, N] show "3";
     * a count of 0 hides the badge. The shortcut total is recomputed afterwards because sumBadge
     * reads only badges that are shown.
     */
    private fun setupBadgeTipAlert() {
        var numNotRead = 0
        if (tipAlertResponse != null) {

            tipAlertResponse!!.news!!.map { news ->
                news.news!!.filter { it.ackhowlege == "N" }
                        .mapNotNull { news1 ->
                            Log.v("responseBody", news1?.ackhowlege)
                            numNotRead++
                        }
            }
        }

        if (numNotRead > 0) {
            badgeTipAlert!!.text = "$numNotRead"
            badgeTipAlert!!.show()
        } else {
            badgeTipAlert!!.hide()
        }
        shortcut.setBadgeCount(sumBadge())
    }

    /**
     * A logged-out user's renewal count and badge are cleared first. Tip alerts are fetched only
     * with the menu in front: the bearer variant when logged in, the public one otherwise. Success
     * needs both HTTP success and resultCode "200"; an IOException or any other result leaves the
     * stored response and the badge as they were.
     */
    private fun loadData() {

        if (StringUtils.isBlank(Token.getMAccessToken())) {
            Session.countRenewNotification = 0
            badgeNotification?.hide()
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            object : AsyncTask<String, Void, Boolean>() {
                override fun doInBackground(vararg params: String): Boolean? {
                    try {
                        val response: Response<TipAlertResponse>
                        if (StringUtils.isNotBlank(Token.getMAccessToken())) {
                            response = callApi.getTipAlert(
                                    Token.getBearerToken(),
                                    getString(R.string.locale),
                                    fireBaseToken).execute()
                        } else {
                            response = callApi.getTipAlert(getString(R.string.locale), fireBaseToken).execute()

                        }

                        if (response.isSuccessful) {
                            if (response.body()!!.resultCode == "200") {
                                tipAlertResponse = response.body()
                                return true
                            }
                        }
                    } catch (ignored: IOException) {
                    }

                    return false
                }

                override fun onPostExecute(result: Boolean?) {
                    super.onPostExecute(result)
                    Log.v("responseBody", result.toString())
                    if (result!!) {
                        setupBadgeTipAlert()
                    }
                }
            }.execute()
        }

    }

    /**
     * Fetches the notification count with the current Firebase token and the access token; success
     * returns the body's count, and a failure or an unsuccessful response returns "0". A non-blank
     * count is parsed into Session.countNotification, then the shortcut total is recomputed.
     */
    internal fun feedCountNoitification(){
        object: AsyncTask<String, Void, String>(){
            override fun doInBackground(vararg params: String?): String? {
                try {
                    val response = callApi.getCountNotification(
                            FirebaseInstanceId.getInstance().token,
                            Token.getAccesstoken() ,
                            "application/json").execute()

                    if (response.isSuccessful) {
                        return response.body()!!.count
                    }
                }catch (e: RuntimeException){
                    info("Exception : "+e.message)
                }catch (e: IOException){
                    info("Exception : "+e.message)
                }
                return "0"
            }

            override fun onPostExecute(count: String?) {
                super.onPostExecute(count)
                if(StringUtils.isNotBlank(count)){
                    Session.countNotification = count!!.toInt()
                }
                shortcut.setBadgeCount(sumBadge())
            }

        }.execute()
    }

    override fun onDestroyContact() {

    }

    override fun onDestroyUserGuide() {

    }

    override fun restoreView() {

    }


    /**
     * The insert result is logged; SQLiteDatabase.insert returns the new row id, or -1 when the
     * insert fails.
     */
    private fun insert(sqlDB: SQLiteDatabase, splashId: String?) {
        val values = ContentValues()
        values.put(COLUMN_SPLASH_ID, splashId)

        Log.v("readDB", sqlDB.insert(TABLE_NAME, null, values).toString())
    }

    /**
     * Reads every stored id and stops at the first equal to splashId; Kotlin equality means a null
     * splashId matches a row whose id is null. The cursor is closed before returning.
     */
    private fun readData(sqlDB: SQLiteDatabase, splashId: String?): Boolean {

        val projection = arrayOf(
                COLUMN_SPLASH_ID)
        val cursor = sqlDB.query(
                TABLE_NAME,
                projection,
                null,
                null,
                null,
                null,
                null
        )
        val id = mutableListOf<String>()
        var check = false
        while (cursor.moveToNext()) {
            val itemId = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SPLASH_ID))
            id.add(itemId)

            if (cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_SPLASH_ID)) == splashId) {

                check = true
                break
            }
        }
        cursor.close()
        return check
    }

    /**
     * False when there is no active network; a network that is still connecting counts as
     * available.
     */
    private fun isDataConnectionAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    private fun checkInternetConnection() {
        if (isDataConnectionAvailable(applicationContext)) {
            loadData()
            loadSplashBanner()
        } else {
            DialogUtil.alertDialog(getString(R.string.message_internet_lost), this)
        }
    }

    /**
     * Shows the bitmap held by User, or the default drawable when it is null.
     */
    private fun setImageProfile() {
        if (User.getImageProfile() != null) {
            ivNavViewPicture.setImageBitmap(User.getImageProfile())
        } else {
            ivNavViewPicture.setImageDrawable(BuildVersionUtil.getDrawable(this, R.drawable.homescreen_button_icon_billing))
        }
    }

    /**
     * Only when OrderDBAdapter reports the order database ready: every stored id becomes an
     * OrderRequest (the lambda never returns null, so none are dropped), the list replaces
     * orderIdList, and the inspection fetch starts.
     */
    private fun notificationCarInspection() {
        val requestList = mutableListOf<OrderRequest>()
        val orderDBAdapter = OrderDBAdapter()
        val dbCheck = orderDBAdapter.orderDbAdapter(this)
        info("db check file" + dbCheck.toString())
        if (dbCheck) {
            val dataList = orderDBAdapter.queryAllData()
            info("requestList : " + Gson().toJson(dataList))
            dataList!!.mapNotNullTo(requestList) {
                val request = OrderRequest()
                request.orderId = it
                request
            }

            orderIdList.orderIdList = requestList
            feedCarInspection()
        }
    }


    /**
     * Builds a new task on each call, since an AsyncTask instance can be executed only once; this
     * runs from onResume and after every renewal fetch.
     */
    private fun feedCarInspection() {
        FeedCarInspectionTask(this).execute()
    }

    override fun logoutToast(message: String?) {
        if(message == "ออกจากระบบสำเร็จแล้ว"){
        }
    }

    /**
     * Sets every drawer label again from the current resources. The name shows only for a
     * logged-in user whose PIN is checked; otherwise the profile entry reads as the login label
     * and the name is blank.
     */
    private fun updateRightMenu() {
        btnNavViewMainMenu.text = getString(R.string.db_menu_label_main_menu)
        if (StringUtils.isNotBlank(Token.getMAccessToken())) {
            if(Session.isCheckedPin){
                btnNavViewProfile.text = getString(R.string.db_menu_label_profile)
                tvNavViewName.text = getString(R.string.db_hello) + " " + nameMember
            }else{
                btnNavViewProfile.text = getString(R.string.db_menu_label_logged_in)
                tvNavViewName.text = ""
            }
        } else {
            btnNavViewProfile.text = getString(R.string.db_menu_label_logged_in)
            tvNavViewName.text = ""
        }
        btnNavViewBuyInsurance.text = getString(R.string.db_menu_label_buy_insure)
        btnNavViewPayment.text = getString(R.string.db_menu_label_payment)
        btnNavViewTakePicture.text = getString(R.string.db_menu_label_take_picture)
        btnNavViewPrivilege.text = getString(R.string.db_menu_label_privilege)
        btnNavViewClaim.text = getString(R.string.db_menu_label_claim)
        btnNavViewContact.text = getString(R.string.db_menu_label_contact)
        btnNavViewUserGuide.text = getString(R.string.main_menu_label_userGuide)
        btnNavViewHowTo.text = getString(R.string.main_menu_label_how_to)
        btnNavViewEmergency.text = getString(R.string.db_menu_label_emergency)
        btnNavViewLogout.text = getString(R.string.menu_label_logout)
        if (StringUtils.isNotBlank(Token.getMAccessToken())) {
            Log.v("DEBUG", "PASSSSSSSS")
        }

    }

    /**
     * The non-cancelable dialog stores the currentVersion field, which equals the argument at
     * every call here. "Later" saves the version, status "1" and today's date. "Now" finishes this
     * activity, clears all three keys and opens the store. "No update" saves the version and
     * status "2", so only a different server version prompts again.
     */
    private fun showDialogUpdate(version: String) {
        val c = Calendar.getInstance()
        val today = c.time

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.item_confirm_dialog_update_application)
        dialog.setCancelable(false)

        val btnUpdateAfterFiveDay = dialog.findViewById<Button>(R.id.btnUpdateAfterFiveDay)
        val btnUpdateNow = dialog.findViewById<Button>(R.id.btnUpdateNow)
        val btnNoUpdate = dialog.findViewById<TextView>(R.id.tvNoUpdate)

        btnUpdateAfterFiveDay.setOnClickListener {
            sharedPreference?.edit()?.putString(VERSION_CURRENT_IN_DEVICE, currentVersion)?.putString(STATUS_UPDATE, STATUS_UPDATE_AFFTER_FIVE)?.putString(DATE_LAST_DIALOG_UPDATE, df.format(today))?.apply()
            dialog.dismiss()
        }

        btnUpdateNow.setOnClickListener {
            dialog.dismiss()
            finish()
            // Clears all three update keys, so on the next launch the stored version is blank and
            // the first-time check against the build's version applies again.
            sharedPreference?.edit()?.putString(VERSION_CURRENT_IN_DEVICE, "")?.putString(STATUS_UPDATE, "")?.putString(DATE_LAST_DIALOG_UPDATE, "")?.apply()
            browse("market://details?id=com.cylatra.tipapp&hl=th", false)
        }
        btnNoUpdate.setOnClickListener {
            dialog.dismiss()
            sharedPreference?.edit()?.putString(VERSION_CURRENT_IN_DEVICE, currentVersion)?.putString(STATUS_UPDATE, STATUS_NO_UPDATE)?.apply()
        }

        dialog.show()
    }

    /**
     * Downloads the large Facebook Graph profile picture on a background thread. An IOException
     * stores a null bitmap, so setImageProfile falls back to the default drawable.
     */
    private fun feedImageFacebookProfile(userFacebookId: String) {
        object : AsyncTask<String, Void, Bitmap>() {
            override fun doInBackground(vararg params: String): Bitmap? {
                try {
                    return ConvertUtil.convertImageUrlToBitmap("https://graph.facebook.com/" + userFacebookId + "/picture?type=large")
                } catch (e: IOException) {
                    return null
                }

            }

            override fun onPostExecute(bitmap: Bitmap?) {
                super.onPostExecute(bitmap)
                User.setImageProfile(bitmap)
                setImageProfile()
            }
        }.execute()
    }

    private fun getRewardPoint(){
        object : AsyncTask<String, Void, String>() {
            override fun onPreExecute() {
                super.onPreExecute()
            }

            override fun doInBackground(vararg params: String): String {
                val callApi = Interface.retrofit.create(Interface::class.java)
                try {
                    val response = callApi.getRewardPoint(
                            Token.getBearerToken() ,
                            "application/json").execute()

                    if (response.isSuccessful) {
                        return (getString(R.string.you_have_label)+" "+response.body()!!.customerPoint+" "+getString(R.string.point_label)+" "+response.body()!!.customerStatus)
                    }

                }catch (e: IOException){
                    e.printStackTrace()
                }

                return ""
            }

            override fun onPostExecute(s: String?) {
                super.onPostExecute(s)
                tvNavViewMarks.setText(s)
                tvNavViewMarks.visibility = View.GONE
            }
        }.execute()

    }


    /**
     * The EN constant selects English and any other code, null included, selects Thai. The locale
     * is applied through Resources.updateConfiguration and the code is saved under the language
     * key that initialize reads.
     */
    private fun setUpLanguage(langCode: String?) {
        val config = Configuration()
        config.locale = if (ConstantCommon.getLANGUAGE_EN() == langCode) Locale.ENGLISH else Locale("th")
        resources.updateConfiguration(config, resources.displayMetrics)
        sharedPreference?.edit()?.putString(ConstantCommon.getLANGUAGE_LABEL(), langCode)?.apply()
    }

    private fun  logoutTipSociety(){
        loadWeb(URL.getTIP_SOCIETY_URL() + "Accounts/Logout")
    }

    private fun loadWeb(url: String) {
        logoutWebview.visibility = View.VISIBLE
        logoutWebview.settings.javaScriptEnabled = true
        logoutWebview.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        logoutWebview.webChromeClient = WebChromeClient()

        logoutWebview.settings.loadWithOverviewMode = true
        logoutWebview.settings.useWideViewPort = true
        logoutWebview.webViewClient = SSLTolerentWebViewClient()
        logoutWebview.loadUrl(url)

        val config = Configuration()
        if (Session.languageResource == ConstantCommon.getLANGUAGE_TH()) {
            config.locale = Locale("th", "TH")
            resources.updateConfiguration(config, null)
        } else {
            config.locale = Locale.ENGLISH
            resources.updateConfiguration(config, null)
        }
    }

    inner class SSLTolerentWebViewClient : WebViewClient() {

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            TipDialog.dismissDialog()
        }
    }

    /**
     * Does nothing when User already has a username. On success it updates User, sets the drawer
     * greeting, then either runs the PIN check that opens PinActivity or only relabels the menu.
     * An unsuccessful response clears Token and opens login; a network failure is ignored.
     */
    private fun getMe(bearerToken: String, isCallCheckPin: Boolean) {
        if(User.getUsername() == null){
            Interface.retrofit.create(Interface::class.java)
                    .me(bearerToken)
                    .enqueue(object : Callback<ProfileResult> {
                        override fun onResponse(callSubmit: Call<ProfileResult>?, response: retrofit2.Response<ProfileResult>?) {
                            if (response!!.isSuccessful) {
                                User.updateInfo(response.body()!!)
                                if (getString(R.string.locale) == "TH") {
                                    addNameSurname(User.getFirstName() + " " + User.getLastName())
                                } else {
                                    addNameSurname(User.getFirstNameEn() + " " + User.getLastNameEn())
                                }
                                if(isCallCheckPin){
                                    callCheckPin(isCallCheckPin)
                                }else{
                                    updateRightMenu()
                                }

                            } else {
                                Token.init("", "", 0)
                                startActivity<LoginActivity>()
                                updateRightMenu()
                            }

                        }

                        override fun onFailure(callSubmit: Call<ProfileResult>?, t: Throwable?) {

                        }
                    })
        }
    }

    /**
     * Adds the integer text of each badge that is shown, and text that does not parse counts as 0.
     * Example: tip-alert badge "3" shown and renewal badge "2" hidden give 3. Callers must show or
     * hide badges before calling, since isShown is read at call time.
     */
    internal fun sumBadge() :Int{
        var sumBadge = 0
        badgeTipAlert?.let {
            if(it.isShown) {
                sumBadge += try {
                    badgeTipAlert!!.text.toString().toInt()
                } catch (e: Exception) {
                    0
                }
            }
        }
        badgeNotification?.let {
            if(it.isShown) {
                sumBadge += try {
                    badgeNotification!!.text.toString().toInt()
                } catch (e: Exception) {
                    0
                }
            }
        }
        badge?.let {
            if(it.isShown) {
                sumBadge += try {
                    badge!!.text.toString().toInt()
                } catch (e: Exception) {
                    0
                }
            }
        }

        return sumBadge
    }

    /**
     * Posts the username with fixed "" and "0" arguments as a form request. Result "00": a pending
     * Facebook first-time flag is only cleared; otherwise, with isCallCheckPin, PinActivity opens
     * with code 2 for policies or 1 for the profile, and without it the menu is relabelled. Any
     * other code opens SetPinActivity; HTTP or network failures do nothing.
     */
    fun callCheckPin(isCallCheckPin: Boolean) {
        isOpenCheckPin = true
        val call = Interface.retrofit.create(Interface::class.java)
                .checkPin(User.getUsername(), "", "0", Token.getBearerToken(), "application/x-www-form-urlencoded")
        LogHelper.i("updatePin", "result = ${call.request().url()}")
        call.enqueue(object : Callback<PinResponse> {
            override fun onResponse(call: Call<PinResponse>, response: retrofit2.Response<PinResponse>) {
                if (response.isSuccessful) {
                    if (response.body()!!.getResultCode() == "00") {
                        if(isCheckFacebookFirstTime){
                            isCheckFacebookFirstTime = false
                        }else {
                            if (isCallCheckPin) {
                                val intent = Intent(applicationContext, PinActivity::class.java)
                                if(isClickPolicy){
                                    intent.putExtra("requestCode", 2)
                                    startActivityForResult(intent, 2)
                                }else {
                                    intent.putExtra("requestCode", 1)
                                    startActivityForResult(intent, 1)
                                }
                            } else {
                                updateRightMenu()
                            }
                        }
                    }else{
                        startActivity<SetPinActivity>()
                    }
                }

            }

            override fun onFailure(call: Call<PinResponse>, t: Throwable) {

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result 2 is an entered PIN: request 1 opens the profile, request 2 the policies.
        if (resultCode == 2 && (requestCode == 1 || requestCode == 2)) {
            showBackgroundMascot()
            MainProfileStatus.isMypolicy = requestCode == 2
            Session.isCheckedPin = true
            startActivity<MainProfileActivity>()
        }
        // Reset after every result, whatever the codes, so the next PIN check started by getMe
        // defaults to the profile.
        isClickPolicy =  false
    }
}
