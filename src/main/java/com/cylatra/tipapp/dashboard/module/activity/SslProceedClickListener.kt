/*
 * A dialog button handler that tells the WebView to keep loading the page despite the reported SSL
 * error.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.content.DialogInterface
import android.webkit.SslErrorHandler

class SslProceedClickListener(private val handler: SslErrorHandler) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        handler.proceed()
    }

}
