/*
 * A DialogFragment whose whole content is a bare ProgressBar on a transparent window.
 * Builder.build simply returns a new instance.
 */
package com.cylatra.tipapp.builderblock.widget.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/**
 * A spinner shown over the screen while a request runs; the user cannot cancel it.
 */
class TipLoadingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the dialog is not cancelable, back presses and outside taps leave it open, and
        // only code can dismiss it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Clearing the window background hides the default dialog frame, so only the spinner
        // shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return ProgressBar(inflater.context)
    }

    class Builder {
        fun build(): TipLoadingDialog = TipLoadingDialog()
    }
}
