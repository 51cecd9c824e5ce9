/*
 * Drives the login activity from bus events: while started, it is registered with RxBus, and each
 * subscribed handler turns a posted event into a view navigation or dialog call. Outside the
 * reset-password flow, a user-loaded event sends the device's push token in the background and
 * posts a login-complete event that this same presenter then receives. Registration and profile
 * results are checked for the error code "-1", and the profile handler also refreshes the shared
 * User singleton. The Session reset-password flag decides whether login completion fires and where
 * the welcome event leads.
 */
package com.cylatra.tipapp.login.module.activity

import android.os.AsyncTask

import com.google.firebase.iid.FirebaseInstanceId
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.cylatra.tipapp.builderblock.mvp.CylatraActivityPresenter
import com.cylatra.tipapp.login.helper.event.GetUserSuccessEvent
import com.cylatra.tipapp.login.helper.event.LoginCompleteEvent
import com.cylatra.tipapp.login.helper.event.LoginWelcomeEvent
import com.cylatra.tipapp.login.helper.event.LostPasswordStep1Event
import com.cylatra.tipapp.login.helper.event.LostPasswordStep2Event
import com.cylatra.tipapp.login.helper.event.LostPasswordStep3Event
import com.cylatra.tipapp.login.helper.event.LostPasswordStep4Event
import com.cylatra.tipapp.login.helper.event.LostUsernameEvent
import com.cylatra.tipapp.login.helper.event.RegistrationEvent
import com.cylatra.tipapp.login.model.RegisterResult
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.service.common.Session
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import java.io.IOException

import org.apache.commons.lang3.StringUtils
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

open class LoginActivityPresenter(view: LoginActivityContractor.View) : CylatraActivityPresenter<LoginActivityContractor.View>(view), LoginActivityContractor.Presenter, AnkoLogger {
  override fun start() {
    super.start()
    // Registration comes after super.start(), and stop() unregisters, so the handlers fire only
    // between start and stop.
    RxBus.get().register(this)
  }

  override fun stop() {
    super.stop()
    RxBus.get().unregister(this)
  }

  // --------------------------------------------------------------------------------
  // eventBus
  // --------------------------------------------------------------------------------

  @Subscribe
  fun onLoginSuccessEvent(@Suppress("UNUSED_PARAMETER") event: LoginCompleteEvent) {
    // Reached through the LoginCompleteEvent posted by the GetUserSuccessEvent handler; RxBus
    // picks between the two same-named handlers by parameter type.
    if (view.getIsFormRegisterEmail()) {
      view.dismissDialog()
      view.showDialogIdCard()
    } else {
      view.toastSuccess()
    }
  }

  @Subscribe
  fun onLoginSuccessEvent(@Suppress("UNUSED_PARAMETER") event: GetUserSuccessEvent) {
    // While the reset-password flag is set, loading a user neither sends the token nor completes
    // login.
    if (!Session.isFromResetPassword) {
      sendDeviceToken()
      RxBus.get().post(LoginCompleteEvent())
    }
  }

  @Subscribe
  open fun onClickLostpasswordEvent(event: LostPasswordStep1Event) {
    view.gotoLostPasswordFragment(event.email)
  }

  @Subscribe
  open fun onLostPasswordStep2Event(@Suppress("UNUSED_PARAMETER") event: LostPasswordStep2Event) {
    view.gotoLostPasswordStep2Fragment()
  }

  @Subscribe
  open fun onLostPasswordStep3Event(@Suppress("UNUSED_PARAMETER") event: LostPasswordStep3Event) {
    view.gotoLostPasswordStep3Fragment()
  }

  @Subscribe
  open fun onLostPasswordStep4Event(@Suppress("UNUSED_PARAMETER") event: LostPasswordStep4Event) {
    view.gotoLostPasswordStep4Fragment()
  }

  @Subscribe
  fun onClickLostUsernameEvent(@Suppress("UNUSED_PARAMETER") event: LostUsernameEvent) {
    view.gotoLostUsernameFragment()
  }

  @Subscribe
  fun onClickRegisterEvent(@Suppress("UNUSED_PARAMETER") event: RegistrationEvent) {
    view.gotoRegisterFragment()
  }

  @Subscribe
  fun onRegisterCompleteEvent(event: RegisterResult) {
    view.dismissDialog()
    // "-1" marks a failed registration; a blank or null description shows no alert, so the user
    // only sees the dialog dismissed.
    if (event.responseCode == "-1") {
      if (StringUtils.isNotBlank(event.responseDesc)) {
        view.alertErrorRegister(event.responseDesc!!)
      }
    } else {
      view.login()
    }
  }

  @Subscribe
  fun onWelcomeEvent(@Suppress("UNUSED_PARAMETER") event: LoginWelcomeEvent) {
    // The flag is cleared and User and Token are reset before navigating, so the welcome screen
    // opens with no signed-in state after a password reset.
    if (Session.isFromResetPassword) {
      Session.isFromResetPassword = false
      User.clear()
      Token.reset()
      view.gotoWelcomeFragment()
    } else {
      view.backToHome()
    }
  }

  @Subscribe
  fun onUserProfileResult(result: ProfileResult) {
    view.dismissDialog()
    if (result.responseCode == "-1") {
      if (StringUtils.isNotBlank(result.responseDesc)) {
        view.alertIdCardWrong(result.responseDesc!!)
      }
    } else {
      // User.id is saved and restored around updateInfo so the profile result cannot replace it,
      // and the password is dropped first. The names and customer type passed on must be non-null
      // after the update, or !! throws.
      val id = User.id
      User.password = null
      User.updateInfo(result)
      User.id = id
      view.gotoRegisterCompleteFragment(User.firstName!!, User.lastName!!, User.customerType!!)
    }
  }

  // --------------------------------------------------------------------------------
  // sendDeviceToken
  // --------------------------------------------------------------------------------

  private fun sendDeviceToken() {

    // AsyncTask runs the blocking Retrofit execute() off the main thread; the returned string is
    // not used.
    object : AsyncTask<String, Void, String>() {

      override fun doInBackground(vararg params: String): String {
        try {

          val i = Interface.retrofit.create(Interface::class.java)
          val instance = FirebaseInstanceId.getInstance()
          val response = i.sendDeviceTokenVerification("ANDROID", instance.token, Token.mAccessToken, "application/json").execute()

          if (response.isSuccessful) {
            info { "Login Send Device  Tokent Success ful" }
          } else {
            info { "Login Send Device Tokent  UnSuccess ful" }
          }
          info { "url : " + response.raw().request().url() }
        } catch (e: IOException) {
          e.printStackTrace()
        } catch (e: RuntimeException) {
          e.printStackTrace()
        }

        return ""
      }
    }.execute()

  }

  // ===============================================================================
  // Static
  // ===============================================================================

  companion object {
    fun createPresenter(view: LoginActivityContractor.View): LoginActivityPresenter = LoginActivityPresenter(view)
  }
}
