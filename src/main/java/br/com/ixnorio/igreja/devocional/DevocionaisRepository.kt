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

    fun getDevocionais(callback: (List<Devocional>?) -> Unit) {
        apiService.getDevocinais(token).enqueue(object :
                Callback<Devocionais> {
            override fun onFailure(call: Call<Devocionais>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<Devocionais>,
                    response: Response<Devocionais>
            ) {
                callback(response.body()?.devocionais)
            }
        })
    }

    fun getDevocional(id: Int, callback: (Devocional?) -> Unit) {
        apiService.getDevocional(token, id).enqueue(object :
                Callback<Devocional> {
            override fun onFailure(call: Call<Devocional>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<Devocional>,
                    response: Response<Devocional>
            ) {
                callback(response.body())
            }
        })
    }
}
