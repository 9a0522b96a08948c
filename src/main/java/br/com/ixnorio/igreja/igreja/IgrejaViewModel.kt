/*
 * Connects screens to IgrejaRepository and keeps local push state in Prefs. Plain church queries
 * are forwarded unchanged. The push wrappers log each outcome, record it in Prefs, and run the
 * caller's callback only on success. Notifications are loaded into a LiveData that screens observe
 * through getNotificacoes, so carregaNotificacoes must run before observers receive anything.
 */
package br.com.ixnorio.igreja.igreja

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.main.Notificacao
import br.com.ixnorio.igreja.main.Versiculo
import br.com.ixnorio.igreja.utils.Prefs
import com.google.firebase.iid.FirebaseInstanceId
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.util.UUID

class IgrejaViewModel(application: Application) : AndroidViewModel(application), AnkoLogger {

    val app = application

    var repository: IgrejaRepository = IgrejaRepository(app)

    /**
     * Holds nothing until the first carregaNotificacoes completes. Each load replaces the previous
     * value, and a null result replaces it with null.
     */
    private val notificacoes = MutableLiveData<List<Notificacao>?>()

    fun getInfoIgreja(callback: (IgrejaInfo?) -> Unit) = repository.getInfoIgreja(callback)

    fun getMenu(callback: (List<ItemMenu>?) -> Unit) = repository.getMenu(callback)

    fun getVersiculos(callback: (List<Versiculo>?) -> Unit) = repository.getVersiculos(callback)

    fun getMetodosPagamento(callback: (List<GatewayPagamento>?) -> Unit) = repository.getMetodosPagamento(callback)

    // Envia o token do aparelho; o callback roda so quando o servico o aceitou.
    fun setDeviceTokenPush(token: String, callback: () -> Unit) = repository.setDeviceToken(token) { ok ->
        info("push token enviado $ok")
        // The flag is stored on failure too, so it reflects the most recent attempt.
        Prefs(app).setPrimePushEnviouToken(ok)
        if (ok) callback()
    }

    fun subscribeTopicPush(token: String, topic: String, callback: () -> Unit) = repository.subscribeTopic(token, topic) { ok ->
        info("push inscrito em $topic $ok")
        if (ok) {
            // The topic flag in Prefs changes only after the service has accepted the request.
            marcaTopico(topic, true)
            callback()
        }
    }

    fun unsubscribeTopicPush(token: String, topic: String, callback: () -> Unit) = repository.unsubscribeTopic(token, topic) { ok ->
        info("push desinscrito de $topic $ok")
        if (ok) {
            marcaTopico(topic, false)
            callback()
        }
    }

    // Os flags de Prefs de cada topico; qualquer outro topico e o email do usuario.
    private fun marcaTopico(topic: String, inscrito: Boolean) {
        val prefs = Prefs(app)
        when (topic) {
            "all" -> prefs.setPrimePushTopicoAll(inscrito)
            "noticias" -> prefs.setPrimePushTopicoNoticias(inscrito)
            "cultos" -> prefs.setPrimePushTopicoVideos(inscrito)
            "eventos" -> prefs.setPrimePushTopicoEventos(inscrito)
            else -> prefs.setPrimePushTopicoEmail(inscrito)
        }
    }

    // Registra esta instalacao (um id gerado uma vez e guardado em Prefs) com o token do aparelho.
    fun registerDeviceInstallation() {
        val prefs = Prefs(app)
        // The id is created and saved on the first call and reused afterwards, so the installation
        // keeps one id across launches.
        val installationId = prefs.getAndroidDeviceUUID() ?: UUID.randomUUID().toString().also { prefs.setAndroidDeviceUUID(it) }
        // Without a Firebase token nothing is sent, though an id created just above is already
        // saved.
        val tokenPush = FirebaseInstanceId.getInstance().token ?: return
        repository.registerInstallation(installationId, tokenPush) { ok ->
            info("push instalacao $installationId registrada $ok")
        }
    }

    /**
     * The context is used only in the log line.
     */
    fun carregaNotificacoes(context: Context) = repository.getNotificacoes { lista ->
        info("notificacoes ${lista?.size} (${context.javaClass.simpleName})")
        notificacoes.value = lista
    }

    fun getNotificacoes(): LiveData<List<Notificacao>?> = notificacoes

    fun sendMessageOpened(messageId: String?) {
        // Null or empty ids return early, so no request is made.
        if (messageId.isNullOrEmpty()) return
        repository.messageOpened(messageId) { ok -> info("push mensagem $messageId aberta $ok") }
    }
}
