/*
 * Fetches podcast lists through the API service, passing each call and its callback to enqueue.
 */
package br.com.ixnorio.igreja.podcast

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.utils.Prefs

class PodcastRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    /**
     * A getter, so the Bearer header is rebuilt from Prefs on every request.
     */
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getPodcast(callback: (List<Podcast>?) -> Unit) = enqueue(apiService.getPodcast(token), callback)

    fun getPodcastAnchor(anchor: String, callback: (List<Podcast>?) -> Unit) =
        enqueue(apiService.getPodcastAnchor(token, anchor), callback)
}
