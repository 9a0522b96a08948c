/*
 * Wraps a VideoRepository so that screens get video lists, the live-service response and Vimeo
 * URLs through callbacks. Each method forwards its call to the repository and passes the result
 * on.
 */
package br.com.ixnorio.igreja.videos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.ixnorio.igreja.cultos.CultosRepository
import br.com.ixnorio.igreja.cultos.ResponseAoVivo
import br.com.ixnorio.igreja.utils.Prefs
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class VideoViewModel(application: Application) : AndroidViewModel(application), AnkoLogger {

    val app = application

    val youtubeChannelId = Prefs(app).getInfoIgreja()?.idYouTubeChannel ?: ""

    var repository: VideoRepository = VideoRepository(app)
    var repositoryAoVivo: CultosRepository = CultosRepository(app)

    fun getVideos(callback: (List<Video>?) -> Unit) = repository.getVideos {
        info("get Videos view model $it")
        // A null list from the repository reaches the caller as null. Otherwise entries without a
        // videoId are dropped, so a list of 3 with one null id arrives with 2.
        callback(it?.filter { v -> v.videoId != null })
    }

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) = repository.getAoVivo {
        info("get Videos view model $it")
        callback(it)
    }

    fun getVideoVimeoUrl(idVideo: String, callback: (String) -> Unit) = repository.getVideoVimeoUrl(idVideo, callback)

}
