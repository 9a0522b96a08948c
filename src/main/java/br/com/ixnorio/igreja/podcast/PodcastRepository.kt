package br.com.ixnorio.igreja.podcast

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PodcastRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getPodcast(callback: (List<Podcast>?) -> Unit) = apiService.getPodcast(token).enqueue(callbackPodcasts(callback))

    fun getPodcastAnchor(anchor: String, callback: (List<Podcast>?) -> Unit) =
        apiService.getPodcastAnchor(token, anchor).enqueue(callbackPodcasts(callback))

    private fun callbackPodcasts(callback: (List<Podcast>?) -> Unit) = object : Callback<List<Podcast>> {
        override fun onFailure(call: Call<List<Podcast>>, t: Throwable) {
            t.printStackTrace()
            callback(null)
        }

        override fun onResponse(call: Call<List<Podcast>>, response: Response<List<Podcast>>) {
            callback(response.body())
        }
    }
}
