package br.com.ixnorio.igreja.celula

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseCelula
import br.com.ixnorio.igreja.api.ResponseCelulas
import br.com.ixnorio.igreja.api.ResponseReuniao
import br.com.ixnorio.igreja.api.ResponseReunioes
import br.com.ixnorio.igreja.api.ResponseSolicitacaoCelula
import br.com.ixnorio.igreja.utils.Prefs

import com.google.gson.Gson

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CelulaRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getCelulas(idUsuario: Int?, callback: (List<Celula>?) -> Unit) {
        apiService.getCelulas(token, idUsuario).enqueue(object : Callback<ResponseCelulas> {
            override fun onFailure(call: Call<ResponseCelulas>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseCelulas>, response: Response<ResponseCelulas>) {
                callback(response.body()?.celulas)
            }
        })
    }

    fun getCelula(idCelula: Int, callback: (Celula?) -> Unit) {
        apiService.getCelula(token, idCelula).enqueue(object : Callback<ResponseCelula> {
            override fun onFailure(call: Call<ResponseCelula>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseCelula>, response: Response<ResponseCelula>) {
                callback(response.body()?.celula)
            }
        })
    }

    fun getReunioesCelula(idCelula: Int, callback: (List<ReuniaoCelula>?) -> Unit) {
        apiService.getReunioesCelula(token, idCelula).enqueue(object : Callback<ResponseReunioes> {
            override fun onFailure(call: Call<ResponseReunioes>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseReunioes>, response: Response<ResponseReunioes>) {
                callback(response.body()?.reunioes)
            }
        })
    }

    fun getDetalhesReuniaoCelula(idCelula: Int, idReuniao: Int, callback: (ReuniaoCelula?) -> Unit) {
        apiService.getDetalhesReuniaoCelula(token, idCelula, idReuniao).enqueue(object : Callback<ResponseReuniao> {
            override fun onFailure(call: Call<ResponseReuniao>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseReuniao>, response: Response<ResponseReuniao>) {
                callback(response.body()?.reuniao)
            }
        })
    }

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
