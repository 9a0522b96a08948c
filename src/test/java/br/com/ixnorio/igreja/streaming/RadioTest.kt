package br.com.ixnorio.igreja.streaming

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RadioTest {

    @Before
    fun setUp() {
        TestBackend.start()
    }

    @Test
    fun tocaAUrlDadaEPara() {
        val url = "http://radio.example/ao-vivo.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(-1, 0))
        val intent = Intent(RuntimeEnvironment.getApplication(), RadioActivity::class.java)
            .putExtra("titulo", "Rádio").putExtra("url", url)
        val radio = Robolectric.buildActivity(RadioActivity::class.java, intent).setup().get()

        radio.findViewById<View>(R.id.btnPlay).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val player = shadowOf(radio.mediaPlayer)
        assertEquals(DataSource.toDataSource(url), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        assertEquals("Tocando", radio.findViewById<TextView>(R.id.status).text.toString())

        radio.findViewById<View>(R.id.btnStop).performClick()
        assertEquals(ShadowMediaPlayer.State.END, player.state)
        assertNull(radio.mediaPlayer)
        assertEquals("Parada", radio.findViewById<TextView>(R.id.status).text.toString())
    }
}
