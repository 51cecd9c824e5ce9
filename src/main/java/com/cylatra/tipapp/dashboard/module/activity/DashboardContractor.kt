/*
 * Declares the MVP contract for the dashboard. The View side covers navigation targets, dialog and
 * progress control, showing and hiding header buttons, the banner, and user name and marks
 * display. The Presenter side receives menu events and logout. The contract itself sets no order
 * for these calls; both sides depend only on these methods and on the base Cylatra contractor
 * types.
 */
package com.cylatra.tipapp.dashboard.module.activity

import com.cylatra.tipapp.banner.model.SplashBanner
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

interface DashboardContractor {
    interface View : CylatraActivityContractorView<Presenter> {
        fun gotoClaim()
        fun gotoMainMenu()
        fun gotoRenew()
        fun gotoEmergency()
        fun gotoPrivilege()
        fun gotoMyPolicy()
        fun gotoUserGuide()
        fun gotoHowTo()
        fun gotoContact()
        fun gotoChat()
        fun gotoBuyInsure()
        fun gotoProfileInfo()


        fun gotoPayment()
        fun gotoPaymentReferenceNumber()
        fun gotoPaymentBillDetail()
        fun gotoPaymentPaymentHistory()
        fun gotoPaymentBarcodeScanner()

        fun gotoLogin()
        fun gotoTakePicture()

        fun showChoiceDialog()

        fun showLoadingProgress()

        fun setBanner(result: SplashBanner)

        fun setDashboardTitle(resId: Int)

        fun enableSearchButton()
        fun disableSearchButton()
        fun dismissDialog()
        fun showLogoutButton()
        fun hideLogoutButton()
        fun showProfileButton()
        fun hideProfileButton()

        fun addMarks(marks: String)
        fun addNameSurname(nameSurname: String)

        fun toastString(text: String)

        fun showAlertDialogNoLogin()

        fun setNavNameLogout()

        /**
         * The message is nullable, so an implementation must cope with a missing logout text.
         */
        fun logoutToast(message: String?)
    }
    interface Presenter : CylatraActivityContractorPresenter {
        /**
         * The item is nullable and typed Any, so an implementation must check its type before
         * acting on it.
         */
        fun onMenuEventClicked(item: Any?)
        fun logout()
    }
}
