// Stand-in for the dialog helpers of org.jetbrains.anko (anko-commons), which is not served.
// Written from the app's callers: toast(Int | CharSequence), dip(Int),
// alert { customView; isCancelable }.show() and every call form of indeterminateProgressDialog.
package org.jetbrains.anko

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.Toast

fun Context.toast(message: Int): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: CharSequence): Toast =
    Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/** Density-independent pixels to pixels. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/**
 * Only a custom view and cancelability are offered here; Anko's AlertBuilder also sets title,
 * message, icon and buttons.
 */
interface AlertBuilder<out D : DialogInterface> {
    val ctx: Context
    var customView: View
    var isCancelable: Boolean
    fun show(): D
}

class AndroidAlertBuilder(override val ctx: Context) : AlertBuilder<AlertDialog> {
    private var view: View? = null

    override var customView: View
        get() = view ?: throw IllegalStateException("no customView set")
        set(value) { view = value }

    override var isCancelable: Boolean = true

    override fun show(): AlertDialog =
        AlertDialog.Builder(ctx)
            .setView(view)
            .setCancelable(isCancelable)
            .show()
}

fun Context.alert(init: AlertBuilder<DialogInterface>.() -> Unit): AlertBuilder<DialogInterface> =
    AndroidAlertBuilder(this).apply(init)

fun Context.indeterminateProgressDialog(
    message: Int? = null,
    title: Int? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog =
    indeterminateProgressDialog(message?.let { getString(it) }, title?.let { getString(it) }, init)

fun Context.indeterminateProgressDialog(
    message: CharSequence? = null,
    title: CharSequence? = null,
    init: (ProgressDialog.() -> Unit)? = null
): ProgressDialog =
    ProgressDialog(this).apply {
        isIndeterminate = true
        if (message != null) setMessage(message)
        if (title != null) setTitle(title)
        init?.invoke(this)
        show()
    }
