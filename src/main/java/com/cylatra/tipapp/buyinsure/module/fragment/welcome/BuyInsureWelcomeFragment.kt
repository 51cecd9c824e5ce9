/*
 * Shows the buy-insurance welcome menu as a grid of purchase options fetched over Retrofit, and
 * routes each tap to the travel, personal accident, fire or motor flow, or to a web page.
 * setupView installs the font interceptor, logs an analytics event, builds the fragment delegate
 * and starts the fetch. A successful response rebuilds the list, click listener and adapter, then
 * attaches them to the RecyclerView. Separately, initialize posts the menu title and asks the
 * presenter to show loading, while onStart requests products by locale and registers the
 * presenter, which later pushes product names into the four title views.
 */
package com.cylatra.tipapp.buyinsure.module.fragment.welcome

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.hwangjr.rxbus.RxBus
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.delegate.FragmentHelperDelegate
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.buyinsure.module.fragment.car.compalsory.BuyInsureCarFragment
import com.cylatra.tipapp.buyinsure.network.car.CarManager
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.fire.module.fire_page
import com.cylatra.tipapp.pa.pa_page
import com.cylatra.tipapp.rewardPoint.RewardPointActivity
import com.cylatra.tipapp.service.callback.ItemClickCallback
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.Common.Purchase
import com.cylatra.tipapp.service.models.Common.PurchaseModel
import com.cylatra.tipapp.ta.ta_page
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.startActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BuyInsureWelcomeFragment : CylatraMvpFragment<BuyInsureWelcomeContractor.Presenter>(), BuyInsureWelcomeContractor.View, AnkoLogger {

    /**
     * Retrofit service that callMenu uses to load the purchase list.
     */
    private val callApi = Interface.retrofit.create(Interface::class.java)
    /**
     * Rebuilt in each successful callMenu response and handed to the adapter, which reports the
     * tapped position through OnClick.
     */
    lateinit var listener: ItemClickCallback
    lateinit var fragmentDelegate: FragmentHelperDelegate
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Null until the first successful response, so generateMenuList attaches nothing useful before
     * then.
     */
    private var recyclerAdapter: BuyInsureWelcomeRecyclerAdapter? = null
    /**
     * Replaced by a fresh list on each successful response, so the click listener and the span
     * lookup both read the latest items by position.
     */
    private var purchaseList = mutableListOf<Purchase>()
    /**
     * Motor description from setCarTitleAndDescription; it stays empty until the presenter
     * delivers it, and a motor tap passes it to BuyInsureCarFragment.
     */
    var moProductDesc = ""

    companion object {
        fun newInstance(): BuyInsureWelcomeFragment = BuyInsureWelcomeFragment()

    }

    override fun bindView(view: View) {
    }

    override fun getLayoutView(): Int = R.layout.fragment_buyinsure_welcome_page

    override fun showLoading() {
        super.showLoading(fragmentManager)
    }

    override fun hideLoading() {
        super.dismissDialog()
    }

    /**
     * No view shows the motor description here, so it is kept for the motor tap; a null
     * productDesc makes the !! throw.
     */
    override fun setCarTitleAndDescription(productName: String?, productDesc: String?) {
        view!!.findViewById<TextView>(R.id.tv_mo).text = productName
        moProductDesc = productDesc!!
    }

    /**
     * This setter and the PA and fire setters below display only the title and do not use
     * productDesc.
     */
    override fun setTravelTitleAndDescription(productName: String?, productDesc: String?) {
        view!!.findViewById<TextView>(R.id.tv_ta).text = productName
    }

    override fun setPATitleAndDescription(productName: String?, productDesc: String?) {
        view!!.findViewById<TextView>(R.id.tv_pa).text = productName
    }

    override fun setFireTitleAndDescription(productName: String?, productDesc: String?) {
        view!!.findViewById<TextView>(R.id.tv_fr).text = productName
    }

    override fun restoreArgument(bundle: Bundle) {}

    override fun restoreInstanceState(savedInstanceState: Bundle) {}

    override fun restoreView() {}

    override fun saveInstanceState(outState: Bundle) {}

    override fun createPresenter() {
        BuyInsureWelcomePresenter.createPresenter(this)
    }

    /**
     * Inflated text then uses the font path from R.string.font through the Calligraphy
     * interceptor.
     */
    override fun setupView() {
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font))
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()
                                )
                        )
                        .build()
        )
        // Needs an attached context, because the next line dereferences the instance with !!.
        mFirebaseAnalytics = context?.let { FirebaseAnalytics.getInstance(it) }
        mFirebaseAnalytics!!.logEvent("choose_product_type", null)

        // The delegate places fragments into fragmentContainerBuyInsure and requires a non-null
        // fragmentManager.
        fragmentDelegate = fragmentManager?.let {
            FragmentHelperDelegate(
                    it,
                    R.id.fragmentContainerBuyInsure)
        }!!

        // The fetch starts last because the click listener it builds uses the analytics instance
        // and the delegate set above.
        callMenu()
    }

    internal fun generateMenuList() {
        // Two columns, so items fill the grid in pairs.
        val mLayoutManager = GridLayoutManager(FacebookSdk.getApplicationContext(), 2)
        // With an odd number of items the first one spans the full row
        mLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // For example, 5 items give position 0 both columns, and items 1 to 4 fill two rows of
            // two; with 4 items every span is 1.
            override fun getSpanSize(position: Int) = if (purchaseList.size % 2 != 0 && position == 0) 2 else 1
        }
        // If the fragment's view is gone when the response arrives, the safe calls skip attaching
        // anything.
        view?.findViewById<RecyclerView>(R.id.my_recycler_view)
                ?.layoutManager = mLayoutManager
        view?.findViewById<RecyclerView>(R.id.my_recycler_view)?.adapter = recyclerAdapter
    }

    private fun callMenu() {
        Log.e("callMenu", "callMenu")
        // The locale string selects the language of the returned menu; enqueue runs the request
        // asynchronously, and Retrofit on Android delivers the callbacks on the main thread.
        val call = callApi.getPurchase(getString(R.string.locale))
        Log.e("callMenu", call.request().toString())
        call.enqueue(object : Callback<PurchaseModel> {
            override fun onResponse(call: Call<PurchaseModel>, response: Response<PurchaseModel>) {

                // An unsuccessful HTTP code falls through with no message, and the menu stays as
                // it was.
                if (response.isSuccessful) {
                    Log.e("onResponse", Gson().toJson(response.body()))
                    purchaseList= mutableListOf<Purchase>()
                    // The body must be non-null here, or the !! throws.
                    purchaseList.addAll(response.body()!!.purchase)

                    listener = object : ItemClickCallback {
                        override fun OnClick(v: View?, position: Int?) {
                            // directType "FLOW" chooses an in-app flow by directTo ("TA", "PA",
                            // "FR" or "MO"). An unmatched directTo, or a type other than FLOW or
                            // WEB, does nothing.
                            if (purchaseList[position!!].directType.toString() == "FLOW") {
                                if (purchaseList[position].directTo.toString() == "TA") {
                                    mFirebaseAnalytics!!.logEvent("choose_ta", null)
                                    activity?.startActivity<ta_page>()
                                }
                                if (purchaseList[position].directTo.toString() == "PA") {
                                    mFirebaseAnalytics!!.logEvent("choose_pa", null)
                                    activity?.startActivity<pa_page>()
                                }
                                if (purchaseList[position].directTo.toString() == "FR") {
                                    mFirebaseAnalytics!!.logEvent("choose_fr", null)
                                    activity?.startActivity<fire_page>()
                                }
                                if (purchaseList[position].directTo.toString() == "MO") {
                                    mFirebaseAnalytics!!.logEvent("choose_motor", null)
                                    // Motor is added as a fragment inside this activity's
                                    // container, using the current tv_mo text and the stored
                                    // description, instead of opening an activity.
                                    fragmentDelegate.addToActivity(
                                            BuyInsureCarFragment.newInstance(view!!.findViewById<TextView>(R.id.tv_mo).text.toString(),moProductDesc)
                                    )
                                }
                            }

                            else if(purchaseList[position].directType.toString() == "WEB")
                            {
                                // For WEB items, the event name is built from desc, so desc
                                // "Health" logs "choose_Health". directTo is passed on as the url.
                                mFirebaseAnalytics!!.logEvent("choose_" + purchaseList[position].desc.toString(), null)
                                val intent = Intent(context, RewardPointActivity::class.java)
                                intent.putExtra("url",purchaseList[position].directTo.toString())
                                intent.putExtra("title",purchaseList[position].desc.toString())

                                // The activity is started from the application context, which
                                // requires FLAG_ACTIVITY_NEW_TASK.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                FacebookSdk.getApplicationContext()?.startActivity(intent)
                            }
                        }
                    }

                    recyclerAdapter = BuyInsureWelcomeRecyclerAdapter(
                            purchaseList,
                            FacebookSdk.getApplicationContext(),
                            listener
                    )
                    // Runs only after the adapter exists, so the grid receives the new items.
                    generateMenuList()
                }
            }

            override fun onFailure(call: Call<PurchaseModel>, t: Throwable) {
                // onFailure covers network errors and response conversion errors, and only shows a
                // toast.
                Toast.makeText(FacebookSdk.getApplicationContext(),"connect fail",Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Posts the title for the dashboard menu over RxBus. callService then shows the loading
     * dialog, which the presenter hides on a product result or on a matching error.
     */
    override fun initialize() {
        RxBus.get()
                .post(
                        MenuTitleEvent(R.string.title_buyInsureActivity)
                )
        fragmentDelegate = fragmentManager?.let {
            FragmentHelperDelegate(
                    it,
                    R.id.fragmentContainerBuyInsure)
        }!!

        presenter.callService()
    }

    override fun onStart() {
        super.onStart()
        // The product result comes back as an RxBus event to the presenter, which registers on the
        // next line.
        CarManager.getProductImpl(getString(R.string.locale))
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        // Unregistering stops the presenter from updating this view while it is stopped.
        presenter?.stop()
    }
}
