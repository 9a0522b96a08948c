/*
 * Sends prayer requests to the API: listing, reading, praying or withdrawing, commenting and
 * deleting, each with the bearer token read at call time. Anonymous submission sends no token.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.api.Response as ApiResponse
import br.com.ixnorio.igreja.utils.Prefs

class OracaoRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getOracoes(callback: (List<Oracao>?) -> Unit) = enqueue(apiService.getOracoes(token), callback)

    fun getOracao(id: Int, callback: (Oracao?) -> Unit) = enqueue(apiService.getOracao(token, id), callback)

    /**
     * The API call takes the user id before the prayer id, the reverse of this method's parameter
     * order; naoOrar and comentarOracao do the same.
     */
    fun orar(oracaoId: Int, usuarioId: Int, callback: (ApiResponse?) -> Unit) =
        enqueue(apiService.orar(token, usuarioId, oracaoId), callback)

    fun naoOrar(oracaoId: Int, usuarioId: Int, callback: (ApiResponse?) -> Unit) =
        enqueue(apiService.naoOrar(token, usuarioId, oracaoId), callback)

    fun comentarOracao(oracaoId: Int, usuarioId: Int, mensagem: String, callback: (ApiResponse?) -> Unit) =
        enqueue(apiService.comentarOracao(token, usuarioId, oracaoId, mensagem), callback)

    fun deletarOracao(oracaoId: Int, callback: (ApiResponse?) -> Unit) =
        enqueue(apiService.deletarOracao(token, oracaoId), callback)

    fun cadastraOracaoAnonima(dados: Map<String, String>, callback: (ApiResponse?) -> Unit) =
        enqueue(apiService.cadastraOracaoAnonima(dados), callback)
}
