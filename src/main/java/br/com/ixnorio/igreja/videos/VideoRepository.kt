package br.com.ixnorio.igreja.videos

import android.app.Application

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.cultos.CultosRepository
import br.com.ixnorio.igreja.cultos.ResponseAoVivo

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoRepository(val app: Application) {
    private val apiService = API.create()

    fun getVideos(callback: (List<Video>?) -> Unit) {
        apiService.getVideos().enqueue(object :
                Callback<ResponseVideos> {
            override fun onFailure(call: Call<ResponseVideos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<ResponseVideos>,
                    response: Response<ResponseVideos>
            ) {
                callback(response.body()?.videos)
            }
        })
    }

    // the same live info as the live screen, Twitch included
    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) = CultosRepository(app).getAoVivo(callback)

    fun getVideoVimeoUrl(idVideo: String, callback: (String) -> Unit) {
        callback("https://player.vimeo.com/video/$idVideo")
    }
}
