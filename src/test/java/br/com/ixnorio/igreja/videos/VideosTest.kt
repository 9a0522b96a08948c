package br.com.ixnorio.igreja.videos

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class VideosTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
        Prefs(app).setInfoIgreja(API.create().getInfoIgreja().execute().body())
    }

    private inline fun <reified T : Activity> start(vararg extras: Pair<String, String>): T {
        val intent = Intent(app, T::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Waits for the list, lays the screen out (tall, so every row is bound) and gives the list. */
    private fun VideosActivity.lista(): RecyclerView {
        val lista = findViewById<RecyclerView>(R.id.recyclerVideos)
        TestBackend.waitUntil { lista.adapter != null }
        window.decorView.run {
            measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 480, 6000)
        }
        return lista
    }

    private fun RecyclerView.row(i: Int) = getChildAt(i)

    @Test
    fun videosListWithLiveBannerAndTapOpensPlayer() {
        val activity = start<VideosActivity>("titulo" to "Vídeos")
        val lista = activity.lista()
        assertEquals(3, lista.childCount)
        assertEquals("A graça que transforma - Pr. Paulo Mendes", lista.row(0).findViewById<TextView>(R.id.titulo).text.toString())
        assertEquals("13/12/2026", lista.row(0).findViewById<TextView>(R.id.data).text.toString())
        // a Vimeo video in the list turns sharing off
        assertEquals(View.GONE, lista.row(0).findViewById<View>(R.id.content_share).visibility)

        lista.row(1).findViewById<View>(R.id.imagem).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(YoutubeFullscreenActivity::class.java.name, intent.component?.className)
        assertEquals("kLmNoPqRsTu", intent.getStringExtra("video"))

        TestBackend.waitUntil { activity.findViewById<View>(R.id.aoVivo).visibility == View.VISIBLE }
        activity.findViewById<View>(R.id.btnAoVivo).performClick()
        assertEquals("aBcDeFgHiJk", shadowOf(activity).nextStartedActivity.getStringExtra("video"))
    }

    @Test
    fun videosWithoutVimeoCanBeShared() {
        store.getAsJsonArray("videos").remove(2)
        val activity = start<VideosActivity>()
        val lista = activity.lista()
        assertEquals(View.VISIBLE, lista.row(1).findViewById<View>(R.id.content_share).visibility)
        lista.row(0).findViewById<View>(R.id.content_share).performClick()
        assertEquals("Assista: A graça que transforma - Pr. Paulo Mendes ${Constants.SITE_URL}/pt/257/compartilhamento/video/aBcDeFgHiJk",
            shadowOf(activity).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun emptyOrFailedListShowsItsTextAndNoLiveBanner() {
        store.add("videos", JsonArray())
        store.getAsJsonObject("cultoAoVivo").addProperty("live", false)
        var activity = start<VideosActivity>()
        val msg = activity.findViewById<TextView>(R.id.msgFailVideos)
        TestBackend.waitUntil { msg.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.video_vazio), msg.text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.aoVivo).visibility)

        store.add("videos", JsonPrimitive("quebrado"))
        activity = start<VideosActivity>()
        val falha = activity.findViewById<TextView>(R.id.msgFailVideos)
        TestBackend.waitUntil { falha.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.videos_erro), falha.text.toString())
    }

    @Test
    fun fullscreenPlayerLoadsTheVideo() {
        val activity = start<YoutubeFullscreenActivity>("video" to "kLmNoPqRsTu")
        val player = activity.findViewById<ViewGroup>(R.id.frameYoutube).getChildAt(0) as TextView
        assertEquals("kLmNoPqRsTu", player.text.toString())
    }

    @Test
    fun externalVideoOpensGivenUrlOrChurchStreaming() {
        val dado = start<VideoExternoActivity>("urlExterno" to "https://player.twitch.tv/?channel=comunidadedagraca")
        assertEquals("https://player.twitch.tv/?channel=comunidadedagraca", shadowOf(dado.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val igreja = start<VideoExternoActivity>("titulo" to "Ao vivo")
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJk", shadowOf(igreja.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }
}
