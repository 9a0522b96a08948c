/*
 * Wraps church-level API calls and push-service calls, handing each result to a callback through
 * the shared enqueue helper. Church calls use one API client, and only the notifications request
 * carries the stored token. Push calls use a second client and reduce each reply to a single
 * success flag.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.APIPush
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.main.Notificacao
import br.com.ixnorio.igreja.main.Versiculo
import br.com.ixnorio.igreja.utils.Prefs

class IgrejaRepository(val context: Context) {
    private val apiService = API.create()
    private val apiPush = APIPush.create()
    private val prefs = Prefs(context)

    /**
     * A getter, not a stored value, so each request reads whatever token Prefs holds at that
     * moment, such as one saved after login.
     */
    private val token: String
        get() = "Bearer ${prefs.getToken()}"

    fun getInfoIgreja(callback: (IgrejaInfo?) -> Unit) {
        enqueue(apiService.getInfoIgreja(), callback)
    }

    fun getMenu(callback: (List<ItemMenu>?) -> Unit) {
        // Unwraps the menu list from the response wrapper; a null response yields null.
        enqueue(apiService.getMenu()) { callback(it?.menu) }
    }

    fun getVersiculos(callback: (List<Versiculo>?) -> Unit) {
        enqueue(apiService.getVersiculos(), callback)
    }

    fun getNotificacoes(callback: (List<Notificacao>?) -> Unit) {
        enqueue(apiService.getNotificacoes(token)) { callback(it?.notificacoes) }
    }

    fun getMetodosPagamento(callback: (List<GatewayPagamento>?) -> Unit) {
        enqueue(apiService.getMetodosPagamentoDisponiveis()) { callback(it?.gateways) }
    }

    /* Push: o callback recebe se o servico aceitou o pedido */

    fun setDeviceToken(tokenPush: String, callback: (Boolean) -> Unit) {
        // it?.status == true turns a null reply, or a status that is false or null, into false.
        enqueue(apiPush.setDeviceToken(mapOf("token" to tokenPush, "plataforma" to "android"))) { callback(it?.status == true) }
    }

    fun subscribeTopic(tokenPush: String, topic: String, callback: (Boolean) -> Unit) {
        enqueue(apiPush.subscribeTopic(mapOf("token" to tokenPush, "topic" to topic))) { callback(it?.status == true) }
    }

    fun unsubscribeTopic(tokenPush: String, topic: String, callback: (Boolean) -> Unit) {
        enqueue(apiPush.unsubscribeTopic(mapOf("token" to tokenPush, "topic" to topic))) { callback(it?.status == true) }
    }

    fun registerInstallation(installationId: String, tokenPush: String, callback: (Boolean) -> Unit) {
        // Like the device-token call, this body tags the platform as android.
        enqueue(apiPush.registerInstallation(mapOf("installationId" to installationId, "token" to tokenPush, "plataforma" to "android"))) { callback(it?.status == true) }
    }

    fun messageOpened(messageId: String, callback: (Boolean) -> Unit) {
        enqueue(apiPush.messageOpened(mapOf("messageId" to messageId))) { callback(it?.status == true) }
    }
}
