// Stand-in for com.google.android.youtube.player.YouTubeInitializationResult (YouTube Android Player
// API), which is not served. Written from the app's caller CultoAoVivoActivity: why a player could not
// be initialized.
package com.google.android.youtube.player

enum class YouTubeInitializationResult {
    DEVELOPER_KEY_INVALID
}
