package br.com.ixnorio.igreja.igreja

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.APIPush
import br.com.ixnorio.igreja.api.ResponseGateways
import br.com.ixnorio.igreja.api.ResponseMenu
import br.com.ixnorio.igreja.api.ResponseNotificacoes
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.main.Notificacao
import br.com.ixnorio.igreja.main.Versiculo
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IgrejaRepository(val context: Context) {
    private val apiService = API.create()
    private val apiPush = APIPush.create()
    private val prefs = Prefs(context)

    private val token: String
        get() = "Bearer ${prefs.getToken()}"

    // Um Callback que entrega o corpo da resposta (null em falha ou resposta de erro).
    private fun <T> callback(callback: (T?) -> Unit) = object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            t.printStackTrace()
            callback(null)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            callback(response.body())
        }
    }

    fun getInfoIgreja(callback: (IgrejaInfo?) -> Unit) {
        apiService.getInfoIgreja().enqueue(callback(callback))
    }

    fun getMenu(callback: (List<ItemMenu>?) -> Unit) {
        apiService.getMenu().enqueue(callback<ResponseMenu> { callback(it?.menu) })
    }

    fun getVersiculos(callback: (List<Versiculo>?) -> Unit) {
        apiService.getVersiculos().enqueue(callback(callback))
    }

    fun getNotificacoes(callback: (List<Notificacao>?) -> Unit) {
        apiService.getNotificacoes(token).enqueue(callback<ResponseNotificacoes> { callback(it?.notificacoes) })
    }

    fun getMetodosPagamento(callback: (List<GatewayPagamento>?) -> Unit) {
        apiService.getMetodosPagamentoDisponiveis().enqueue(callback<ResponseGateways> { callback(it?.gateways) })
    }

    /* Push: o callback recebe se o servico aceitou o pedido */

    fun setDeviceToken(tokenPush: String, callback: (Boolean) -> Unit) {
        apiPush.setDeviceToken(mapOf("token" to tokenPush, "plataforma" to "android"))
            .enqueue(callback<br.com.ixnorio.igreja.api.Response> { callback(it?.status == true) })
    }

    fun subscribeTopic(tokenPush: String, topic: String, callback: (Boolean) -> Unit) {
        apiPush.subscribeTopic(mapOf("token" to tokenPush, "topic" to topic))
            .enqueue(callback<br.com.ixnorio.igreja.api.Response> { callback(it?.status == true) })
    }

    fun unsubscribeTopic(tokenPush: String, topic: String, callback: (Boolean) -> Unit) {
        apiPush.unsubscribeTopic(mapOf("token" to tokenPush, "topic" to topic))
            .enqueue(callback<br.com.ixnorio.igreja.api.Response> { callback(it?.status == true) })
    }

    fun registerInstallation(installationId: String, tokenPush: String, callback: (Boolean) -> Unit) {
        apiPush.registerInstallation(mapOf("installationId" to installationId, "token" to tokenPush, "plataforma" to "android"))
            .enqueue(callback<br.com.ixnorio.igreja.api.Response> { callback(it?.status == true) })
    }

    fun messageOpened(messageId: String, callback: (Boolean) -> Unit) {
        apiPush.messageOpened(mapOf("messageId" to messageId))
            .enqueue(callback<br.com.ixnorio.igreja.api.Response> { callback(it?.status == true) })
    }
}
