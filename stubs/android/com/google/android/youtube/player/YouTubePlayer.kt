// Stand-in for com.google.android.youtube.player.YouTubePlayer (YouTube Android Player API), which
// is not served. Written from the app's caller CultoAoVivoActivity: the player's members and its
// nested listener types. No video renderer: YouTubePlayerFragment's player shows the loaded id.
package com.google.android.youtube.player

interface YouTubePlayer {
    fun setFullscreen(fullscreen: Boolean)
    fun setFullscreenControlFlags(flags: Int)
    fun setShowFullscreenButton(show: Boolean)
    fun setPlayerStateChangeListener(listener: PlayerStateChangeListener?)
    fun loadVideo(videoId: String?)
    fun play()

    /** What can be initialized into a player (YouTubePlayerFragment). */
    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }

    interface PlayerStateChangeListener {
        fun onLoading()
        fun onLoaded(videoId: String?)
        fun onAdStarted()
        fun onVideoStarted()
        fun onVideoEnded()
        fun onError(reason: ErrorReason?)
    }

    enum class ErrorReason {
        NOT_PLAYABLE
    }
}
