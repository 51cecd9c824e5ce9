package com.cylatra.tipapp.profile.module.insurance

import android.text.InputFilter
import android.text.Spanned

internal object InsuranceInputFilter : InputFilter {

    // Input found in this text is rejected
    private const val specialCharacter = "~#^|\$%*!@/()-'\":;,?{}=!\$^';,?\u00d7\u00f7<>{}\u20ac\u00a3\u00a5\u20a9%~`\u00a4\u2661\u2665_|\u300a\u300b\u00a1\u00bf\u00b0\u2022\u25cb\u25cf\u25a1\u25a0\u25c7\u25c6\u2667\u2663\u25b2\u25bc\u25b6\u25c0\u2191\u2193\u2190\u2192\u2606\u2605\u25aa:-);-):-D:-(:'(:\u0e3f&+\u221a\u03c0\u00f7\u00d7\u00b6\u2206\u00a3\u20ac\$\u00a2^\\\u00a9\u00ae\u2122\u2105[]0123456789.\u2713"

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?,
                        dstart: Int, dend: Int): String? {
        if (source == null) return null
        // Each character of the source found in the list is dropped; the rest is kept.
        val kept = source.subSequence(start, end).filterNot { specialCharacter.contains(it) }
        if (kept.length != end - start) return kept.toString()
        // Returning null keeps the input unchanged.
        return null
    }
}
