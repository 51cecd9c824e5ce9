/*
 * Shows the user's greeting and photo, plus two tabs that swap ProfileInformationFragment and
 * InsuranceInformationFragment inside R.id.fragment_container. onCreate fills the header at once
 * from the cached User values and then calls getMe. Only when that request ends, whatever the
 * outcome, does setUpEvent wire the back button, the tabs and the draggable chat button. On
 * success, setUpData runs again with the refreshed User. MainProfileStatus.isMypolicy decides
 * which tab shows first, and a tap on the chat button is passed to the insurance fragment when
 * that fragment is current.
 */
package com.cylatra.tipapp.profile.module.main

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment

import com.cylatra.tipapp.R
import com.cylatra.tipapp.Util.BuildVersionUtil
import com.cylatra.tipapp.profile.model.ProfileResult
import com.cylatra.tipapp.profile.module.info.ProfileInformationFragment
import com.cylatra.tipapp.profile.module.insurance.InsuranceInformationFragment
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.singleton_info.Token
import com.cylatra.tipapp.singleton_info.User

import de.hdodenhof.circleimageview.CircleImageView

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.io.IOException

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_profile)
        val btnChat = findViewById<AppCompatImageView>(R.id.btn_chat)
        btnChat.visibility = View.GONE
        // The call is asynchronous: the header is drawn before the reply arrives, and the
        // listeners stay unset until getMe's callback calls setUpEvent.
        getMe(Token.bearerToken)

        setUpData()
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font))
                                                .setFontAttrId(R.attr.fontPath)
                                                .build()))
                        .build()
        )

    }

    private fun setUpEvent() {
        // The detail tab is the default; when isMypolicy is set, a second replace commits after
        // this one, so the insurance tab shows instead.
        replaceFragment(ProfileInformationFragment())
        val btnChat = findViewById<AppCompatImageView>(R.id.btn_chat)
        btnChat.visibility = View.GONE
        if (MainProfileStatus.isMypolicy) {
            setUnSelectedTab()

            findViewById<Button>(R.id.btnInsuranceDocument).background = BuildVersionUtil.getDrawable(this, R.drawable.profile_tab_right_click)
            replaceFragment(InsuranceInformationFragment())
        }

        val btnDashboardBack = findViewById<ImageButton>(R.id.btnDashboardBack)!!
        btnDashboardBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        findViewById<Button>(R.id.btnInsuranceDetail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setUnSelectedTab()
                findViewById<Button>(R.id.btnInsuranceDetail).setBackground(
                        BuildVersionUtil.getDrawable(this@MainProfileActivity, R.drawable.profile_tab_left_click)
                )
                replaceFragment(ProfileInformationFragment())
                // The detail tab hides the chat button again; the document tab below leaves its
                // visibility as it is.
                val btnChat = findViewById<AppCompatImageView>(R.id.btn_chat)
                btnChat.visibility = View.GONE
            }
        })

        findViewById<Button>(R.id.btnInsuranceDocument).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                setUnSelectedTab()
                findViewById<Button>(R.id.btnInsuranceDocument).setBackground(
                        BuildVersionUtil.getDrawable(this@MainProfileActivity, R.drawable.profile_tab_right_click)
                )
                replaceFragment(InsuranceInformationFragment())
            }
        })

        // SingleTapConfirm makes onTouchEvent return true on a tap's release, so callChat runs on
        // that release while presses and moves still drive the drag.
        val gestureDetector = GestureDetector(this, SingleTapConfirm())
        findViewById<AppCompatImageView>(R.id.btn_chat).setOnTouchListener(object : View.OnTouchListener {
            var dX: Float = 0.toFloat()
            var dY: Float = 0.toFloat()
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                if (gestureDetector.onTouchEvent(event)) {
                    // single tap
                    callChat()

                }
                // drag the chat button around
                when (event.action) {
                    // Events other than down and move, including a tap's ACTION_UP, reach the else
                    // branch and return false, even after callChat has run.
                    MotionEvent.ACTION_DOWN -> {
                        // Stores the offset between the view's position and the finger in screen
                        // coordinates; for example, view x 100 and rawX 150 give dX -50, so a move
                        // to rawX 300 places the view at x 250.
                        dX = view.getX() - event.rawX
                        dY = view.getY() - event.rawY
                    }

                    // A zero-duration animation moves the view at once, so it tracks the finger.
                    MotionEvent.ACTION_MOVE -> view.animate()
                            .x(event.rawX + dX)
                            .y(event.rawY + dY)
                            .setDuration(0)
                            .start()

                    else -> return false
                }
                return true
            }
        })

    }

    private fun setUpData() {
        // The locale string selects the name fields: "TH" uses firstName and lastName, and any
        // other value uses the English pair; the two names are joined with two spaces.
        if (getString(R.string.locale) == "TH") {
            findViewById<TextView>(R.id.tvMainProfileNameSurname).text = getString(R.string.profile_label_hi) + " " + User.firstName + "  " + User.lastName
        } else {
            findViewById<TextView>(R.id.tvMainProfileNameSurname).text = getString(R.string.profile_label_hi) + " " + User.firstNameEn + "  " + User.lastNameEn
        }

        if (User.imageProfile != null) {
            findViewById<CircleImageView>(R.id.ivMainProfilePicture).setImageBitmap(User.imageProfile)
        } else {
            findViewById<CircleImageView>(R.id.ivMainProfilePicture).setImageDrawable(BuildVersionUtil.getDrawable(this, R.drawable.homescreen_button_icon_billing))
        }

    }

    fun callChat() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // The chat button acts only while the insurance fragment fills the container; on the
        // detail tab a tap does nothing.
        if (fragment is InsuranceInformationFragment) {
            (fragment as InsuranceInformationFragment).gotoChat()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun replaceFragment(fragment: Fragment) {
        val fm = supportFragmentManager
        // getMe's callback can arrive after the activity is gone, so a destroyed manager skips the
        // transaction.
        if (fm.isDestroyed) return
        val ft = fm.beginTransaction()
        ft.replace(R.id.fragment_container, fragment)
        // Allowing state loss lets a late callback commit after onSaveInstanceState without an
        // exception, but the change may not be restored with saved state.
        ft.commitAllowingStateLoss()
    }

    /**
     * Set profile tab as unselected
     */
    private fun setUnSelectedTab() {
        // Resets both tabs to their unselected drawables, so each click handler only has to
        // highlight its own button.
        findViewById<Button>(R.id.btnInsuranceDetail).background = BuildVersionUtil.getDrawable(this, R.drawable.profile_tab_left_unclick)
        findViewById<Button>(R.id.btnInsuranceDocument).background = BuildVersionUtil.getDrawable(this, R.drawable.profile_tab_right_unclick)
    }

    private fun getRewardPoint() {
        object : AsyncTask<String, Void, String>() {

            override fun onPreExecute() {
                super.onPreExecute()

            }

            override fun doInBackground(vararg strings: String): String? {
                var retrofit: Interface = Interface.retrofit.create(Interface::class.java)
                try {
                    val response = retrofit.getRewardPoint(Token.bearerToken, "application/json").execute()
                    if (response.isSuccessful) {
                        return this@MainProfileActivity.getString(R.string.you_have_label) + " " +
                                response.body()!!.customerPoint + " " +
                                getString(R.string.point_label) + " " + response.body()!!.customerStatus
                    }


                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return ""
            }

            override fun onPostExecute(response: String) {
                super.onPostExecute(response)
                findViewById<TextView>(R.id.tvMainProfilePoint).text = response
                findViewById<TextView>(R.id.tvMainProfilePoint).visibility = View.GONE
            }
        }.execute()
    }

    private fun getMe(token: String) {
        val retrofit = Interface.retrofit.create(Interface::class.java)
        // Retrofit on Android delivers these callbacks on the main thread, and the view and
        // fragment calls inside them depend on that.
        retrofit.me(token).enqueue(object : Callback<ProfileResult> {
            override fun onResponse(call: Call<ProfileResult>, response: Response<ProfileResult>) {
                if (response.isSuccessful) {
                    // The body goes to User.updateInfo before setUpData reads User again to redraw
                    // the header.
                    User.updateInfo(response.body()!!)
                    setUpEvent()
                    setUpData()
                } else {
                    setUpEvent()
                    // A non-success reply calls Token.init with empty strings and zero, after the
                    // tabs have been wired.
                    Token.init("", "", 0)
                }
            }

            // On a network failure the back button and tabs are still wired.
            override fun onFailure(call: Call<ProfileResult>, t: Throwable) {
                setUpEvent()
            }
        })

    }


}
