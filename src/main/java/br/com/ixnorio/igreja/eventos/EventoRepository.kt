/*
 * Access to event and purchase data. It wraps the API calls for events, the user's tickets and
 * registrations, adding the saved token as a Bearer header and the logged-in user id from Prefs.
 * It also prepares card data for payment: it either RSA-encrypts the fields with a gateway public
 * key or exchanges the number for a token at a tokenize endpoint. Calls needing a user id answer
 * at once, without a request, when no user is stored.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.util.Base64

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.api.ResponseInscricao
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
    /**
     * Getters, so every call reads the current token and user from Prefs. idUsuario is null when
     * no one is logged in.
     */
    private val idUsuario get() = prefs.usuario?.id

    /**
     * Retrofit interface for the tokenize endpoint, built apart from API.create in
     * getHashCartaoCardConnect.
     */
    interface CardConnectAPI {
        @POST("cardsecure/api/v1/ccn/tokenize")
        fun tokenize(@Body body: Map<String, String>): Call<TokenCardConnect>
    }

    /**
     * Reply from tokenize; only token is read here.
     */
    data class TokenCardConnect(val token: String?, val errorcode: Int?, val message: String?)

    fun getEventos(callback: (List<Evento>?) -> Unit) = enqueue(apiService.getEventos(token)) { callback(it?.eventos) }

    fun getEventosUsuarioInscrito(callback: (List<Evento>?) -> Unit) {
        // With no stored user, the callback gets null immediately.
        val usuario = idUsuario ?: return callback(null)
        enqueue(apiService.getEventosUsuarioInscrito(token, usuario)) { callback(it?.eventos) }
    }

    fun getEvento(id: Int, callback: (Evento?) -> Unit) = enqueue(apiService.getEvento(token, id), callback)

    fun getIngressosUsuarioEvento(eventoId: Int, callback: (ArrayList<Ingresso>?) -> Unit) {
        val usuario = idUsuario ?: return callback(null)
        // A reply whose ingressos is null becomes an empty list. The callback gets null only with
        // no user or when enqueue hands back null.
        enqueue(apiService.getInscricoesEvento(token, usuario, eventoId)) { callback(it?.let { r -> ArrayList(r.ingressos ?: listOf()) }) }
    }

    /**
     * open, so a subclass can replace registration. Unlike the other calls it reports the HTTP
     * code and error text: no user gives (null, 401, null), a network failure gives (null, 0,
     * message), and any HTTP reply gives (body, code, error body).
     */
    open fun fazerInscricaoEvento(idEvento: Int, body: Map<String, Any>, callback: (ResponseInscricao?, Int, String?) -> Unit) {
        val usuario = idUsuario ?: return callback(null, 401, null)
        apiService.fazerInscricaoEvento(token, usuario, idEvento, body).enqueue(object : Callback<ResponseInscricao> {
            override fun onFailure(call: Call<ResponseInscricao>, t: Throwable) {
                t.printStackTrace()
                callback(null, 0, t.message)
            }

            override fun onResponse(call: Call<ResponseInscricao>, response: Response<ResponseInscricao>) {
                // Retrofit leaves body() null for non-2xx codes, so on an error the body is null
                // and the error body text carries the detail.
                callback(response.body(), response.code(), response.errorBody()?.string())
            }
        })
    }

    fun editarUtilizador(idIngresso: Int, nome: String, callback: (br.com.ixnorio.igreja.api.Response?) -> Unit) =
        enqueue(apiService.editarUtilizador(token, idIngresso, mapOf("utilizador" to nome)), callback)

    fun getHashCartaoWirecard(numero: String, cvv: String, mes: String, ano: String, callback: (String?) -> Unit) {
        val idGateway = prefs.getInfoIgreja()?.idGatewayPagamento ?: Constants.GATEWAY_WIRECARD
        // The gateway id comes from the church info in Prefs, falling back to GATEWAY_WIRECARD.
        // Only the first public key returned is used, and no key yields null.
        enqueue(apiService.getChavePublicaGateway(token, idGateway)) { chaves ->
            val chave = chaves?.firstOrNull()?.chavePublica
            // The card fields are joined as number, cvc, expirationMonth and expirationYear pairs
            // separated by &, then encrypted as one string.
            callback(chave?.let { encriptaCartao(it, "number=$numero&cvc=$cvv&expirationMonth=$mes&expirationYear=$ano") })
        }
    }

    fun getHashCartaoCardConnect(numero: String, callback: (String?) -> Unit) {
        // A separate Retrofit client on SITE_URL with lenient Gson, rebuilt on every call instead
        // of using the shared apiService.
        val cardConnect = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .baseUrl(Constants.SITE_URL + "/")
            .build()
            .create(CardConnectAPI::class.java)
        // An empty or missing token counts as failure and reaches the callback as null.
        enqueue(cardConnect.tokenize(mapOf("account" to numero))) { callback(it?.token?.takeIf { t -> t.isNotEmpty() }) }
    }

    companion object {
        /**
         * Strips the PEM header lines and whitespace, decodes the Base64 X.509 key and encrypts
         * the UTF-8 text with RSA and PKCS#1 v1.5 padding. The result is returned as one-line
         * Base64. PKCS#1 v1.5 caps input at key bytes minus 11, for example 245 bytes for a
         * 2048-bit key. Longer text, a bad key or any other exception returns null.
         */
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
