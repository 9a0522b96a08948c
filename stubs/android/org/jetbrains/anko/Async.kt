// Stand-in for the threading helpers of org.jetbrains.anko (anko-commons), which is not served.
// Written from the app's callers: context.doAsync { } (work off the main thread) and
// context.runOnUiThread { } (back on the main thread).
package org.jetbrains.anko

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val backgroundExecutor: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "anko-doAsync").apply { isDaemon = true }
}

/** Runs the task on a background thread; a failure is logged, not thrown. */
fun Context.doAsync(task: () -> Unit): Future<Unit> =
    backgroundExecutor.submit(Callable {
        try {
            task()
        } catch (e: Throwable) {
            Log.e("doAsync", "background task failed", e)
        }
        Unit
    })

/** Runs f on the main thread: at once when already there, else posted to it. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}
