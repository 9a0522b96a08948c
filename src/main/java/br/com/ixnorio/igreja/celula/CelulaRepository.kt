/*
 * Turns the cell API calls into callbacks that receive a plain value or null. Each call adds a
 * Bearer header built from Prefs at that moment. Most calls go through enqueue and unwrap the
 * field they need from the response object. participarCelula handles the answer itself: when the
 * server refuses, it parses the refusal from the error body, so the caller can still show the
 * server's message.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.api.ResponseSolicitacaoCelula
import br.com.ixnorio.igreja.utils.Prefs

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CelulaRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    /**
     * This getter is evaluated on every access, so a token saved after this repository was created
     * is still sent.
     */
    private val token get() = "Bearer ${prefs.getToken()}"

    /**
     * idUsuario may be null; CelulaViewModel defaults it to null when a screen asks for every
     * cell.
     */
    fun getCelulas(idUsuario: Int?, callback: (List<Celula>?) -> Unit) =
        enqueue(apiService.getCelulas(token, idUsuario)) { callback(it?.celulas) }

    fun getCelula(idCelula: Int, callback: (Celula?) -> Unit) =
        enqueue(apiService.getCelula(token, idCelula)) { callback(it?.celula) }

    fun getReunioesCelula(idCelula: Int, callback: (List<ReuniaoCelula>?) -> Unit) =
        enqueue(apiService.getReunioesCelula(token, idCelula)) { callback(it?.reunioes) }

    fun getDetalhesReuniaoCelula(idCelula: Int, idReuniao: Int, callback: (ReuniaoCelula?) -> Unit) =
        enqueue(apiService.getDetalhesReuniaoCelula(token, idCelula, idReuniao)) { callback(it?.reuniao) }

    /**
     * This call skips enqueue because enqueue hands on null for every non-success answer, which
     * would lose the refusal message.
     */
    fun participarCelula(idCelula: Int, idUsuario: Int, callback: (ResponseSolicitacaoCelula?) -> Unit) {
        val request = mapOf("idCelula" to idCelula, "idUsuario" to idUsuario)
        apiService.participarCelula(token, request).enqueue(object : Callback<ResponseSolicitacaoCelula> {
            override fun onFailure(call: Call<ResponseSolicitacaoCelula>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseSolicitacaoCelula>, response: Response<ResponseSolicitacaoCelula>) {
                // A refusal (e.g. an earlier request) comes as an error body of the same shape.
                callback(response.body() ?: response.errorBody()?.let {
                    // A missing or malformed error body makes the callback receive null instead of
                    // throwing.
                    try {
                        Gson().fromJson(it.charStream(), ResponseSolicitacaoCelula::class.java)
                    } catch (e: Exception) {
                        null
                    }
                })
            }
        })
    }
}
