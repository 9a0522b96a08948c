/*
 * Plays a stream from the "url" extra, with Play and Stop buttons and a status line. Play calls
 * parar first, so an earlier player is released before a new one is made. Stop releases the player
 * and sets the stopped text. onDestroy releases it without touching the views.
 */
package br.com.ixnorio.igreja.streaming

import android.media.MediaPlayer
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

class RadioActivity : BaseActivity() {

    var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_radio)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), intent.getStringExtra("titulo"))

        val url = intent.getStringExtra("url") ?: ""
        findViewById<Button>(R.id.btnPlay).setOnClickListener { tocar(url) }
        findViewById<Button>(R.id.btnStop).setOnClickListener { parar() }
    }

    private fun tocar(url: String) {
        parar()
        try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(url)
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
            // The playing text is set as soon as preparation starts, before any sound. After a
            // setup exception the status keeps the stopped text set by parar.
            findViewById<TextView>(R.id.status).setText(R.string.radio_tocando)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, R.string.radio_erro, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Works with no player: the release is skipped and only the status text changes.
     */
    private fun parar() {
        mediaPlayer?.release()
        mediaPlayer = null
        findViewById<TextView>(R.id.status).setText(R.string.radio_parada)
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }
}
