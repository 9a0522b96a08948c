/*
 * Fetches videos and live info for the video screens, and each answer is delivered through a
 * callback.
 */
package br.com.ixnorio.igreja.videos

import android.app.Application

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.cultos.CultosRepository
import br.com.ixnorio.igreja.cultos.ResponseAoVivo

class VideoRepository(val app: Application) {
    private val apiService = API.create()

    /**
     * A null response, or one without a list, reaches the callback as null.
     */
    fun getVideos(callback: (List<Video>?) -> Unit) = enqueue(apiService.getVideos()) { callback(it?.videos) }

    // the same live info as the live screen, Twitch included
    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) = CultosRepository(app).getAoVivo(callback)

    /**
     * Makes no request: the player URL is built from the id and passed back at once.
     */
    fun getVideoVimeoUrl(idVideo: String, callback: (String) -> Unit) {
        callback("https://player.vimeo.com/video/$idVideo")
    }
}
