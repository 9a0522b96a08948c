// Stand-in for the logging part of org.jetbrains.anko (anko-commons), which is not served.
// Written from the app's callers: AnkoLogger with loggerTag, info(message) and info { message }.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    /** The class's simple name, cut to the 23 characters a log tag may have. */
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, message.toString())
}

/** The message is built only when INFO is logged for this tag. */
inline fun AnkoLogger.info(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) Log.i(tag, message().toString())
}
