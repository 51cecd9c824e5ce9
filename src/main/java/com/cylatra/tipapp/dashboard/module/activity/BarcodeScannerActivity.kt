/*
 * Scans barcodes with the camera and opens the payment detail screen for each decoded code. Each
 * onStart asks Dexter for the CAMERA permission. Granting it starts the scanner. A needed
 * rationale shows a choice dialog that continues or cancels the request. A denial shows, after a
 * delay, a dialog that closes the screen. onStop releases the camera, and onResume closes the
 * screen whenever the shared PageStatusCommon.isFinishStatus flag is set.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.google.zxing.Result
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.mvp.CylatraMvpActivity
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.ChoiceDialogClickListener
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.common.PageStatusCommon
import com.cylatra.tipapp.constant.ConstantCommon
import com.cylatra.tipapp.payment.module.PaymentDetailActivity
import kotlinx.android.synthetic.main.activity_qr_scanner.*
import me.dm7.barcodescanner.zxing.ZXingScannerView
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import rx.Observable
import java.util.concurrent.TimeUnit

class BarcodeScannerActivity : CylatraMvpActivity<BarcodeScannerContractor.Presenter>(), BarcodeScannerContractor.View, AnkoLogger, ZXingScannerView.ResultHandler {

  override fun bindView() {
  }

  override fun getLayoutView(): Int {
    return R.layout.activity_qr_scanner
  }

  override fun initialize() {
  }

  override fun restoreArgument(bundle: Bundle?) {
  }

  override fun restoreInstanceState(savedInstanceState: Bundle?) {
  }

  override fun restoreView() {
  }

  override fun saveInstanceState(outState: Bundle?) {
  }

  override fun setupView() {
  }

  override fun createPresenter() {
    BarcodeScannerPresenter.createPresenter(this)
  }

  /**
   * The decoded text goes in as the policy number, with "barcode" as the payment channel, for
   * PaymentDetailActivity to read.
   */
  override fun handleResult(rawResult: Result?) {
    val details = Intent(applicationContext, PaymentDetailActivity::class.java)
    details.putExtra(ConstantCommon.POLICY_NUMBER_INTENT, rawResult?.text.toString())
    details.putExtra("paymentChannel", "barcode")
    startActivity(details)
  }

  override fun onStop() {
    super.onStop()
    // The camera is released whenever the screen leaves view; onStart requests permission again
    // and restarts it.
    stopCamera()
  }

  override fun onStart() {
    super.onStart()
    requestCameraPermission()

  }

  /**
   * In this file startCamera is only reached from onPermissionGranted, so the permission is held
   * when it runs.
   */
  @SuppressLint("MissingPermission")
  internal fun startCamera() {
    info { "format barcode : ${Gson().toJson(ZXingScannerView.ALL_FORMATS)}" }
    // The result handler is set before the preview starts, so decoded results have somewhere to
    // go.
    zxScanner.setResultHandler(this)
    zxScanner.startCamera()
    zxScanner.setAutoFocus(true)
    zxScanner.setFormats(ZXingScannerView.ALL_FORMATS)

  }

  private fun stopCamera() {
    zxScanner.stopCamera()
  }

  private fun requestCameraPermission() {
    // onStart runs on every return to the screen, so this guard stops a second Dexter request
    // while one is still waiting for an answer.
    if (Dexter.isRequestOngoing()) {
      return
    }

    Dexter.checkPermission(object : PermissionListener {
      override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        startCamera()
      }

      override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
        // The token lets the dialog buttons decide whether Dexter goes on to the system prompt.
        showPermissionRationaleCall(token!!)
      }

      override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        // Show the denial dialog after a short delay
        Observable.empty<Any>()
            .delay(500, TimeUnit.MILLISECONDS)
            .doOnCompleted {
              // delay emits on an RxJava background scheduler, so the dialog must be posted back
              // to the main thread.
              runOnUiThread { showCameraPermissionDenied() }
            }
            .subscribe()
      }

    }, Manifest.permission.CAMERA)
  }

  fun showPermissionRationaleCall(token: PermissionToken) {
    TipDialog.showChoiceDialog(supportFragmentManager, "", getString(R.string.payment_confirm_call), getString(R.string.payment_button_allow), getString(R.string.payment_button_not_allow), object : ChoiceDialogClickListener {
      override fun onDialogPositiveButtonClick(data: Bundle?) {
        token.continuePermissionRequest()
      }

      override fun onDialogNegativeButtonClick(data: Bundle?) {
        token.cancelPermissionRequest()
      }

    })
  }

  fun showCameraPermissionDenied() {
    // The only button closes the scanner, because it cannot work without the camera.
    alertDialog(getString(R.string.payment_go_setting), object : SimpleDialogClickListener {
      override fun onDialogNeutralButtonClick(data: Bundle?) {
        finish()
      }
    })
  }

  fun alertDialog(string: String, onClick: SimpleDialogClickListener) {
    TipDialog.showSimpleDialog(supportFragmentManager, "", string, "OK", onClick)
  }

  override fun onResume() {
    super.onResume()
    // With this flag set, returning to the scanner, for example from the payment detail screen,
    // closes it instead of scanning again.
    if (PageStatusCommon.isFinishStatus) {
      finish()
    }
  }

}
