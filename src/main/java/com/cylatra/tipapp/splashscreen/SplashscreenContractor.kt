/*
 * Pairs a splash view that only needs to open the dashboard with a presenter offering credential
 * and stored-session login checks plus the delayed navigation.
 */
package com.cylatra.tipapp.splashscreen

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

class SplashscreenContractor {
    interface View : CylatraActivityContractorView<Presenter> {
        fun gotoDashboard()
    }

    interface Presenter : CylatraActivityContractorPresenter {

        fun waitAndGotoDashboardActivity()
        fun loginIfPossible(username: String, password: String, locale: String)
        fun loginIfPossible()
    }
}//end of class
