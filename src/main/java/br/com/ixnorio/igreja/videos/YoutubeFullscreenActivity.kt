/*
 * Plays one YouTube video full-screen. A player fragment is created, initialized with the app's
 * API key and added to frameYoutube. The listener then either starts the video or closes the
 * screen.
 */
package br.com.ixnorio.igreja.videos

import android.os.Bundle
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerFragment
import org.jetbrains.anko.toast

class YoutubeFullscreenActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube_fullscreen)
        initDarkToolbar(this, findViewById(R.id.toolbar), intent.getStringExtra("titulo"))

        // The "video" extra is the YouTube id later handed to loadVideo.
        val video = intent.getStringExtra("video")
        val playerFragment = YouTubePlayerFragment.newInstance()
        playerFragment.initialize(getString(R.string.youtube_api_key), object : YouTubePlayer.OnInitializedListener {
            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, youTubePlayer: YouTubePlayer?, wasRestored: Boolean) {
                youTubePlayer?.setFullscreen(true)
                // After a restore the player already holds its video, so it is loaded only on a
                // fresh start.
                if (!wasRestored) {
                    youTubePlayer?.loadVideo(video)
                }
            }

            // Any initialization failure shows the generic video error and closes the screen
            // rather than leaving an empty player.
            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, youTubeInitializationResult: YouTubeInitializationResult?) {
                toast(R.string.video_erro)
                finish()
            }
        })
        // YouTubePlayerFragment is a platform fragment, so the framework fragmentManager adds it.
        fragmentManager.beginTransaction().add(R.id.frameYoutube, playerFragment).commit()
    }
}
