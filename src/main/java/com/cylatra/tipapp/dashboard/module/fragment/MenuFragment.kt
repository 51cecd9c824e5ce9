/*
 * Shows the dashboard menu and lets the user switch it between Thai and English. setupView
 * installs the font interceptor, tags each menu view and routes its clicks to the presenter. It
 * then reads the saved language from shared preferences, applies that locale, sets the sticky
 * switch side and icons, relabels the menu and notifies the host activity. The switch listener
 * repeats the same language steps on each toggle. The presenter's start and stop follow onStart
 * and onStop, which are the only times the presenter is on the bus.
 */
package com.cylatra.tipapp.dashboard.module.fragment

import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpFragment
import com.cylatra.tipapp.builderblock.widget.DashboardButton
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.dashboard.model.MenuConstant
import com.cylatra.tipapp.service.common.Session

import io.ghyeok.stickyswitch.widget.StickySwitch
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

import java.util.Locale

import org.jetbrains.anko.AnkoLogger

class MenuFragment : CylatraMvpFragment<MenuContractor.Presenter>(), MenuContractor.View, AnkoLogger {

    /**
     * The host activity must implement this, because updateRightMenu casts activity to it; any
     * other host throws ClassCastException when a language is applied.
     */
    interface FragmentListener {
        fun onChangeLanguageClicked()
    }


    var language: String? = null
    /**
     * Set in setupView; setUpLanguage saves the choice through it and skips the save while it is
     * still null.
     */
    var sharedPreference: SharedPreferences? = null
    override fun createPresenter() {
        MenuPresenter.createPresenter(this!!)
    }

    override fun setupView() {

        // Replaces the app-wide ViewPump setup each time setupView runs, so views inflated through
        // ViewPump afterwards get the font from R.string.font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(
                        CalligraphyConfig.Builder()
                                .setDefaultFontPath(resources.getString(R.string.font)) // set default font filename
                                .setFontAttrId(R.attr.fontPath) // name of property attr
                                .build()))
                .build())

        // Uses view!!, so setupView must run only after the layout is inflated.
        setupMenuClickEvent()

        // Must be assigned before the setUpLanguage calls below, or the language choice would not
        // be saved.
        sharedPreference = PreferenceManager.getDefaultSharedPreferences(context)
        val lang = sharedPreference?.getString(ConstantCommon.LANGUAGE_LABEL, "")
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "lang : $lang")
        }

        // A missing or blank value defaults to Thai; setUpLanguage then stores TH, so later runs
        // take the next branch.
        if (lang!!.isBlank()) {

            setUpLanguage(ConstantCommon.LANGUAGE_TH)
            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                    .setDirection(StickySwitch.Direction.LEFT, false)
            Session.languageResource = ConstantCommon.LANGUAGE_TH
        } else if (ConstantCommon.LANGUAGE_TH == lang) {

            setUpLanguage(ConstantCommon.LANGUAGE_TH)
            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                    .setDirection(StickySwitch.Direction.LEFT, false)
            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                    .setLeftIcon(resources.getDrawable(R.drawable.th_blue))
            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                    .setRightIcon(resources.getDrawable(R.drawable.en))
            Session.languageResource = ConstantCommon.LANGUAGE_TH
        } else {

            // Any stored value other than TH, not only EN, shows English; for example a stored
            // "xx" puts the switch RIGHT and setUpLanguage rewrites the preference to LANGUAGE_EN.
            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                    .setDirection(StickySwitch.Direction.RIGHT, false)
            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                    .setLeftIcon(resources.getDrawable(R.drawable.th))
            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                    .setRightIcon(resources.getDrawable(R.drawable.en_blue))
            setUpLanguage(ConstantCommon.LANGUAGE_EN)
            Session.languageResource = ConstantCommon.LANGUAGE_EN
        }

        // Runs after the locale is applied, so getString returns labels in the chosen language.
        updateMainMenu()
        updateRightMenu()

        view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                .setOnSelectedChangeListener(object : StickySwitch.OnSelectedChangeListener {
                    // LEFT always means Thai and RIGHT means English; the highlighted icon
                    // (th_blue or en_blue) marks the active side.
                    override fun onSelectedChange(direction: StickySwitch.Direction, text: String) {

                        if (direction == StickySwitch.Direction.LEFT) {

                            setUpLanguage(ConstantCommon.LANGUAGE_TH)
                            Session.languageResource = ConstantCommon.LANGUAGE_TH
                            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                                    .setLeftIcon(resources.getDrawable(R.drawable.th_blue))
                            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                                    .setRightIcon(resources.getDrawable(R.drawable.en))
                        } else {

                            setUpLanguage(ConstantCommon.LANGUAGE_EN)
                            Session.languageResource = ConstantCommon.LANGUAGE_EN
                            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                                    .setLeftIcon(resources.getDrawable(R.drawable.th))
                            view!!.findViewById<StickySwitch>(R.id.sticky_switch)
                                    .setRightIcon(resources.getDrawable(R.drawable.en_blue))
                        }

                        updateMainMenu()
                        updateRightMenu()

                    }
                })
    }

    /**
     * DashboardButton labels go through setUpText, while plain TextViews get their text set
     * directly.
     */
    private fun updateMainMenu() {
        view!!.findViewById<DashboardButton>(R.id.btnDashboardBuyInsure)
                .setUpText(getString(R.string.main_menu_label_buy_insure))
        view!!.findViewById<TextView>(R.id.txtRenew).text = getString(R.string.main_menu_label_renew_policy)
        view!!.findViewById<TextView>(R.id.txtTakePicture).text = getString(R.string.main_menu_label_take_picture)
        view!!.findViewById<DashboardButton>(R.id.btnDashboardClaim)
                .setUpText(getString(R.string.main_menu_label_claim))
        view!!.findViewById<DashboardButton>(R.id.btnDashboardPayment)
                .setUpText(getString(R.string.main_menu_label_payment))
        view!!.findViewById<TextView>(R.id.txtPrivilege).text = getString(R.string.menu_label_privilege)
        view!!.findViewById<DashboardButton>(R.id.btnDashboardMyPolicy)
                .setUpText(getString(R.string.main_menu_label_my_policy))
        view!!.findViewById<TextView>(R.id.txtContact).text = getString(R.string.main_menu_label_contact)
        view!!.findViewById<TextView>(R.id.txtChat).text = getString(R.string.main_menu_label_chat)
    }

    /**
     * Lets the host rebuild its own menu in the new language.
     */
    private fun updateRightMenu() {
        (activity as FragmentListener).onChangeLanguageClicked()
    }

    override fun onStart() {
        super.onStart()
        // Registers the presenter on the bus so it can receive events while the fragment is
        // visible.
        presenter?.start()
    }

    override fun onStop() {
        super.onStop()
        presenter?.stop()
    }

    /**
     * Each tag is the value the presenter later posts, so the tags identify which menu item was
     * clicked.
     */
    fun setupMenuClickEvent() {

        val constant = MenuConstant
        view!!.findViewById<DashboardButton>(R.id.btnDashboardBuyInsure)
                .findViewById<ImageView>(R.id.btnDashBtnPicture).tag = "menu_buy_insure"

        view!!.findViewById<DashboardButton>(R.id.btnDashboardPayment)
                .findViewById<ImageView>(R.id.btnDashBtnPicture).tag = "menu_payment"

        view!!.findViewById<RelativeLayout>(R.id.btnDashboardTakePicture).tag =
                "menu_take_picture"

        view!!.findViewById<RelativeLayout>(R.id.btnDashboardPrivilege).tag =
                "menu_privilege"

        view!!.findViewById<DashboardButton>(R.id.btnDashboardClaim)
                .findViewById<ImageView>(R.id.btnDashBtnPicture).tag = "menu_claim"

        view!!.findViewById<RelativeLayout>(R.id.btnDashboardContact).tag =
                "menu_contact"

        view!!.findViewById<RelativeLayout>(R.id.btnDashboardRenewPolicy).tag =
                "menu_renew"

        view!!.findViewById<DashboardButton>(R.id.btnDashboardMyPolicy)
                .findViewById<ImageView>(R.id.btnDashBtnPicture).tag = "my_policy"

        view!!.findViewById<RelativeLayout>(R.id.btnDashboardChat).tag =
                "menu_chat"

        // For each DashboardButton, the listener goes on its inner btnDashBtnPicture image rather
        // than on the button itself, which matches where the tag was set.
        hashSetOf(

                view!!.findViewById<DashboardButton>(R.id.btnDashboardBuyInsure)
                        .findViewById<ImageView>(R.id.btnDashBtnPicture),

                view!!.findViewById<DashboardButton>(R.id.btnDashboardPayment)
                        .findViewById<ImageView>(R.id.btnDashBtnPicture),

                view!!.findViewById<RelativeLayout>(R.id.btnDashboardTakePicture),

                view!!.findViewById<RelativeLayout>(R.id.btnDashboardPrivilege),

                view!!.findViewById<DashboardButton>(R.id.btnDashboardClaim)
                        .findViewById<ImageView>(R.id.btnDashBtnPicture),

                view!!.findViewById<RelativeLayout>(R.id.btnDashboardContact),

                view!!.findViewById<RelativeLayout>(R.id.btnDashboardRenewPolicy),

                view!!.findViewById<DashboardButton>(R.id.btnDashboardMyPolicy)
                        .findViewById<ImageView>(R.id.btnDashBtnPicture),

                view!!.findViewById<RelativeLayout>(R.id.btnDashboardChat)

        ).forEach { hashView ->
            hashView.setOnClickListener(object : View.OnClickListener {

                override fun onClick(view: View) {
                    // tag!! throws if a view in the set has no tag; every view here is tagged
                    // above.
                    presenter.onMenuClicked(view.tag!!)
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * Strings map to locales like this: an exact LANGUAGE_EN match gives Locale.ENGLISH, and TH or
     * any other value gives Locale("th"). The configuration is applied to the context's resources
     * before the string is saved asynchronously with apply.
     */
    private fun setUpLanguage(strLanguage: String) {
        val config = Configuration()
        val locale = if (ConstantCommon.LANGUAGE_EN == strLanguage) Locale.ENGLISH else Locale("th")
        config.locale = locale
        context?.resources?.updateConfiguration(config, resources.displayMetrics)
        sharedPreference?.edit()?.putString(ConstantCommon.LANGUAGE_LABEL, strLanguage)?.apply()
    }

    /**
     * These hooks are empty; the language is kept in shared preferences rather than in the
     * arguments or the saved-state bundle.
     */
    override fun bindView(view: View?) {}

    override fun getLayoutView(): Int {
        return R.layout.fragment_menu
    }

    override fun initialize() {}

    override fun restoreArgument(bundle: Bundle?) {}

    override fun restoreInstanceState(savedInstanceState: Bundle?) {}

    override fun restoreView() {}

    override fun saveInstanceState(outState: Bundle?) {}

    companion object {

        /**
         * Takes no arguments, because the fragment reads everything it needs from shared
         * preferences.
         */
        fun newInstance(): MenuFragment {
            val fragment = MenuFragment()
            return fragment
        }
    }

}
