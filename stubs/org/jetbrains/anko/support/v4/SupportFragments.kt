// Stand-in for the Anko library (not served by any registry): only the members this app calls (androidx Fragment helpers).
package org.jetbrains.anko.support.v4

import androidx.fragment.app.Fragment
import org.jetbrains.anko.AlertBuilder
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.alert as contextAlert
import org.jetbrains.anko.makeCall as contextMakeCall

/** Sets the pairs as the fragment's arguments and returns the fragment. */
fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T {
    arguments = AnkoInternals.bundleOf(params)
    return this
}

fun Fragment.makeCall(number: String): Boolean = requireActivity().contextMakeCall(number)

fun Fragment.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
        requireActivity().contextAlert(message, title, init)
