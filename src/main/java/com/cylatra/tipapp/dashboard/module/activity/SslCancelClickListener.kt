/*
 * A dialog button handler that cancels the pending SSL error, so the WebView does not load that
 * page.
 */
package com.cylatra.tipapp.dashboard.module.activity

import android.content.DialogInterface
import android.webkit.SslErrorHandler

class SslCancelClickListener(private val handler: SslErrorHandler) : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        handler.cancel()
    }
}
