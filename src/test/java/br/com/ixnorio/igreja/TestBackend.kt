package br.com.ixnorio.igreja

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec.UNSPECIFIED
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.backend.Backend
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.JsonObject
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket

/**
 * Test support: the backend replacement (stubs/backend) on a free port, once per JVM, with the
 * settings that point the app at it. Call start() from each test class's @Before, before any app
 * class reads Constants.SITE_URL.
 */
object TestBackend {
    private var backend: Backend? = null

    /** The backend's store, for checking that writes landed. */
    val store: JsonObject get() = start().store

    @Synchronized
    fun start(): Backend {
        // lifecycle keeps the first test's Application for every AndroidViewModel; each test has its own
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        return backend ?: run {
            val port = ServerSocket(0).use { it.localPort }
            val site = "http://127.0.0.1:$port"
            System.setProperty("java.vm.name", "Dalvik") // Retrofit then calls back on the main looper, as on a device
            System.setProperty("igreja.site_url", site)
            System.setProperty("igreja.twitch_url", "$site/twitch/helix/")
            System.setProperty("igreja.push_url", "$site/push/")
            Backend.start(port, File(System.getProperty("igreja.data", "stubs/backend/data.json"))).also { backend = it }
        }
    }

    /** Reloads the store from stubs/backend/data.json (drops uploads and every write; tokens stay valid). */
    fun reset() = start().reset()

    /** Logs in through the app's own API and keeps token, refresh token and user in Prefs. */
    fun login(context: Context, email: String = "maria@exemplo.com.br", senha: String = "123456"): Usuario {
        start()
        val api = API.create()
        val login = api.loginUser(email, senha).execute().body() ?: throw AssertionError("login recusado: $email")
        val usuario = api.getUser("Bearer ${login.token}", login.idUsuario).execute().body()!!
        val prefs = Prefs(context)
        prefs.setToken(login.token!!)
        prefs.setRefreshToken(login.refreshToken!!)
        prefs.usuario = usuario
        return usuario
    }

    /** Idles the (paused) main looper until cond holds; the clock is Robolectric's, so it counts steps. */
    fun waitUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
        repeat((timeoutMs / 20).toInt()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("condição não atingida em $timeoutMs ms")
    }

    /** Lays a list out 480 px wide with room for every row, as scrolling reaches them, and gives its rows. */
    fun RecyclerView.linhas(): List<View> {
        waitUntil { adapter != null }
        measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(0, UNSPECIFIED))
        layout(0, 0, 480, measuredHeight)
        return (0 until childCount).map { getChildAt(it) }
    }
}
