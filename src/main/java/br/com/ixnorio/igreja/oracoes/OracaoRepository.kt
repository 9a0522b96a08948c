package br.com.ixnorio.igreja.oracoes

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.Response
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback

class OracaoRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getOracoes(callback: (List<Oracao>?) -> Unit) {
        apiService.getOracoes(token).enqueue(object :
                Callback<List<Oracao>> {
            override fun onFailure(call: Call<List<Oracao>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<List<Oracao>>,
                    response: retrofit2.Response<List<Oracao>>
            ) {
                callback(response.body())
            }
        })
    }

    fun getOracao(id: Int, callback: (Oracao?) -> Unit) {
        apiService.getOracao(token, id).enqueue(object :
                Callback<Oracao> {
            override fun onFailure(call: Call<Oracao>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<Oracao>,
                    response: retrofit2.Response<Oracao>
            ) {
                callback(response.body())
            }
        })
    }

    fun orar(oracaoId: Int, usuarioId: Int, callback: (Response?) -> Unit) =
            enqueue(apiService.orar(token, usuarioId, oracaoId), callback)

    fun naoOrar(oracaoId: Int, usuarioId: Int, callback: (Response?) -> Unit) =
            enqueue(apiService.naoOrar(token, usuarioId, oracaoId), callback)

    fun comentarOracao(oracaoId: Int, usuarioId: Int, mensagem: String, callback: (Response?) -> Unit) =
            enqueue(apiService.comentarOracao(token, usuarioId, oracaoId, mensagem), callback)

    fun deletarOracao(oracaoId: Int, callback: (Response?) -> Unit) =
            enqueue(apiService.deletarOracao(token, oracaoId), callback)

    fun cadastraOracaoAnonima(dados: Map<String, String>, callback: (Response?) -> Unit) =
            enqueue(apiService.cadastraOracaoAnonima(dados), callback)

    /**
     * A failure or an error status without a body is reported as null.
     */
    private fun enqueue(request: Call<Response>, callback: (Response?) -> Unit) {
        request.enqueue(object : Callback<Response> {
            override fun onFailure(call: Call<Response>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Response>, response: retrofit2.Response<Response>) {
                callback(response.body())
            }
        })
    }
}
