/*
 * Connects the dashboard view to application-wide bus events and the shared login state.
 * Subscribed handlers relay title, search-icon, banner and menu events to view calls. Menu tags
 * are matched against fixed strings and become navigation calls. Logout reads and clears the
 * Token, User and Session singletons. Handlers receive events only between start() and stop(),
 * which register and unregister this presenter.
 */
package com.cylatra.tipapp.dashboard.module.activity

import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.banner.model.SplashBanner
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import com.cylatra.tipapp.dashboard.model.MenuClickEvent
import com.cylatra.tipapp.dashboard.model.MenuConstant
import com.cylatra.tipapp.dashboard.model.MenuIconEvent
import com.cylatra.tipapp.dashboard.model.MenuTitleEvent
import com.cylatra.tipapp.dashboard.model.PaymentMenuClickEvent
import com.cylatra.tipapp.login.helper.storage.LoginStorage
import com.cylatra.tipapp.login.model.LogoutResult
import com.cylatra.tipapp.login.network.LoginController
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class DashboardPresenter(view: DashboardContractor.View)
    : CylatraActivityPresenter<DashboardContractor.View>(view), DashboardContractor.Presenter, AnkoLogger {




    override fun start() {
        super.start()
        // Registering here lets posted events reach this presenter while the screen is active;
        // stop() unregisters it so the view is not updated afterwards.
        RxBus.get().register(this)

        setProfileFromSingleton()
    }

    override fun stop() {
        super.stop()
        RxBus.get().unregister(this)
    }

    @Subscribe fun onNavTitleChange(event: MenuTitleEvent) {
        view.setDashboardTitle(event.title)
    }

    @Subscribe fun onNavIconChange(event: MenuIconEvent) {
        if (event.showSearchIcon) {
            view.enableSearchButton()
        } else {
            view.disableSearchButton()
        }
    }

    /**
     * Menu and payment-menu clicks arrive as separate event types and are routed to separate tag
     * tables.
     */
    @Subscribe fun onMenuEvent(event: MenuClickEvent) {
        onMenuEventClicked(event.tag)
    }

    @Subscribe fun onPaymentMenuEvent(event: PaymentMenuClickEvent) {
        onPaymentMenuEventClicked(event.tag)
    }

    /**
     * The tag may be any type or null; anything that matches none of the strings, null included,
     * ends in the "Not yet implement." toast.
     */
    override fun onMenuEventClicked(tag: Any?) {
        with(MenuConstant) {
            when (tag) {
                "menu_main" -> view.gotoMainMenu()
                "menu_profile" -> view.gotoProfileInfo()
                "menu_buy_insure" -> view.gotoBuyInsure()
                "menu_payment" -> view.gotoPayment()
                "button_emergency_call" -> view.gotoEmergency()
                "menu_claim" -> view.gotoClaim()
                "menu_contact" -> view.gotoContact()
                "menu_chat" -> view.gotoChat()
                "menu_privilege" -> view.gotoPrivilege()
                "menu_take_picture" -> view.gotoTakePicture()
                "goto_login" -> view.gotoLogin()
                "logout" -> askBeforeLogout()
                "menu_renew" -> view.gotoRenew()
                "my_policy" -> view.gotoMyPolicy()
                "my_user_guide" -> view.gotoUserGuide()
                "menu_how_to" -> view.gotoHowTo()
                else -> view.toastString("Not yet implement.")
            }
        }
    }

    fun onPaymentMenuEventClicked(tag: Any?) {
        with(MenuConstant) {
            when (tag) {
                "payment_menu_reference_number" -> view.gotoPaymentReferenceNumber()
                "payment_menu_bill_detail" -> view.gotoPaymentBillDetail()
                "payment_menu_barcode_scanner" -> view.gotoPaymentBarcodeScanner()
                "payment_menu_payment_history" -> view.gotoPaymentPaymentHistory()
                else -> view.toastString("Not yet implement.")
            }
        }
    }

    private fun askBeforeLogout() {
        view.showChoiceDialog()
    }

    /**
     * With no access token, the user is told they are not logged in and the token is reset
     * instead.
     */
    override fun logout() {
        if (Token.mAccessToken != null) {
            // The session ends on the server (the answer arrives as LogoutResult) and on the phone.
            LoginController.logout()
            LoginStorage.clearUsernamePassword()
            User.clear()
            view.dismissDialog()
            view.setNavNameLogout()
            view.hideLogoutButton()
            view.hideProfileButton()
            // With the PIN flag cleared, setProfileFromSingleton() shows no profile on the next
            // start() until the PIN is checked again.
            Session.isCheckedPin = false
        } else {
            view.showAlertDialogNoLogin()
            resetToken()
        }
    }

    fun resetToken() {
        Token.reset()
    }

    /**
     * This repeats the local UI reset because the server's answer can arrive after the dialog is
     * gone; a null result gives a null toast message.
     */
    @Subscribe fun onLogoutResult(result: LogoutResult?) {
        info("been here")
        User.clear()
        view.dismissDialog()
        view.setNavNameLogout()
        view.hideLogoutButton()
        view.hideProfileButton()
        view.logoutToast(result?.message)
    }


    fun setProfileFromSingleton() {
        // Both a known first name and a checked PIN are needed, so a stored user alone is not
        // shown; for example, "Ann" and "Lee" display as "Ann Lee".
        if (User.firstName != null && Session.isCheckedPin) {
            view.addNameSurname(User.firstName + " " + User.lastName)
            view.addMarks("50,000")
            view.showLogoutButton()
            view.showProfileButton()
        }
    }

    @Subscribe fun onGetSplashBanner(result: SplashBanner) {
        view.setBanner(result)
    }


    companion object {
        fun createPresenter(view: DashboardContractor.View): DashboardPresenter {
            return DashboardPresenter(view)
        }
    }
}
