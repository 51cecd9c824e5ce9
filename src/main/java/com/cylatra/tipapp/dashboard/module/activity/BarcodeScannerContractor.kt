/*
 * Pairs the scanner's view and presenter contracts. Neither adds members beyond the base activity
 * MVP interfaces.
 */
package com.cylatra.tipapp.dashboard.module.activity

import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorPresenter
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityContractorView

interface BarcodeScannerContractor {
  interface View : CylatraActivityContractorView<Presenter>
  interface Presenter : CylatraActivityContractorPresenter
}
