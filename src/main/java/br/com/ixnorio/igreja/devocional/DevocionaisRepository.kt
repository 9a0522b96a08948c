package br.com.ixnorio.igreja.devocional

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DevocionaisRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getDevocionais(callback: (List<Devocional>?) -> Unit) =
        enqueue(apiService.getDevocinais(token)) { callback(it?.devocionais) }

    fun getDevocional(id: Int, callback: (Devocional?) -> Unit) = enqueue(apiService.getDevocional(token, id), callback)

    private fun <T> enqueue(request: Call<T>, callback: (T?) -> Unit) {
        request.enqueue(object : Callback<T> {
            override fun onFailure(call: Call<T>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<T>, response: Response<T>) {
                callback(response.body())
            }
        })
    }
}
