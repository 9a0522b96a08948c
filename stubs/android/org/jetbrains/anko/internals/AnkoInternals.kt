// Stand-in for org.jetbrains.anko.internals.AnkoInternals (anko-commons), which is not served.
// Written from the app's callers: starting an Activity with (name, value) pairs put as Intent extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    @JvmStatic
    fun createIntent(ctx: Context, clazz: Class<*>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        for ((name, value) in params) {
            when (value) {
                null -> intent.putExtra(name, null as Serializable?)
                is String -> intent.putExtra(name, value)
                is CharSequence -> intent.putExtra(name, value)
                is Int -> intent.putExtra(name, value)
                is Long -> intent.putExtra(name, value)
                is Boolean -> intent.putExtra(name, value)
                is Float -> intent.putExtra(name, value)
                is Double -> intent.putExtra(name, value)
                // models and lists (ArrayList and the like) travel as Serializable
                is Serializable -> intent.putExtra(name, value)
                else -> throw IllegalArgumentException(
                    "Intent extra \"$name\" has a type that cannot be put in an Intent: ${value.javaClass.name}")
            }
        }
        return intent
    }
}
