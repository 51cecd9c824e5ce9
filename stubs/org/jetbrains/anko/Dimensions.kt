// Stand-in for the Anko library (not served by any registry): only the members this app calls (dimensions).
package org.jetbrains.anko

import android.content.Context

/** dp to pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/** A dimension resource in whole pixels. */
fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
