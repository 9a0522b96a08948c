// Stand-in for com.google.android.youtube.player.YouTubePlayerFragment (YouTube Android Player API),
// which is not served. Written from the app's caller CultoAoVivoActivity: a platform
// (android.app) Fragment made by newInstance(); initialize(key, listener) hands it a player once the
// fragment's view exists. No video renderer: the view is a TextView showing the id the player loads.
package com.google.android.youtube.player

import android.app.Fragment
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class YouTubePlayerFragment : Fragment(), YouTubePlayer.Provider {

    private var developerKey: String? = null
    private var listener: YouTubePlayer.OnInitializedListener? = null
    private var player: StandInPlayer? = null

    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        this.developerKey = developerKey
        this.listener = listener
        deliverPlayer()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val screen = TextView(inflater.context).apply { gravity = Gravity.CENTER }
        player = StandInPlayer(screen)
        return screen
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        deliverPlayer()
    }

    override fun onDestroyView() {
        player = null
        super.onDestroyView()
    }

    /** Answers the listener once, when both the listener and the view are there. */
    private fun deliverPlayer() {
        val onInitialized = listener ?: return
        val readyPlayer = player ?: return
        listener = null
        if (developerKey.isNullOrBlank()) {
            onInitialized.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID)
        } else {
            onInitialized.onInitializationSuccess(this, readyPlayer, false)
        }
    }

    private class StandInPlayer(private val screen: TextView) : YouTubePlayer {
        private var videoId: String? = null
        private var playing = false
        private var stateListener: YouTubePlayer.PlayerStateChangeListener? = null

        // Fullscreen and its button are about how a rendered video is laid out; with no renderer
        // there is nothing to change.
        override fun setFullscreen(fullscreen: Boolean) {}

        override fun setFullscreenControlFlags(flags: Int) {}

        override fun setShowFullscreenButton(show: Boolean) {}

        override fun setPlayerStateChangeListener(listener: YouTubePlayer.PlayerStateChangeListener?) {
            stateListener = listener
        }

        /** Keeps and shows the id, then plays it; an empty id cannot be played. */
        override fun loadVideo(videoId: String?) {
            playing = false
            stateListener?.onLoading()
            if (videoId.isNullOrBlank()) {
                this.videoId = null
                screen.text = ""
                stateListener?.onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE)
                return
            }
            this.videoId = videoId
            screen.text = videoId
            stateListener?.onLoaded(videoId)
            play()
        }

        override fun play() {
            if (videoId != null && !playing) {
                playing = true
                stateListener?.onVideoStarted()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): YouTubePlayerFragment = YouTubePlayerFragment()
    }
}
