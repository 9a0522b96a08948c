/*
 * Forwards both podcast requests and their callbacks to a PodcastRepository built once from the
 * Application.
 */
package br.com.ixnorio.igreja.podcast

import android.app.Application
import androidx.lifecycle.AndroidViewModel

class PodcastViewModel(application: Application) : AndroidViewModel(application) {

    var repository: PodcastRepository = PodcastRepository(application)

    fun getPodcast(callback: (List<Podcast>?) -> Unit) = repository.getPodcast(callback)

    fun getPodcastAnchor(anchor: String, callback: (List<Podcast>?) -> Unit) = repository.getPodcastAnchor(anchor, callback)
}
