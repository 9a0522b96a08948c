/*
 * Runs MainActivity against the local backend as a smoke run. It waits for the asynchronous loads
 * before reading anything from the screen. The window is given a fixed size by hand so that the
 * printed texts and the drawing come from a real layout.
 */
package br.com.ixnorio.igreja

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.ixnorio.igreja.main.MainActivity
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README): `mvn -B test -Dtest=AppStart` runs the launcher against the backend replacement, prints what
 * the screen shows and writes its screenshot to target/main.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pt-rBR")
class AppStart {

    @Test
    fun start() {
        // Must run before the activity is built so that the app's API points at the local backend.
        TestBackend.start()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Both the menu adapter and the verse text are filled from network answers, so the paused
        // looper is idled until both arrive.
        TestBackend.waitUntil { (activity.listaMenu.adapter?.count ?: 0) > 0 && activity.versiculoTexto.text.isNotEmpty() }

        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 480, 800)
        println("== ${activity.getString(R.string.app_name)} ==")
        textos(decor).forEach { println(it) }
        println("== menu ==")
        val menu = activity.listaMenu.adapter
        for (i in 0 until menu.count) println("- ${menu.getItem(i)}")

        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/main.png")
        // Creates target if it does not exist yet; otherwise opening the output stream would fail.
        png.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${png.absolutePath}")
    }

    /**
     * Collects visible text depth-first: an invisible or gone view hides its whole subtree, and
     * blank texts are dropped.
     */
    private fun textos(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> listOf()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { textos(v.getChildAt(it)) }
        else -> listOf()
    }
}
