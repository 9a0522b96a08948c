/*
 * Tests the video list, the player screen and the external video screen against TestBackend's
 * "videos" data. setUp fetches the church info synchronously through API.create() and stores it in
 * Prefs before any activity is built. go builds any activity with string extras. videos() waits
 * because the list adapter is only set once loading finishes.
 */
package br.com.ixnorio.igreja.videos

import android.app.Activity
import android.content.Intent
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.*
import org.junit.Assert.*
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
    fun setUp() { TestBackend.reset(); TestBackend.login(app); Prefs(app).setInfoIgreja(API.create().getInfoIgreja().execute().body()) }

    private inline fun <reified T : Activity> go(vararg e: Pair<String, String>): T =
        Robolectric.buildActivity(T::class.java, Intent(app, T::class.java).apply { e.forEach { putExtra(it.first, it.second) } }).setup().get()

    /**
     * The adapter stays null until the list has loaded; the wait comes before the cast.
     */
    private fun VideosActivity.videos() = findViewById<RecyclerView>(R.id.recyclerVideos).let { r -> TestBackend.waitUntil { r.adapter != null }; r.adapter as VideosAdapter }

    @Test
    fun videosShowAndOpenPlayerWithLiveBanner() {
        val a = go<VideosActivity>()
        val v = a.videos()
        // Creates and binds a holder for position 0 by hand, independent of the RecyclerView's
        // layout pass.
        val row = v.onCreateViewHolder(FrameLayout(app), 0).also { v.onBindViewHolder(it, 0) }
        // Title and date are joined with "|" so one assert checks both.
        assertEquals("A graça que transforma - Pr. Paulo Mendes|13/12/2026", "${row.titulo.text}|${row.data.text}")
        assertNull(v.onShareClickListener) // a Vimeo video is in the list
        // Clicking the second video starts the player with that video's id in the "video" extra.
        v.onClickListener(v.videos[1])
        assertEquals("kLmNoPqRsTu", shadowOf(a).nextStartedActivity.getStringExtra("video"))
        // The live banner appears asynchronously, after the list.
        TestBackend.waitUntil { a.findViewById<View>(R.id.aoVivo).isShown }
        a.findViewById<View>(R.id.btnAoVivo).performClick()
        assertEquals(YoutubeFullscreenActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun videosWithoutVimeoCanBeShared() {
        // With the third seeded video removed the adapter must offer a share listener.
        store.getAsJsonArray("videos").remove(2)
        val a = go<VideosActivity>()
        a.videos().run { onShareClickListener!!(videos[0]) }
        assertTrue(shadowOf(a).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/pt/257/compartilhamento/video/aBcDeFgHiJk"))
    }

    @Test
    fun emptyOrFailedListShowsItsText() {
        // An empty array must show video_vazio, while a non-array value makes the load fail and
        // show videos_erro; each pass replaces the same "videos" key.
        for ((dados, texto) in listOf(JsonArray() to R.string.video_vazio, JsonPrimitive("x") to R.string.videos_erro)) {
            store.add("videos", dados)
            val msg = go<VideosActivity>().findViewById<TextView>(R.id.msgFailVideos)
            TestBackend.waitUntil { msg.isShown }
            assertEquals(app.getString(texto), msg.text.toString())
        }
    }

    @Test
    fun playerAndExternalVideo() {
        val p = go<YoutubeFullscreenActivity>("video" to "kLmNoPqRsTu")
        // The player fragment puts a TextView into frameYoutube showing the id it loaded.
        assertEquals("kLmNoPqRsTu", (p.findViewById<ViewGroup>(R.id.frameYoutube).getChildAt(0) as TextView).text)
        // Local helper returning the last URL loaded by VideoExternoActivity's WebView for the
        // given extras.
        fun url(vararg e: Pair<String, String>) = shadowOf(go<VideoExternoActivity>(*e).findViewById<WebView>(R.id.webview)).lastLoadedUrl
        assertEquals("https://player.twitch.tv/?channel=c", url("urlExterno" to "https://player.twitch.tv/?channel=c"))
        // Without urlExterno the screen falls back to a YouTube watch URL.
        assertEquals("https://www.youtube.com/watch?v=aBcDeFgHiJk", url())
    }
}
