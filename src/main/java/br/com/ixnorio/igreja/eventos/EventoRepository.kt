package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.util.Base64

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseEventos
import br.com.ixnorio.igreja.api.ResponseInscricao
import br.com.ixnorio.igreja.pagamento.ChavePublicaGateway
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs

import com.google.gson.GsonBuilder

import java.security.KeyFactory
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

open class EventoRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"
    private val idUsuario get() = prefs.usuario?.id

    interface CardConnectAPI {
        @POST("cardsecure/api/v1/ccn/tokenize")
        fun tokenize(@Body body: Map<String, String>): Call<TokenCardConnect>
    }

    data class TokenCardConnect(val token: String?, val errorcode: Int?, val message: String?)

    fun getEventos(callback: (List<Evento>?) -> Unit) {
        apiService.getEventos(token).enqueue(object : Callback<ResponseEventos> {
            override fun onFailure(call: Call<ResponseEventos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseEventos>, response: Response<ResponseEventos>) {
                callback(response.body()?.eventos)
            }
        })
    }

    fun getEventosUsuarioInscrito(callback: (List<Evento>?) -> Unit) {
        val usuario = idUsuario ?: return callback(null)
        apiService.getEventosUsuarioInscrito(token, usuario).enqueue(object : Callback<ResponseEventos> {
            override fun onFailure(call: Call<ResponseEventos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseEventos>, response: Response<ResponseEventos>) {
                callback(response.body()?.eventos)
            }
        })
    }

    fun getEvento(id: Int, callback: (Evento?) -> Unit) {
        apiService.getEvento(token, id).enqueue(object : Callback<Evento> {
            override fun onFailure(call: Call<Evento>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Evento>, response: Response<Evento>) {
                callback(response.body())
            }
        })
    }

    fun getIngressosUsuarioEvento(eventoId: Int, callback: (ArrayList<Ingresso>?) -> Unit) {
        val usuario = idUsuario ?: return callback(null)
        apiService.getInscricoesEvento(token, usuario, eventoId).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseInscricao>, response: Response<ResponseInscricao>) {
                callback(response.body()?.let { ArrayList(it.ingressos ?: listOf()) })
            }
        })
    }

    open fun fazerInscricaoEvento(idEvento: Int, body: Map<String, Any>, callback: (ResponseInscricao?, Int, String?) -> Unit) {
        val usuario = idUsuario ?: return callback(null, 401, null)
        apiService.fazerInscricaoEvento(token, usuario, idEvento, body).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                callback(null, 0, t.message)
            }

            override fun onResponse(call: Call<ResponseInscricao>, response: Response<ResponseInscricao>) {
                callback(response.body(), response.code(), response.errorBody()?.string())
            }
        })
    }

    fun editarUtilizador(idIngresso: Int, nome: String, callback: (br.com.ixnorio.igreja.api.Response?) -> Unit) {
        apiService.editarUtilizador(token, idIngresso, mapOf("utilizador" to nome)).enqueue(object :
            Callback<br.com.ixnorio.igreja.api.Response> {
            override fun onFailure(call: Call<br.com.ixnorio.igreja.api.Response>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<br.com.ixnorio.igreja.api.Response>,
                response: Response<br.com.ixnorio.igreja.api.Response>
            ) {
                callback(response.body())
            }
        })
    }

    fun getHashCartaoWirecard(numero: String, cvv: String, mes: String, ano: String, callback: (String?) -> Unit) {
        val idGateway = prefs.getInfoIgreja()?.idGatewayPagamento ?: Constants.GATEWAY_WIRECARD
        apiService.getChavePublicaGateway(token, idGateway).enqueue(object : Callback<List<ChavePublicaGateway>> {
            override fun onFailure(call: Call<List<ChavePublicaGateway>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<List<ChavePublicaGateway>>, response: Response<List<ChavePublicaGateway>>) {
                val chave = response.body()?.firstOrNull()?.chavePublica
                callback(chave?.let { encriptaCartao(it, "number=$numero&cvc=$cvv&expirationMonth=$mes&expirationYear=$ano") })
            }
        })
    }

    fun getHashCartaoCardConnect(numero: String, callback: (String?) -> Unit) {
        Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .baseUrl(Constants.SITE_URL + "/")
            .build()
            .create(CardConnectAPI::class.java)
            .tokenize(mapOf("account" to numero))
            .enqueue(object : Callback<TokenCardConnect> {
                override fun onFailure(call: Call<TokenCardConnect>, t: Throwable) {
                    t.printStackTrace()
                    callback(null)
                }

                override fun onResponse(call: Call<TokenCardConnect>, response: Response<TokenCardConnect>) {
                    callback(response.body()?.token?.takeIf { it.isNotEmpty() })
                }
            })
    }

    companion object {
        fun encriptaCartao(chavePublica: String, dados: String): String? = try {
            val base64 = chavePublica.replace(Regex("-----[A-Z ]+-----"), "").replace(Regex("\\s"), "")
            val chave = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)))
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            cipher.init(Cipher.ENCRYPT_MODE, chave)
            Base64.encodeToString(cipher.doFinal(dados.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
