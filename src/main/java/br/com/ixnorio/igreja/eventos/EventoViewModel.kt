/*
 * Gives screens access to event data and registration by forwarding to EventoRepository, which
 * does the network work. Every result arrives through a callback, not a return value. Event
 * details come from two chained requests: the event first, then the signed-in user's tickets for
 * it. Each registration method builds its request body with bodyInscricao, adds a payment method
 * code and card fields where needed, and calls the same repository method. The free and cash
 * variants narrow the repository's three-argument callback.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import br.com.ixnorio.igreja.api.Response
import br.com.ixnorio.igreja.api.ResponseInscricao
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs

class EventoViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    /**
     * Built once per view model from the Application context; being a var, it can be replaced
     * after construction.
     */
    var repository: EventoRepository = EventoRepository(app)

    fun getEventos(callback: (List<Evento>?) -> Unit) = repository.getEventos(callback)

    fun getEventosUsuarioInscrito(callback: (List<Evento>?) -> Unit) = repository.getEventosUsuarioInscrito(callback)

    /**
     * Yields null only when the event request returns null. Otherwise the pair always carries a
     * list, which is empty when nobody is signed in or the ticket request returns null, so callers
     * never null-check the second part.
     */
    fun getEvento(context: Context, id: Int, callback: (Pair<Evento, List<Ingresso>>?) -> Unit) {
        repository.getEvento(id) { evento ->
            if (evento == null) {
                callback(null)
            } else if (Prefs(context).usuario == null) {
                callback(Pair(evento, listOf()))
            } else {
                repository.getIngressosUsuarioEvento(id) { ingressos -> callback(Pair(evento, ingressos ?: listOf<Ingresso>())) }
            }
        }
    }

    fun getIngressosUsuarioEvento(eventoId: Int, callback: (ArrayList<Ingresso>?) -> Unit) =
        repository.getIngressosUsuarioEvento(eventoId, callback)

    fun getHashCartaoWirecard(numero: String, cvv: String, mes: String, ano: String, callback: (String?) -> Unit) =
        repository.getHashCartaoWirecard(numero, cvv, mes, ano, callback)

    fun getHashCartaoCardConnect(numero: String, callback: (String?) -> Unit) =
        repository.getHashCartaoCardConnect(numero, callback)

    /**
     * Passes no payment method and zero fees, so the body holds only the ticket counts and taxas
     * 0.0. The repository's code and message arguments are dropped.
     */
    fun fazerInscricaoEventoGratuito(idEvento: Int, ingressos: List<IngressoComprar>, callback: (ResponseInscricao?) -> Unit) =
        repository.fazerInscricaoEvento(idEvento, bodyInscricao(ingressos, null, 0f)) { resposta, _, _ -> callback(resposta) }

    fun fazerInscricaoEventoPagoCartao(
        idEvento: Int, ingressos: List<IngressoComprar>, taxas: Float, hashOuToken: String, cvv: String,
        mes: String, ano: String, cep: String, nomeCartao: String?, cpf: String?, dataNascimento: String,
        cartaoSalvo: Boolean, salvarCartao: Boolean, callback: (ResponseInscricao?, Int, String?) -> Unit
    ) {
        // Map plus map keeps the base keys and appends the card fields; if a key were in both, the
        // right-hand value would win. A null holder name or CPF is sent as an empty string.
        val body = bodyInscricao(ingressos, Constants.METODO_CARTAO, taxas) + mapOf(
            "hash" to hashOuToken, "cvv" to cvv, "mes" to mes, "ano" to ano, "cep" to cep,
            "nomeCartao" to (nomeCartao ?: ""), "cpf" to (cpf ?: ""), "dataNascimento" to dataNascimento,
            "cartaoSalvo" to cartaoSalvo, "salvarCartao" to salvarCartao
        )
        repository.fazerInscricaoEvento(idEvento, body, callback)
    }

    fun fazerInscricaoEventoPagoBoleto(idEvento: Int, ingressos: List<IngressoComprar>, taxas: Float,
                                       callback: (ResponseInscricao?, Int, String?) -> Unit) =
        repository.fazerInscricaoEvento(idEvento, bodyInscricao(ingressos, Constants.METODO_BOLETO, taxas), callback)

    fun fazerInscricaoEventoPagoPicpay(idEvento: Int, ingressos: List<IngressoComprar>, taxas: Float,
                                       callback: (ResponseInscricao?, Int, String?) -> Unit) =
        repository.fazerInscricaoEvento(idEvento, bodyInscricao(ingressos, Constants.METODO_PICPAY, taxas), callback)

    fun fazerInscricaoEventoPagoDinheiro(idEvento: Int, ingressos: List<IngressoComprar>, taxas: Float,
                                         callback: (ResponseInscricao?, Int) -> Unit) =
        repository.fazerInscricaoEvento(idEvento, bodyInscricao(ingressos, Constants.METODO_DINHEIRO, taxas)) { resposta, codigo, _ ->
            callback(resposta, codigo)
        }

    fun editarUtilizador(idIngresso: Int, nome: String, callback: (Response?) -> Unit) =
        repository.editarUtilizador(idIngresso, nome, callback)

    /**
     * Collapses the chosen tickets into one entry per ticket type with its count, in order of
     * first appearance. For example, types 3, 3, 5 give [{idTipoIngresso 3, quantidade 2},
     * {idTipoIngresso 5, quantidade 1}], and an empty list gives an empty ingressos array.
     */
    private fun bodyInscricao(ingressos: List<IngressoComprar>, metodo: String?, taxas: Float): Map<String, Any> {
        val porTipo = ingressos.groupBy { it.tipoIngresso.id }
            .map { (idTipo, lista) -> mapOf("idTipoIngresso" to idTipo, "quantidade" to lista.size) }
        val body = mutableMapOf<String, Any>("ingressos" to porTipo, "taxas" to taxas)
        // When no method is given, metodoPagamento is left out of the body altogether rather than
        // sent as null.
        if (metodo != null) body["metodoPagamento"] = metodo
        return body
    }
}
