/*
 * Screen that lists recent videos and shows a live-service button while a broadcast is on.
 * onCreate hides the live block and loads the list once behind a progress dialog. onResume asks
 * for the live status each time the screen comes back, so the block can appear or vanish without
 * reloading the list. Both results arrive through videoViewModel callbacks, and each callback
 * updates views it finds by id.
 */
package br.com.ixnorio.igreja.videos

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity

class VideosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_videos)
        initDarkToolbar(this, findViewById(R.id.toolbar), intent.getStringExtra("titulo"))
        // Starts hidden so that the block only shows after getAoVivo confirms a live service.
        findViewById<LinearLayout>(R.id.aoVivo).visibility = View.GONE
        getVideosRecentes()
    }

    private fun getVideosRecentes() {
        val progress = indeterminateProgressDialog(getString(R.string.videos_carregando)){}

        videoViewModel.getVideos {
            // The callback may arrive after the activity is gone. In that case the dialog and
            // views are not touched and only a log line is written.
            if (!isDestroyed) {
                progress.dismiss()
                if (it != null) {
                    if (it.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.recyclerVideos).apply {
                            layoutManager =
                                LinearLayoutManager(this@VideosActivity, RecyclerView.VERTICAL, false)
                            adapter = VideosAdapter(
                                this@VideosActivity,
                                it,
                                { video -> startActivity<YoutubeFullscreenActivity>("video" to video.videoId) },
                                // Sharing is only offered when login config is on and no video comes from Vimeo
                                (resources.getBoolean(R.bool.show_login_config) && it.none { video -> video.isVimeo == true }).let { show ->
                                    when {
                                        // When sharing is on, the adapter gets a lambda. The else
                                        // branch passes null, which makes the adapter hide the
                                        // share control on every row.
                                        show -> {
                                            { video: Video ->
                                                startActivity(Intent().apply {
                                                    action = Intent.ACTION_SEND
                                                    // Builds the shared text from the title and a site
                                                    // link that ends in the videoId.
                                                    putExtra(Intent.EXTRA_TEXT, getString(R.string.video_compartilhar, video.title, "${Constants.SITE_URL}/${getString(R.string.site_lang)}/257/compartilhamento/video/${video.videoId}"))
                                                    type = "text/plain"
                                                })
                                            }

                                        }
                                        else -> null
                                    }
                                }
                            )
                        }
                    } else (findViewById<TextView>(R.id.msgFailVideos)).apply {
                        // Reached only for an empty but non-null list. A null list just makes the
                        // same view visible without changing its text.
                        text = getString(R.string.video_vazio)
                        visibility = View.VISIBLE
                    }
                } else findViewById<TextView>(R.id.msgFailVideos).visibility = View.VISIBLE
            } else info("DESTROYED")
        }

    }

    private fun getAoVivo() {
        Log.d("VIDEOS2", "oi")
        videoViewModel.getAoVivo { responseAoVivo ->
            if (responseAoVivo != null && responseAoVivo.cultoAoVivo?.live == true && responseAoVivo.cultoAoVivo?.id != null) {
                // Shown only when the response exists, live is true and an id is present. A null
                // live flag counts as not live.
                val aoVivo = findViewById<LinearLayout>(R.id.aoVivo)
                aoVivo.visibility = View.VISIBLE
                findViewById<TextView>(R.id.labelVideos).visibility = View.VISIBLE
                // The listener captures this response, so each onResume rebinds the button to the
                // latest id.
                findViewById<Button>(R.id.btnAoVivo).setOnClickListener {
                    startActivity<YoutubeFullscreenActivity>("video" to responseAoVivo.cultoAoVivo?.id)
                }
            } else {
                // Any other outcome, including a null response, hides both the live block and the
                // videos label.
                findViewById<LinearLayout>(R.id.aoVivo).visibility = View.GONE
                findViewById<TextView>(R.id.labelVideos).visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getAoVivo()
    }
}
