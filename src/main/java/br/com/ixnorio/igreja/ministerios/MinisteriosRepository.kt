package br.com.ixnorio.igreja.ministerios

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.projetos.ProjetoSocial
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MinisteriosRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getMinisterios(callback: (List<Ministerio>?) -> Unit) = enqueue(apiService.getMinisterios(token), callback)

    fun getMinisterio(id: Int, callback: (Ministerio?) -> Unit) = enqueue(apiService.getMinisterio(token, id), callback)

    fun getProjetoSocial(id: Int, callback: (ProjetoSocial?) -> Unit) = enqueue(apiService.getProjetoSocial(token, id), callback)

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
