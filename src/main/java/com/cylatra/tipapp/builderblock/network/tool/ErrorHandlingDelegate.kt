/*
 * Turns error message strings into dialogs on a hosting activity. Session-expiry messages get a
 * dialog whose Ok button opens LoginActivity; all other messages get a generic titled dialog that
 * only dismisses. The activity is held weakly, and every helper dereferences it with !!, so calls
 * need the activity to still be reachable.
 */
package com.cylatra.tipapp.builderblock.network.tool

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.cylatra.tipapp.R
import com.cylatra.tipapp.builderblock.widget.dialog.TipDialog
import com.cylatra.tipapp.builderblock.widget.dialog.listener.SimpleDialogClickListener
import com.cylatra.tipapp.login.module.activity.LoginActivity
import java.lang.ref.WeakReference
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.internals.AnkoInternals

class ErrorHandlingDelegate(activity: FragmentActivity) : AnkoLogger {
    /**
     * A weak reference does not keep the activity from being garbage-collected.
     */
    private val activityWeakReference: WeakReference<FragmentActivity> = WeakReference(activity)

    //Dialog
    private fun showSimpleDialog(title: String, message: String, dialogClickListener: SimpleDialogClickListener) {
        TipDialog.showSimpleDialog(activityWeakReference.get()!!.supportFragmentManager, title, message, "Ok", dialogClickListener)
    }

    private fun showSimpleDialog(title: String, message: String) {
        showSimpleDialog(title, message, object : SimpleDialogClickListener {
            override fun onDialogNeutralButtonClick(data: Bundle?) {
                // The neutral button only dismisses the dialog, and no navigation follows.
                TipDialog.dismissDialog()
            }
        })
    }

    private fun showSimpleDialogAndGotoLoginActivity(title: String, message: String) {
        showSimpleDialog(title, message, object : SimpleDialogClickListener {
            override fun onDialogNeutralButtonClick(data: Bundle?) {
                // Starts LoginActivity with no extras.
                AnkoInternals.internalStartActivity(activityWeakReference.get()!!, LoginActivity::class.java, emptyArray())
            }
        })
    }

    /**
     * Public Error
     */

    fun showErrorMessage(message: String) {
        //SESSION expire goto Login
        if (message.startsWith("Access token expired") ||
                message.startsWith("Invalid access token") ||
                message.contains("Session Expired")) {
            // The prefix and substring checks are case-sensitive, and the server's text is
            // replaced by the localized session-expiry string.
            showSimpleDialogAndGotoLoginActivity(getDefaultTitle(), activityWeakReference.get()!!.getString(R.string.error_session_expire))
        } else {
            val title = activityWeakReference.get()!!.getString(R.string.error_default_title)
            showSimpleDialog(title, convertErrorMessage(message))
        }
    }

    /**
     * Private Util
     */

    private fun getDefaultMessage(): String = activityWeakReference.get()!!.getString(R.string.error_default_message)!!
    private fun getDefaultTitle(): String = activityWeakReference.get()!!.getString(R.string.error_default_title)!!

    private fun convertErrorMessage(message: String?): String {
        // Null, empty or "Could not connect…" messages become the generic localized message, while
        // any other text is shown verbatim, so "Card declined" stays as it is.
        if (message.isNullOrEmpty() || message?.startsWith("Could not connect") == true) {
            return getDefaultMessage()
        }

        return message
    }
}
