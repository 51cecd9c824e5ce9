/*
 * Shows the user's insurance policies as a horizontally swiped card pager with dot indicators,
 * split into active and inactive tabs, and lets the user add a policy found through a search
 * screen. feedCard fetches policies on a background thread, setInsuranceCard turns each server
 * policy into an InsuranceCard, and onPostExecute refills insuranceCardList in place; the inner
 * adapter holds that same list, so notifyDataSetChanged and reloadPaging redraw it. Adding starts
 * at addPolicy, returns through onActivityResult, and goes to one of two addCard overloads.
 * Depending on the server's code, the result replaces the cards, asks for an ID card number, or
 * offers a contact-us request built from the stored search inputs.
 */
package com.cylatra.tipapp.profile.module.insurance

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BuildVersionUtil
import com.cylatra.tipapp.Util.ConvertUtil
import com.cylatra.tipapp.Util.DialogUtil
import com.cylatra.tipapp.Util.LogHelper
import com.cylatra.tipapp.builderblock.widget.TipEditText
import com.cylatra.tipapp.chat.ChatLauncher
import com.cylatra.tipapp.chat.utils.ServiceSDKUtils
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.constant.ConstantInsuranceAdapter
import com.cylatra.tipapp.login.module.activity.LoginActivity
import com.cylatra.tipapp.profile.holder.BindingHolder
import com.cylatra.tipapp.profile.holder.FireCondoHolder
import com.cylatra.tipapp.profile.holder.FireHouseHolder
import com.cylatra.tipapp.profile.holder.GeneralHolder
import com.cylatra.tipapp.profile.holder.MarineHolder
import com.cylatra.tipapp.profile.holder.MotorHolder
import com.cylatra.tipapp.profile.holder.PaHolder
import com.cylatra.tipapp.profile.holder.TaHolder
import com.cylatra.tipapp.profile.model.ContactUsRequest
import com.cylatra.tipapp.profile.model.InsuranceCard
import com.cylatra.tipapp.profile.model.InsuranceCardResponse
import com.cylatra.tipapp.service.common.CommonServices
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User
import com.salesforce.android.chat.core.AgentAvailabilityClient
import com.salesforce.android.chat.core.ChatCore
import java.io.IOException

import kotlinx.android.synthetic.main.fragment_profile_insurance.*

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger

class InsuranceInformationFragment : Fragment(), AnkoLogger {

    /**
     * Horizontal layout manager. Its last visible position is treated as the current card, both
     * for the dots and in chat(). A new one is created on each bindingInsuranceCardView call.
     */
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Holds the most recent loading dialog. Each showLoadingDialog replaces it, so
     * dismissLoadingDialog only closes the latest one.
     */
    private var progressHelper: ProgressDialogHelper? = null
    /**
     * Set in onViewCreated and stays null if the fragment had no context then. addCard and
     * addPolicy dereference it with !!.
     */
    private var mFirebaseAnalytics: FirebaseAnalytics? = null

    /**
     * The single list the adapter also holds by reference. It is refilled with clear and addAll
     * rather than reassigned, so the adapter keeps seeing the current cards.
     */
    private var insuranceCardList: MutableList<InsuranceCard>? = ArrayList()
    private var insuranceCardRecyclerAdapter: InsuranceCardRecyclerAdapter? = null
    /**
     * Chooses which tab feedCard queries: true sends "active" and false sends "inactive". A
     * successful addCard sets it back to true.
     */
    private var isFeedCardActive = true

    /**
     * Retrofit service whose calls are run with blocking execute() inside the AsyncTasks below,
     * never on the main thread.
     */
    private val callApi: Interface = Interface.retrofit.create(Interface::class.java)

    /**
     * The last search inputs returned by the search screen. sendUserProfileContactUs sends them
     * with the contact request, and isSearchByName picks which of them go.
     */
    private var inputFirstName = ""
    private var inputLastName = ""
    private var inputIdCard = ""
    private var inputPolicyNumber = ""
    private var isSearchByName = true

    // Accepts only letters and spaces in the name fields
    var filter: InputFilter = InputFilter { source, start, end, _, _, _ ->
        for (i in start until end) {
            // One rejected character drops the whole inserted chunk, because "" replaces
            // source[start, end). For example, typing or pasting "Ann2" inserts nothing, while
            // "Ann Lee" passes unchanged because null keeps the source.
            if (!Character.isLetter(source[i]) && !Character.isSpaceChar(source[i])) {
                return@InputFilter ""
            }
        }
        null
    }

    /**
     * The kotlinx synthetic view properties used below resolve against the view returned here, so
     * they only work after this has run.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_profile_insurance, container, false)
    }

    /**
     * bindingInsuranceCardView runs before feedCard so that the adapter is attached by the time
     * feedCard's onPostExecute notifies it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }

        bindingInsuranceCardView()
        feedCard()

        // The locale string resource decides between the Thai name fields and the English ones.
        // The ID card field is filled the same way in both cases.
        if (getString(R.string.locale) == "TH") {
            etFirstname.setText(User.firstName)
            etLastname.setText(User.lastName)
        } else {
            etFirstname.setText(User.firstNameEn)
            etLastname.setText(User.lastNameEn)
        }
        etIDCardPassport.setText(User.citizenId)

        // This must come after setText, because setRightCursor only moves the cursor and adds its
        // touch listener when the field already has text.
        setRightCursor(etFirstname)
        setRightCursor(etLastname)
        setRightCursor(etIDCardPassport)
        // Assigning the array replaces any filters the field already had, so only letters and
        // spaces are accepted in the two name fields.
        etFirstname.editText!!.filters = arrayOf(filter)
        etLastname.editText!!.filters = arrayOf(filter)


        // Both add buttons lead to the same search screen. The second one belongs to the
        // empty-state layout that feedTotalPolicy shows.
        btnAddPolicy.setOnClickListener { addPolicy() }
        btnAddPolicy2.setOnClickListener { addPolicy() }

        // Restores the default card layout and then reloads whichever tab is current.
        btnCancel.setOnClickListener {
            clickCancel()
            setDataCard()
        }

        // The flag is set before setDataCard so that the fetch queries the right tab. Both tabs
        // are then reset, and only the chosen one is highlighted.
        btnActive.setOnClickListener {
            isFeedCardActive = true
            setDataCard()
            setUnSelectedTab()
            btnActive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_left_click)
        }

        btnInactive.setOnClickListener {
            isFeedCardActive = false
            setDataCard()
            setUnSelectedTab()
            btnInactive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_right_click)
        }

        btn_chat.setOnClickListener {
            gotoChat()
        }

    }

    /**
     * Opens a chat about the card currently in view. It expects at least one card: with none
     * visible, the position is -1 and there is no card to index.
     */
    fun chat() {
        val index = mLayoutManager!!.findLastVisibleItemPosition()
        LogHelper.i("index", index.toString())
        val insuranceCard = insuranceCardList!![index]
        LogHelper.i("policyNo", insuranceCard.policyNo)
        val launcher = ChatLauncher()
        var fullName = ""
        // The name is sent only when an access token exists; otherwise it stays "". Each part is
        // added only if it is not blank. For example, first "Ann" with a blank last name gives
        // "Ann ", and a blank first name with last "Lee" gives "Lee".
        if (StringUtils.isNotBlank(Token.mAccessToken)) {
            if (getString(R.string.locale) == "TH") {
                if (StringUtils.isNotBlank(User.firstName)) {
                    fullName = User.firstName + " "
                }
                if (StringUtils.isNotBlank(User.lastName)) {
                    fullName += User.lastName
                }
            } else {
                if (StringUtils.isNotBlank(User.firstNameEn)) {
                    fullName = User.firstNameEn + " "
                }
                if (StringUtils.isNotBlank(User.lastNameEn)) {
                    fullName += User.lastNameEn
                }
            }
        }
        launcher.launchChat(context, fullName, insuranceCard)
    }

    /**
     * Builds a new adapter and layout manager over the same insuranceCardList. The adapter is
     * created only when the fragment has an activity, and the RecyclerView calls are skipped if
     * the view is not available.
     */
    private fun bindingInsuranceCardView() {
        insuranceCardRecyclerAdapter = activity?.let { InsuranceCardRecyclerAdapter(insuranceCardList!!, it) }
        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        recyclerViewPagerInsurance?.layoutManager = mLayoutManager
        recyclerViewPagerInsurance?.adapter = insuranceCardRecyclerAdapter
        recyclerViewPagerInsurance?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Runs on every scroll state change, such as dragging, settling and idle. It redraws
            // one dot per card, and the dot at the last visible position is marked as current. A
            // position of -1, meaning nothing is visible, leaves the dots as they are.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val index: Int =
                        mLayoutManager!!.findLastVisibleItemPosition()
                if (index > -1) {
                    layoutPaging.removeAllViews()
                    for (i in insuranceCardList!!.indices) {
                        val layoutParams = LinearLayout.LayoutParams(
                                resources.getDimension(R.dimen.paging_icon).toInt(),
                                resources.getDimension(R.dimen.paging_icon).toInt()
                        )
                        // setMargins takes pixels, so each dot gets 5 px on both sides. The dot
                        // size comes from R.dimen.paging_icon, truncated to an int.
                        layoutParams.setMargins(5, 0, 5, 0)
                        val imgPaging = ImageView(activity)
                        if (index == i) {
                            imgPaging.setImageDrawable(
                                    BuildVersionUtil
                                            .getDrawable(
                                                    activity,
                                                    R.drawable.paging_current
                                            )
                            )
                        } else {
                            imgPaging.setImageDrawable(
                                    BuildVersionUtil
                                            .getDrawable(
                                                    activity,
                                                    R.drawable.paging
                                            )
                            )
                        }
                        imgPaging.layoutParams = layoutParams
                        layoutPaging.addView(imgPaging)
                    }
                }
            }
        })
    }

    /**
     * Loads the policies for the current tab into insuranceCardList. Network work and
     * setInsuranceCard run in doInBackground because setInsuranceCard may download a logo bitmap;
     * the cards it builds replace insuranceCardList, and the adapter is notified, on the main
     * thread in onPostExecute.
     */
    private fun feedCard() {
        // Filled only in the background, and read only in onPostExecute, which runs after
        // doInBackground finishes.
        val cards = ArrayList<InsuranceCard>()
        @SuppressLint("StaticFieldLeak")
        val task =  object : AsyncTask<String?, Void?, Boolean?>() {
            override fun doInBackground(vararg params: String?): Boolean? {
                var cardLoadSuccess: Boolean = false
                try {
                    // Despite its name, this holds the locale string, which is passed as the first
                    // argument of the API call.
                    val context = resources.getString(R.string.locale)
                    if (isFeedCardActive) {
                        // A blocking call. An HTTP error comes back as a non-successful response,
                        // and a network failure throws the IOException caught below.
                        val response = callApi.userprofilePolicyData(context, "active", Token.bearerToken, "application/json").execute()
                        if (response.isSuccessful) {
                            val policyList = response.body()!!.policies
                            val cardAmount = policyList!!.size
                            // A successful response with zero policies leaves cardLoadSuccess
                            // false, so onPostExecute handles it like a failure and checks the
                            // total policy count.
                            if (cardAmount > 0) {
                                setInsuranceCard(policyList, cards)
                                cardLoadSuccess = true
                            }
                        }else {
                            // A 400 or 401 response clears the stored access token and opens the
                            // login screen. The result stays false.
                            if(response.code() == 400 || response.code()==401) {
                                dismissLoadingDialog()
                                Token.mAccessToken = null
                                val intent = Intent(activity, LoginActivity::class.java)
                                startActivity(intent)
                            }
                        }
                    } else {
                        // Same handling as the active branch, but the query asks for inactive
                        // policies.
                        val response = callApi.userprofilePolicyData(context, "inactive", Token.bearerToken, "application/json").execute()
                        if (response.isSuccessful) {
                            val policyList = response.body()!!.policies
                            val cardAmount = policyList!!.size
                            if (cardAmount > 0) {
                                setInsuranceCard(policyList, cards)
                                cardLoadSuccess = true
                            }
                        }else {
                            if(response.code() == 400 || response.code()==401) {
                                dismissLoadingDialog()
                                Token.mAccessToken = null
                                val intent = Intent(activity, LoginActivity::class.java)
                                startActivity(intent)
                            }
                        }
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return cardLoadSuccess
            }

            // Runs on the main thread before the background work, so the loading dialog appears
            // before the request starts.
            override fun onPreExecute() {
                super.onPreExecute()
                showLoadingDialog()
            }

            override fun onPostExecute(s: Boolean?) {
                super.onPostExecute(s)
                dismissLoadingDialog()
                // The list is replaced even when loading fails, in which case cards is empty and
                // so is the shared list.
                insuranceCardList?.clear()
                insuranceCardList?.addAll(cards)
                if (s == true) {
                    profileClickTextView.visibility = View.VISIBLE
                    insuranceCardRecyclerAdapter?.notifyDataSetChanged()
                    // New data starts with the first dot marked as current. For example, 3 cards
                    // give one current dot and two plain ones.
                    reloadPaging(0)
                    layoutTab.visibility = View.VISIBLE
                    // Reports the size of the refilled list, so 3 loaded active policies show
                    // "Active : 3".
                    showTotal.text = if (isFeedCardActive) "Active : ${insuranceCardList?.size}" else "Inactive : ${insuranceCardList?.size}"
                }else {
                    // The tab count reads 0, and feedTotalPolicy then decides whether the
                    // empty-state layout should replace the tabs.
                    showTotal.text = if (isFeedCardActive) "Active : 0" else "Inactive : 0"
                    feedTotalPolicy()
                }

            }
        }
         task.execute()
    }



    /**
     * Asks the server how many policies the user has in total. Any non-successful response or
     * network error counts as 0. A count of 0 shows the add-policy button and the ID card layout
     * and hides the tabs. It also closes the loading dialog opened by feedCard.
     */
    private fun feedTotalPolicy ()  {
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<String?, Void?, Int?>() {
            override fun doInBackground(vararg params: String?): Int? {
                var totalPolicy = 0
                try {
                    val context = getString(R.string.locale)
                    val response = callApi.getPolicySummary(context, Token.bearerToken, "application/json").execute()
                    if (response.isSuccessful) {
                        totalPolicy = response.body()!!.policies
                    }

                } catch (e: IOException) {
                    return totalPolicy
                }
                return totalPolicy
            }

            override fun onPostExecute(aBoolean: Int?) {
                super.onPostExecute(aBoolean)
                // The Int result is named aBoolean. Only an exact 0 changes the layout, and any
                // positive total leaves the tabs visible.
                if (aBoolean != null && aBoolean == 0) {
                    layoutBtnAddPolicy2.visibility = View.VISIBLE
                    layout_id_card.visibility = View.VISIBLE
                    layoutTab.visibility = View.GONE

                }
                dismissLoadingDialog()
            }
        }
        task.execute()
    }

    /**
     * Adds policies found by first name, last name and ID card number. The server reply decides
     * whether the card list is replaced or the user is offered a contact request.
     */
    private fun addCard (firstname: String, lastname: String, idCard: String)  {
        val cards = ArrayList<InsuranceCard>()
        @SuppressLint("StaticFieldLeak")
        val task =  object : AsyncTask<String?, Void?, InsuranceCardResponse?>() {
            override fun doInBackground(vararg params: String?): InsuranceCardResponse? {
                try {
                    val context = resources.getString(R.string.locale)
                    // The policy number argument is sent as "" because this search uses the
                    // customer's name instead.
                    val response = callApi.addPolicyFromCustomer(context, idCard, firstname, lastname, "", Token.bearerToken, "application/json").execute()
                    LogHelper.i("url add card ", response.raw().request().url().toString())
                    val success: Boolean? = response?.isSuccessful
                    if (success!!) {
                        dismissLoadingDialog()
                        val res = response.body()
                        if( res != null){
                            // Only a "200" response is converted into cards, and its policies list
                            // must then be present. Other codes return the body unchanged for
                            // onPostExecute to handle.
                            if (res.responseCode == "200") {
                                setInsuranceCard(res.policies!!, cards)
                            }
                        }

                        // The body can be null here, which is the only way onPostExecute reaches
                        // its error branch.
                        return res
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                // An HTTP failure or network error returns a new empty response, not null, so
                // onPostExecute judges it by its responseCode in the non-null branch.
                return InsuranceCardResponse()
            }

            override fun onPreExecute() {
                super.onPreExecute()
                showLoadingDialog()
            }

            @SuppressLint("SetTextI18n")
            override fun onPostExecute(result: InsuranceCardResponse?) {
                super.onPostExecute(result)
                LogHelper.i("result add ", Gson().toJson(result))
                dismissLoadingDialog()
                // A null result logs the failure event and shows the default error message.
                if(result == null) {
                    mFirebaseAnalytics!!.logEvent("add_policy_fail",null)
                    DialogUtil.alertDialog(getString(R.string.error_default_message), context)
                }else {
                    if (result.responseCode == "200") {
                        mFirebaseAnalytics!!.logEvent("add_policy_success",null)
                        // The returned policies replace the old cards instead of being appended.
                        insuranceCardList?.clear()
                        insuranceCardList?.addAll(cards)
                        // After an add, the tab state is reset to active, the search panels are
                        // closed, and the pager is rebuilt over the refilled list.
                        isFeedCardActive = true
                        clickCancel()
                        setUnSelectedTab()
                        layoutPaging.removeAllViews()
                        bindingInsuranceCardView()
                        LogHelper.i("result add card ", Gson().toJson(result))
                        insuranceCardRecyclerAdapter?.notifyDataSetChanged()
                        layoutTab.visibility = View.VISIBLE

                        // The server's status decides which tab label and highlight are shown. For
                        // example, a status of "active" with 2 policies shows "Active : 2".
                        if (result.status == "active") {
                            showTotal.text = "Active : " + result.policies?.size
                            btnActive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_left_click)

                        } else {
                            showTotal.text = "Inactive : " + result.policies?.size
                            btnInactive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_right_click)
                        }

                        val selectCardIndex = result.selectedIndex?.trim()
                        // A missing or blank selectedIndex skips scrolling. Otherwise the pager and
                        // the dots move to the card the server marks as selected.
                        if (!selectCardIndex.isNullOrEmpty()) {
                            // selectedIndex must be a decimal integer string for toInt to parse
                            // it.
                            recyclerViewPagerInsurance.scrollToPosition(selectCardIndex.toInt())
                            reloadPaging(selectCardIndex.toInt())
                        }
                    }else {
                        // Any code other than "200" opens the dialog that asks whether the user
                        // wants to be contacted.
                        alertConfirmDialog()
                    }
                }
            }
        }
        task.execute()
    }

    /**
     * Adds a policy found by policy number and ID card number. First and last name are sent as "".
     * On top of the name-based flow, it handles a "300" reply by asking for an ID card number.
     */
    private fun addCard (policyNo: String, idCard: String){
        val cards = ArrayList<InsuranceCard>()
        @SuppressLint("StaticFieldLeak")
        val task =  object : AsyncTask<String?, Void?, InsuranceCardResponse?>() {
            override fun doInBackground(vararg params: String?): InsuranceCardResponse? {
                try {
                    val context = resources.getString(R.string.locale)
                    // The same success handling as the name search. Only "200" builds cards, and
                    // an HTTP or network failure falls through to the empty response below.
                    val response = callApi.addPolicyFromPolicy(context, idCard, "", "", policyNo, Token.bearerToken, "application/json").execute()
                    LogHelper.i("url add card ", response.raw().request().url().toString())
                    val success: Boolean? = response?.isSuccessful
                    if (success!!) {
                        dismissLoadingDialog()
                        val res = response.body()
                        if( res != null){
                            if (res.responseCode == "200") {
                                setInsuranceCard(res.policies!!, cards)
                            }
                        }
                        return res
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return InsuranceCardResponse()
            }

            override fun onPreExecute() {
                super.onPreExecute()
                showLoadingDialog()
            }

            @SuppressLint("SetTextI18n")
            override fun onPostExecute(result: InsuranceCardResponse?) {
                super.onPostExecute(result)
                LogHelper.i("result add ", Gson().toJson(result))
                dismissLoadingDialog()
                if(result == null) {
                    mFirebaseAnalytics!!.logEvent("add_policy_fail",null)
                    DialogUtil.alertDialog(getString(R.string.error_default_message), context)
                }else {
                    // The success path matches the name search exactly: the list is replaced, the
                    // pager rebuilt, the tab chosen by status, and the server-selected card
                    // scrolled to.
                    if (result.responseCode == "200") {
                        mFirebaseAnalytics!!.logEvent("add_policy_success",null)
                        // The returned policies replace the old cards instead of being appended.
                        insuranceCardList?.clear()
                        insuranceCardList?.addAll(cards)
                        isFeedCardActive = true
                        clickCancel()
                        setUnSelectedTab()
                        layoutPaging.removeAllViews()
                        bindingInsuranceCardView()
                        LogHelper.i("result add card ", Gson().toJson(result))
                        insuranceCardRecyclerAdapter?.notifyDataSetChanged()
                        layoutTab.visibility = View.VISIBLE

                        if (result.status == "active") {
                            showTotal.text = "Active : " + result.policies?.size
                            btnActive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_left_click)

                        } else {
                            showTotal.text = "Inactive : " + result.policies?.size
                            btnInactive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_right_click)
                        }

                        val selectCardIndex = result.selectedIndex?.trim()
                        if (!selectCardIndex.isNullOrEmpty()) {
                            recyclerViewPagerInsurance.scrollToPosition(selectCardIndex.toInt())
                            reloadPaging(selectCardIndex.toInt())
                        }
                    } else if (result.responseCode == "300") {
                        // "300" means the policy needs an ID card number. The popup collects one
                        // and calls this overload again with the same policy number.
                        popUpIdCard(policyNo)
                    }else {
                        alertConfirmDialog()
                    }
                }
            }
        }

        task.execute()
    }

    /**
     * Draws one dot per card and marks only currentPage as current. For example, 3 cards with
     * currentPage 1 give plain, current, plain. A currentPage outside the list leaves all dots
     * plain, and an empty list draws none.
     */
    private fun reloadPaging (currentPage: Int) {
        layoutPaging.removeAllViews()
        for (i in insuranceCardList!!.indices) {
            val dimentRes = resources.getDimension(R.dimen.paging_icon)
            val layoutParams = LinearLayout.LayoutParams(
                    dimentRes.toInt(),
                    dimentRes.toInt()
            )
            layoutParams.setMargins(5, 0, 5, 0)
            val imgPaging = ImageView(activity)
            if (currentPage == i) {
                imgPaging.setImageDrawable(BuildVersionUtil.getDrawable(activity, R.drawable.paging_current))
            } else {
                imgPaging.setImageDrawable(BuildVersionUtil.getDrawable(activity, R.drawable.paging))
            }
            imgPaging.layoutParams = layoutParams
            layoutPaging.addView(imgPaging)
        }
    }

    /**
     * Resets both status tabs to their unselected backgrounds. Callers then highlight the selected
     * one.
     */
    private fun setUnSelectedTab() {
        btnActive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_left_unclick)
        btnInactive.background = BuildVersionUtil.getDrawable(activity, R.drawable.profile_tab_right_unclick)
    }


    /**
     * Resets the ID card and passport search tabs to their unselected backgrounds.
     */
    private fun unSelectTab() {
        btnIdCard.background = BuildVersionUtil.getDrawable(activity, R.drawable.squar_border_corners_search_tab_unclick_insurance)
        btnPassport.background = BuildVersionUtil.getDrawable(activity, R.drawable.squar_border_corners_search_tab_unclick_insurance)
    }

    /**
     * Creates a new progress helper each time. If the fragment has no activity, the helper is null
     * and nothing is shown.
     */
    fun showLoadingDialog() {

        progressHelper = activity?.let { ProgressDialogHelper(it) }
        progressHelper?.show()
    }

    fun dismissLoadingDialog() {
        progressHelper?.dismiss()
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the two buttons. "Not need"
     * sends the flag "N" and "need" sends "Y". The builder requires an attached activity.
     */
    private fun alertConfirmDialog() {
        val mAlertDialog = activity?.let { AlertDialog.Builder(it) }
        val inflater = activity?.layoutInflater
        val dialogLayout = inflater?.inflate(R.layout.item_confirm_dialog_search_insurance, null)
        mAlertDialog!!.setView(dialogLayout)
        mAlertDialog.setCancelable(false)

        // The positive button is the one that declines contact.
        mAlertDialog.setPositiveButton(getString(R.string.generic_button_not_need)) { _, _ ->
            sendUserProfileContactUs("N")
        }

        mAlertDialog.setNegativeButton(getString(R.string.generic_button_need)) { _, _ ->
            sendUserProfileContactUs("Y")
        }
        mAlertDialog.show()
    }

    /**
     * Empties the shared list and the dots, rebuilds the adapter over that list, then fetches the
     * tab chosen by isFeedCardActive.
     */
    private fun setDataCard() {
        insuranceCardList?.clear()
        layoutPaging.removeAllViews()
        bindingInsuranceCardView()
        feedCard()
    }

    /**
     * Returns the screen to the card view and hides the add and search panels and the ID card
     * layout. The message shown when there is no policy is made visible here.
     */
    private fun clickCancel() {

        textViewPolicyIsNull.visibility = View.VISIBLE
        layoutBtnAddPolicy.visibility = View.VISIBLE
        profileClickTextView.visibility = View.GONE
        layoutAddPolicy.visibility = View.GONE
        layoutSearchPolicy.visibility = View.GONE
        layout_id_card.visibility = View.GONE
        layoutCardView.visibility = View.VISIBLE
        layoutBtnAddPolicy2.visibility = View.GONE
    }

    /**
     * Must run off the main thread: it may download a bitmap, and it resolves strings and convert
     * labels for every policy. It only appends to [cards]; callers put them in insuranceCardList
     * on the main thread.
     */
    private fun setInsuranceCard(policyList: List<InsuranceCardResponse.Policies>, cards: MutableList<InsuranceCard>) {
        for (policy in policyList) {
            val insuranceCard = InsuranceCard()
            // Unknown product and subclass combinations get -1. For example, a fire product whose
            // subclass is neither house nor condo gets -1, so the adapter uses the general layout
            // but binds nothing to it.
            insuranceCard.typeCard =
                    getTypeCard(policy.productType!!, policy.subClass!!)
            insuranceCard.productType = policy.productType
            insuranceCard.subClass = policy.subClass
            insuranceCard.policyNo = policy.policyNo
            insuranceCard.packageType = policy.packageType
            // title, fistName and lastName must be present. They are upper-cased with the default
            // locale.
            insuranceCard.title = policy.title!!.toUpperCase()
            insuranceCard.firstname = policy.fistName!!.toUpperCase()
            insuranceCard.lastname = policy.lastName!!.toUpperCase()
            insuranceCard.sumInsured = policy.sumInsured
            insuranceCard.carLicenseNo = policy.carLicenseNo
            insuranceCard.effectiveDate = policy.effectiveDate
            insuranceCard.expiryDate = policy.expiryDate
            insuranceCard.effectiveDate = policy.effectiveDate
            insuranceCard.expiryDate = policy.expiryDate
            // Builds one display string from the localized effective and expiry labels and the two
            // dates.
            insuranceCard.effectiveDateExpiryDate =
                    ConvertUtil.convertEffectiveDateExpireDate(
                            getString(R.string.card_effective_date_label),
                            policy.effectiveDate,
                            getString(R.string.card_expire_date_label),
                            policy.expiryDate
                    )
            insuranceCard.activeFlag = policy.activeFlag
            insuranceCard.cancelFlag = policy.cancelFlag
            insuranceCard.carBrand = policy.carBrand
            insuranceCard.medicalFee = policy.medicalFee
            insuranceCard.cancelDate = policy.cancelDate
            insuranceCard.location = policy.locationAddress
            insuranceCard.citizenId = policy.citizenId
            insuranceCard.outsourceCode = policy.outsourceCode
            insuranceCard.supportContact = policy.supportContact
            insuranceCard.vipFlag = policy.vipFlag
            // The outsource logo is downloaded only for PA cards with a non-blank URL. A failed
            // download that returns null leaves imageOutSource unset.
            if (insuranceCard.typeCard == ConstantInsuranceAdapter().TYPE_PA && StringUtils.isNotBlank(
                            policy.outsourceLogoUrl
                    )) {
                val bitmapAmbulance = ConvertUtil.convertImageUrlToBitmap(policy.outsourceLogoUrl)
                if (bitmapAmbulance != null) insuranceCard.imageOutSource = bitmapAmbulance
            }
            cards.add(insuranceCard)
        }
    }



    /**
     * Sends a contact-us request with the user's profile details and the inputs of the last
     * search. confirmFlag carries the user's "Y" or "N" answer from alertConfirmDialog.
     */
    private fun sendUserProfileContactUs(confirmFlag: String) {
        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<String?, Void?, Boolean?>() {
            override fun doInBackground(vararg params: String?): Boolean {
                val contactUsRequest = ContactUsRequest()
                contactUsRequest.customerName = User.firstName
                contactUsRequest.customerLastName = User.lastName
                contactUsRequest.customerEmail = User.email
                contactUsRequest.customerPhone = User.telNo
                contactUsRequest.trackingSource = "OTHER"
                contactUsRequest.trackingPage = "MY_POLICY_ENQUIRY"
                contactUsRequest.productTypeAliasName = "OTHER"
                contactUsRequest.remark = "OTHER"
                // A name search sends the name and ID card inputs. A policy search sends the ID
                // card and the policy number.
                if (isSearchByName) {
                    contactUsRequest.inputFirstName = inputFirstName
                    contactUsRequest.inputLastName = inputLastName
                    contactUsRequest.inputCitizenId = inputIdCard
                } else {
                    contactUsRequest.inputCitizenId = inputIdCard
                    contactUsRequest.inputPolicyNumber = inputPolicyNumber
                }
                val language = getString(R.string.locale)
                val request = callApi.sendUserProfileContractUs(language, "OTHER",
                        "OTHER", confirmFlag, contactUsRequest, Token.bearerToken, "application/json")
                // Runs synchronously in doInBackground. The result is not used by onPostExecute.
                // A network failure counts as an unsent request.
                try {
                    val response = request.execute()
                    return response.isSuccessful
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                return false
            }

            override fun onPostExecute(aBoolean: Boolean?) {
                super.onPostExecute(aBoolean)

            }
        }
        task.execute()
    }

    /**
     * Opens the detail screen, passing the policy and citizen numbers under these exact extra
     * keys. The adapter passes "" for missing values.
     */
    fun insuranceDetail(policyNumber: String, citizenId: String) {
        val intent = Intent(activity, InsuranceInfoDetailActivity::class.java)
        intent.putExtra("POLICY NUMBER", policyNumber)
        intent.putExtra("CITIZEN ID", citizenId)
        startActivity(intent)
    }

    /**
     * Maps a product type, and for fire products also the subclass, to an adapter view type. The
     * first matching branch wins. For example, the fire product with the condo subclass gives
     * TYPE_FR_CONDO, and anything unmatched gives -1.
     */
    private fun getTypeCard(productType: String, subClass: String): Int {
        return when {
            productType == ConstantCommon.PRODUCT_TYPE_MOTOR -> ConstantInsuranceAdapter().TYPE_MOTOR
            productType == ConstantCommon.PRODUCT_TYPE_PA -> ConstantInsuranceAdapter().TYPE_PA
            productType == ConstantCommon.PRODUCT_TYPE_TA -> ConstantInsuranceAdapter().TYPE_TA
            productType == ConstantCommon.PRODUCT_TYPE_FR && subClass == ConstantCommon.SUB_CLASS_FIRE_HOUSE -> ConstantInsuranceAdapter().TYPE_FR_HOUSE
            productType == ConstantCommon.PRODUCT_TYPE_FR && subClass == ConstantCommon.SUB_CLASS_FIRE_CONDO -> ConstantInsuranceAdapter().TYPE_FR_CONDO
            productType == ConstantCommon.PRODUCT_TYPE_GENERAL -> ConstantInsuranceAdapter().TYPE_GENERAL
            productType == ConstantCommon.PRODUCT_TYPE_MARINE -> ConstantInsuranceAdapter().TYPE_MARINE
            else -> -1
        }
    }

    /**
     * Opens the search screen with request code 3. onActivityResult only acts when the returned
     * result code is 3 and data is present.
     */
    fun addPolicy() {
        mFirebaseAnalytics!!.logEvent("add_policy",null)
        val intent = Intent(activity, SearchPolicyActivity::class.java)
        startActivityForResult(intent, 3)
    }

    /**
     * Places the cursor after the prefilled text. A blank field gets neither the cursor move nor
     * the listener.
     */
    private fun setRightCursor(textInputLayout: TipEditText) {
        if (StringUtils.isNotBlank(textInputLayout.editTextString)) {
            textInputLayout.editText!!.setSelection(textInputLayout.editTextString.length)
            // Keeps the cursor at the end of the prefilled text when touched
            textInputLayout.editText!!.setOnTouchListener { _, _ ->
                textInputLayout.editText!!.setSelection(textInputLayout.editTextString.length)
                // Returning false lets normal touch handling, such as focus and the keyboard,
                // carry on after the selection is set.
                false
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The check uses resultCode, not requestCode, so the search screen must return 3 as its
        // result.
        if (resultCode == 3 && data != null) {
            // A missing IS_IDCARD_SEARCH extra defaults to true, so such a result is handled as a
            // name search.
            if (data.getBooleanExtra(ConstantCommon.IS_IDCARD_SEARCH, true)) {
                val firstName = data.getStringExtra(ConstantCommon.FIRST_NAME)
                val lastName = data.getStringExtra(ConstantCommon.LAST_NAME)
                val idCard = data.getStringExtra(ConstantCommon.ID_CARD)
                // The inputs are stored before the request so that a later contact-us request can
                // send them.
                inputFirstName = firstName
                inputLastName = lastName
                inputIdCard = idCard
                isSearchByName = true
                addCard(firstName, lastName, idCard)
            } else {
                val policyNumber = data.getStringExtra(ConstantCommon.POLICY_NUMBER)
                val idcard = data.getStringExtra(ConstantCommon.ID_CARD)
                inputPolicyNumber = policyNumber
                inputIdCard = idcard
                isSearchByName = false
                // Goes to the overload that can answer "300" with the ID card popup.
                addCard(policyNumber, idcard)
            }
        }
    }

    /**
     * Asks for an ID card number for the given policy. A blank or invalid entry goes to
     * alertIdCardWrong, whose OK button reopens this popup. A valid entry retries the policy
     * search. The loop ends on a successful add or when the user taps cancel.
     */
    private fun popUpIdCard(policyNumber: String) {
        val dialog = Dialog(context!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.item_input_email_main_page)
        dialog.setCancelable(false)
        val tvContentAlert = dialog.findViewById<TextView>(R.id.tvContentAlert)
        val btnConfirm = dialog.findViewById<Button>(R.id.btnConfirm)
        val btnCancel = dialog.findViewById<Button>(R.id.btnSkip)
        val etidCard = dialog.findViewById<EditText>(R.id.etIdCard)
        tvContentAlert!!.setText(R.string.profile_popup_idcard)
        etidCard!!.setHint(R.string.profile_policy_detail_citizen_id_label_short)
        btnConfirm!!.setOnClickListener {
            // The popup closes before validation. Any further prompt is a new dialog.
            dialog.dismiss()
            if (StringUtils.isBlank(etidCard.text)) {
                val message = getString(R.string.profile_message_alert_validate_card_number_error)
                alertIdCardWrong(message, policyNumber)
            } else if (!CommonServices.isValidIdCard(etidCard.text.toString())) {
                val message = getString(R.string.profile_message_alert_validate_card_number_error)
                alertIdCardWrong(message, policyNumber)
            } else {
                addCard(policyNumber, etidCard.text.toString())
            }
        }
        btnCancel!!.setText(R.string.db_generic_button_cancel)
        btnCancel.visibility = View.VISIBLE
        btnCancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    /**
     * Shows the validation message in a dialog that cannot be cancelled. Its only button reopens
     * the ID card popup for the same policy number.
     */
    private fun alertIdCardWrong(msg: String, policyNumber: String) {
        val mAlertDialog = AlertDialog.Builder(context!!)
        mAlertDialog.setCancelable(false)
        mAlertDialog.setMessage(msg)
        mAlertDialog.setPositiveButton(getString(R.string.generic_button_ok)) { _, _ ->
            popUpIdCard(policyNumber)
        }
        mAlertDialog.show()
    }


    /**
     * An inner class, so binding can call the fragment's getString and insuranceDetail. It renders
     * each card with a holder chosen by the card's typeCard.
     */
    inner class InsuranceCardRecyclerAdapter(data:MutableList<InsuranceCard>, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var insuranceCardList: MutableList<InsuranceCard>? = ArrayList()
        private var mContext: Context? = null
        private var totalType: Int? = null
        val fragment: InsuranceInformationFragment get() = this@InsuranceInformationFragment

        init {
            // Keeps the reference it is given, so the fragment's clear and addAll on that list
            // change what this adapter shows.
            insuranceCardList = data
            mContext = context
            // Records the list size at construction. Later changes to the list do not update it.
            totalType = insuranceCardList?.size
        }

        /**
         * Picks a layout and holder for each view type. Any type not listed, including
         * TYPE_GENERAL and the -1 from getTypeCard, gets the general card.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var holder: RecyclerView.ViewHolder
            if (viewType ===  ConstantInsuranceAdapter().TYPE_MOTOR) {
                val layoutView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_card_motor, parent, false)
                holder = MotorHolder(layoutView)
            } else if (viewType ===  ConstantInsuranceAdapter().TYPE_PA) {
                val layoutView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_card_pa, parent, false)
                holder = PaHolder(layoutView)
            } else if (viewType ===  ConstantInsuranceAdapter().TYPE_TA) {
                val layoutView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_card_ta, parent, false)
                holder = TaHolder(layoutView)
            } else if (viewType ===  ConstantInsuranceAdapter().TYPE_FR_HOUSE) {
                val layoutView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_card_fr_house, parent, false)
                holder = FireHouseHolder(layoutView)
            } else if (viewType ===  ConstantInsuranceAdapter().TYPE_FR_CONDO) {
                val layoutView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_card_fr_condo, parent, false)
                holder = FireCondoHolder(layoutView)
            } else if (viewType ===  ConstantInsuranceAdapter().TYPE_MARINE) {
                val layoutView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_card_marine, parent, false)
                holder = MarineHolder(layoutView)
            } else {
                val layoutView: View = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_card_general, parent, false)
                holder = GeneralHolder(layoutView)
            }
            return holder
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Each branch follows the same pattern. BindingHolder fills the holder, a non-null
            // cancelFlag of true shows the cancel banner with the cancel label and date, and
            // tapping the card opens its details.
            val card = insuranceCardList!![position]

            val typeItem = card.typeCard
            if (typeItem === ConstantInsuranceAdapter().TYPE_MOTOR) {
                val motorHolder = holder as MotorHolder
                BindingHolder().motorVoluntaryHolder(motorHolder, card)

                if (card.cancelFlag!!) {
                    motorHolder.layoutCancelFlag.visibility = View.VISIBLE
                    motorHolder.cancelMessage.text = getString(R.string.cancel_insurance_label) + " " + card.cancelDate
                }


                // A null policy number or citizen ID is passed to insuranceDetail as "".
                motorHolder.imageCard.setOnClickListener { insuranceDetail(card.policyNo ?: "", card.citizenId ?: "") }
            }
            else if (typeItem === ConstantInsuranceAdapter().TYPE_PA) {
                val paHolder = holder as PaHolder
                BindingHolder().paHolder(paHolder, card)
                Log.v("DEBUGSumInsure",paHolder.sumInsure.text.toString())
                if (card.cancelFlag!!) {
                    paHolder.layoutCancelFlag.visibility = View.VISIBLE
                    paHolder.cancelMessage.text = getString(R.string.cancel_insurance_label) + " " + card.cancelDate
                }


                paHolder.imageCard.setOnClickListener { insuranceDetail(card.policyNo ?: "", card.citizenId ?: "") }
            }
            else if (typeItem === ConstantInsuranceAdapter().TYPE_TA) {
                val taHolder = holder as TaHolder
                BindingHolder().taHolder(taHolder, card)

                if (card.cancelFlag!!) {
                    taHolder.layoutCancelFlag.visibility = View.VISIBLE
                    taHolder.cancelMessage.text = getString(R.string.cancel_insurance_label) + " " + card.cancelDate
                }


                taHolder.imageCard.setOnClickListener { insuranceDetail(card.policyNo ?: "", card.citizenId ?: "") }
            }
            else if (typeItem === ConstantInsuranceAdapter().TYPE_FR_HOUSE) {
                val fireHouseHolder = holder as FireHouseHolder
                BindingHolder().frHouseHolder(fireHouseHolder, card)

                if (card.cancelFlag!!) {
                    fireHouseHolder.layoutCancelFlag.visibility = View.VISIBLE
                    fireHouseHolder.cancelMessage.text = getString(R.string.cancel_insurance_label) + " " + card.cancelDate
                }

                fireHouseHolder.imageCard.setOnClickListener { insuranceDetail(card.policyNo ?: "", card.citizenId ?: "") }
            }
            else if (typeItem === ConstantInsuranceAdapter().TYPE_FR_CONDO) {
                val fireCondoHolder = holder as FireCondoHolder
                BindingHolder().frCondoHolder(fireCondoHolder, card)

                if (card.cancelFlag!!) {
                    fireCondoHolder.layoutCancelFlag.visibility = View.VISIBLE
                    fireCondoHolder.cancelMessage.text = getString(R.string.cancel_insurance_label) + " " + card.cancelDate
                }

                fireCondoHolder.imageCard.setOnClickListener { insuranceDetail(card.policyNo ?: "", card.citizenId ?: "") }
            }
            else if (typeItem === ConstantInsuranceAdapter().TYPE_GENERAL) {
                val generalHolder = holder as GeneralHolder
                BindingHolder().generalHolder(generalHolder, card)

                if (card.cancelFlag!!) {
                    generalHolder.layoutCancelFlagGeneral.visibility = View.VISIBLE
                    generalHolder.cancelMessage.text = getString(R.string.cancel_insurance_label) + " " + card.cancelDate
                }


                generalHolder.imageCard.setOnClickListener { insuranceDetail(card.policyNo ?: "", card.citizenId ?: "") }
            }
            else if (typeItem === ConstantInsuranceAdapter().TYPE_MARINE) {
                val marineHolder = holder as MarineHolder
                BindingHolder().marineHolder(marineHolder, card)
                Log.v("DEBUGSumInsure",marineHolder.sumInsure.text.toString())
                if (card.cancelFlag!!) {
                    marineHolder.layoutCancelFlag.visibility = View.VISIBLE
                    marineHolder.cancelMessage.text = getString(R.string.cancel_insurance_label) + " " + card.cancelDate
                }

                marineHolder.imageCard.setOnClickListener { insuranceDetail(card.policyNo ?: "", card.citizenId ?: "") }
            }
        }

        override fun getItemCount(): Int {
            return insuranceCardList!!.size
        }

        /**
         * Returns the typeCard that setInsuranceCard assigned. This must be a type
         * onCreateViewHolder can map, or the general holder is used.
         */
        override fun getItemViewType(position: Int): Int {
            return insuranceCardList?.get(position)?.typeCard!!
        }
    }

    /**
     * Checks agent availability through the chat SDK while the loading dialog is shown. Whatever
     * the result, the dialog is closed and chat() opens a chat about the visible card.
     */
    fun gotoChat() {
        val endPoint = ServiceSDKUtils.getChatConfigurationBuilder(activity).build()
        val result: AgentAvailabilityClient = ChatCore.configureAgentAvailability(endPoint)
        showLoadingDialog()
        result.check().onResult { _, _ ->
            dismissLoadingDialog()
            chat()
        }
    }
}
