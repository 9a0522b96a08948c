// Stand-in for the Intent helpers of org.jetbrains.anko (anko-commons), which is not served.
// Written from the app's callers: startActivity<T>(pairs), startActivityForResult<T>(code, pairs),
// browse(url), share(text) and makeCall(number).
package org.jetbrains.anko

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

/** Opens the url in whatever shows it (ACTION_VIEW); false when nothing can. */
fun Context.browse(url: String): Boolean =
    try {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

/** Offers the text to the apps that take plain text (a chooser of ACTION_SEND). */
fun Context.share(text: String): Boolean =
    try {
        val send = Intent(Intent.ACTION_SEND)
            .setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, null))
        true
    } catch (e: ActivityNotFoundException) {
        false
    }

/** Calls the number (ACTION_CALL, needs CALL_PHONE); false when the call cannot be started. */
fun Context.makeCall(number: String): Boolean =
    try {
        startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:$number")))
        true
    } catch (e: Exception) {
        false
    }
