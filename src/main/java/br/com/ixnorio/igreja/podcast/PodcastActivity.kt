/*
 * Lists podcast episodes and plays the tapped one with a single MediaPlayer field. The list comes
 * from the anchor-specific request when the "anchor" extra is present, otherwise from the general
 * one, and both feed initPodcasts. Playing releases any previous player first, and onDestroy
 * releases the last one.
 */
package br.com.ixnorio.igreja.podcast

import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

class PodcastActivity : BaseActivity() {

    var mediaPlayer: MediaPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_podcast)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), intent.getStringExtra("titulo"))

        val anchor = intent.getStringExtra("anchor")
        if (anchor != null) {
            podcastViewModel.getPodcastAnchor(anchor) { initPodcasts(it) }
        } else {
            podcastViewModel.getPodcast { initPodcasts(it) }
        }
    }

    private fun initPodcasts(podcasts: List<Podcast>?) {
        // A null or empty list shows msgFail but still installs an adapter, with an empty list.
        findViewById<View>(R.id.msgFail).visibility = if (podcasts.isNullOrEmpty()) View.VISIBLE else View.GONE

        val recycler = findViewById<RecyclerView>(R.id.recyclerPodcasts)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = PodcastAdapter(this, podcasts ?: listOf()) { tocar(it) }
    }

    private fun tocar(podcast: Podcast) {
        mediaPlayer?.release()
        mediaPlayer = null
        // Playback starts only once asynchronous preparation finishes; the toast appears before
        // that. Exceptions thrown during setup, such as from setDataSource, end in the catch with
        // an error toast.
        try {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(podcast.url)
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
            Toast.makeText(this, getString(R.string.podcast_tocando, podcast.titulo ?: ""), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, R.string.podcast_erro, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }
}
