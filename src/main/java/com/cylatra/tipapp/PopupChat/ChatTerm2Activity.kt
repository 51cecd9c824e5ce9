/*
 * Shows terms text fetched from the server, with a progress dialog covering the wait. onCreate
 * creates and shows progressDialog, then getTermRegister enqueues a Retrofit call. The callback
 * writes the returned text into tvLoginAcceptTermDetail and dismisses the dialog on failure, on an
 * unsuccessful response and on success alike. Because the request is asynchronous, onCreate
 * returns, and the ViewPump font setup runs, before any reply arrives. attachBaseContext wraps the
 * context in ViewPumpContextWrapper so that inflation goes through the configured interceptors.
 */
package com.cylatra.tipapp.PopupChat

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.cylatra.tipapp.R
import com.cylatra.tipapp.common.ProgressDialogHelper
import com.cylatra.tipapp.service.helpers.Interface
import com.cylatra.tipapp.service.models.pa.TermsAndConditionsModel

import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump
import io.github.inflationx.viewpump.ViewPumpContextWrapper

import org.jetbrains.anko.AnkoLogger

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatTerm2Activity : AppCompatActivity(), AnkoLogger {

    /**
     * This stays null until onCreate and is shared with the network callbacks, which dismiss it
     * once the call ends.
     */
    private var progressDialog: ProgressDialogHelper? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Set layout
        setContentView(R.layout.activity_chat_term2)
        progressDialog = ProgressDialogHelper(this)

        progressDialog?.show()
        getTermRegister()

        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder()
                                                .setDefaultFontPath(resources.getString(R.string.font)) // from module `calligraphy`
                                                .setFontAttrId(R.attr.fontPath) // from `R.attr` of module `calligraphy`
                                                .build()
                                )
                        )
                        .build()
        )
    }

    public override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    fun backActivity(v: View) {
        finish()
    }

    /**
     * API'S Area
     **/

    private fun getTermRegister() {

        // This builds the service from the shared Interface.retrofit instance on every call, and
        // the locale argument is read from string resources.
        Interface.retrofit.create(Interface::class.java)
                .getTermPrivacy(getString(R.string.locale), "SURROUND", "REGISTERED",null)
                .enqueue(object : Callback<TermsAndConditionsModel> {
                    override fun onFailure(call: Call<TermsAndConditionsModel>?, t: Throwable?) {
                        progressDialog?.dismiss()
                    }

                    override fun onResponse(call: Call<TermsAndConditionsModel>?, response: Response<TermsAndConditionsModel>?) {
                        if (response!!.isSuccessful) {
                            // A successful response with a null termAndPrivacy leaves the layout's
                            // own text in the view.
                            if (response.body()!!.termAndPrivacy != null) {
                                findViewById<TextView>(R.id.tvLoginAcceptTermDetail).text = response.body()!!.termAndPrivacy
                            }
                            progressDialog?.dismiss()
                        } else {
                            progressDialog?.dismiss()
                        }
                    }
                })
    }


}
