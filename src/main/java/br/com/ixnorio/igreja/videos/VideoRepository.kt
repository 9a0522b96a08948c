package br.com.ixnorio.igreja.videos

import android.app.Application

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.cultos.ResponseAoVivo
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoRepository(val app: Application) {
    private val apiService = API.create()
    private val prefs = Prefs(app)
    private val token = "Bearer ${prefs.getToken()}"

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

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) {
        apiService.getAoVivo(token).enqueue(object :
                Callback<ResponseAoVivo> {
            override fun onFailure(call: Call<ResponseAoVivo>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<ResponseAoVivo>,
                    response: Response<ResponseAoVivo>
            ) {
                callback(response.body())
            }
        })
    }

    fun getVideoVimeoUrl(idVideo: String, callback: (String) -> Unit) {
        callback("https://player.vimeo.com/video/$idVideo")
    }
}
