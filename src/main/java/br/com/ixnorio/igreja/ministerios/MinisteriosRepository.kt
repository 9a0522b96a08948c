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

    fun getMinisterios(callback: (List<Ministerio>?) -> Unit) {
        apiService.getMinisterios(token).enqueue(object :
                Callback<List<Ministerio>> {
            override fun onFailure(call: Call<List<Ministerio>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<List<Ministerio>>,
                    response: Response<List<Ministerio>>
            ) {
                callback(response.body())
            }
        })
    }

    fun getMinisterio(id: Int, callback: (Ministerio?) -> Unit) {
        apiService.getMinisterio(token, id).enqueue(object :
                Callback<Ministerio> {
            override fun onFailure(call: Call<Ministerio>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<Ministerio>,
                    response: Response<Ministerio>
            ) {
                callback(response.body())
            }
        })
    }

    fun getProjetoSocial(id: Int, callback: (ProjetoSocial?) -> Unit) {
        apiService.getProjetoSocial(token, id).enqueue(object :
                Callback<ProjetoSocial> {
            override fun onFailure(call: Call<ProjetoSocial>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<ProjetoSocial>,
                    response: Response<ProjetoSocial>
            ) {
                callback(response.body())
            }
        })
    }
}
