package br.com.ixnorio.igreja.podcast

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class PodcastTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
    }

    private fun episodios(intent: Intent): Pair<PodcastActivity, List<View>> {
        val activity = Robolectric.buildActivity(PodcastActivity::class.java, intent).setup().get()
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerPodcasts)
        waitUntil { lista.adapter != null }
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 480, 800)
        return activity to (0 until lista.childCount).map { lista.getChildAt(it) }
    }

    private fun titulos(linhas: List<View>) = linhas.map { it.findViewById<TextView>(R.id.titulo).text.toString() }

    @Test
    fun episodiosDaIgrejaEUmToqueToca() {
        val (activity, linhas) = episodios(Intent(app, PodcastActivity::class.java).putExtra("titulo", "Podcast"))
        assertEquals(listOf("A graça que transforma", "Família, projeto de Deus"), titulos(linhas))

        val url = "https://podcast.comunidadedagraca.org.br/episodios/familia-projeto-de-deus.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        linhas[1].performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val player = shadowOf(activity.mediaPlayer)
        assertEquals(DataSource.toDataSource(url), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
    }

    @Test
    fun comAnchorOsEpisodiosDoAnchor() {
        val intent = Intent(app, PodcastActivity::class.java).putExtra("titulo", "Palavra").putExtra("anchor", "palavra-da-semana")

        assertEquals(listOf("Palavra da semana #12", "Palavra da semana #11"), titulos(episodios(intent).second))
    }
}
