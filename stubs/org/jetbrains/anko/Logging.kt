// Stand-in for the Anko library (not served by any registry): only the members this app calls (logging).
package org.jetbrains.anko

import android.util.Log

/** A class that logs through android.util.Log under its own tag (the class name, at most 23 characters). */
interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        if (thr != null) Log.i(loggerTag, message.toString(), thr) else Log.i(loggerTag, message.toString())
    }
}

/** The message is built only when INFO logging is on for the tag. */
inline fun AnkoLogger.info(message: () -> Any?) {
    if (Log.isLoggable(loggerTag, Log.INFO)) {
        Log.i(loggerTag, message().toString())
    }
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.ERROR)) {
        if (thr != null) Log.e(loggerTag, message.toString(), thr) else Log.e(loggerTag, message.toString())
    }
}
