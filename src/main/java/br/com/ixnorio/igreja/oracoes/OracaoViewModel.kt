/*
 * Thin ViewModel over OracaoRepository that hands every prayer call and its callback straight to
 * the repository, so results arrive however the repository delivers them. The repository is built
 * once from the Application. The Context parameters on some methods are not passed on. Only
 * enviarMensagem changes a result before handing it back.
 */
package br.com.ixnorio.igreja.oracoes

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import br.com.ixnorio.igreja.api.Response

class OracaoViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    /**
     * Public var, so a different repository can be assigned after construction.
     */
    var repository: OracaoRepository = OracaoRepository(app)

    fun getOracoes(callback: (List<Oracao>?) -> Unit) = repository.getOracoes(callback)

    fun getOracao(context: Context, id: Int, callback: (Oracao?) -> Unit) = repository.getOracao(id, callback)

    fun curtirOracao(context: Context, oracaoId: Int, usuarioId: Int, callback: (Response?) -> Unit) =
        repository.orar(oracaoId, usuarioId, callback)

    fun descurtirOracao(context: Context, oracaoId: Int, usuarioId: Int, callback: (Response?) -> Unit) =
        repository.naoOrar(oracaoId, usuarioId, callback)

    // a failed call answers code 0, status false
    fun enviarMensagem(context: Context, oracaoId: Int, usuarioId: Int, mensagem: String, callback: (Response) -> Unit) =
        repository.comentarOracao(oracaoId, usuarioId, mensagem) {
            callback(it ?: Response(code = 0, status = false, message = null))
        }

    fun deletarOracao(oracaoId: Int, callback: (Response?) -> Unit) = repository.deletarOracao(oracaoId, callback)

    /**
     * The descricao argument is sent under the key "mensagem", not "descricao".
     */
    fun cadastrarOracaoAnonima(nome: String, cidade: String, estado: String, motivo: String, descricao: String,
                               callback: (Response?) -> Unit) =
        repository.cadastraOracaoAnonima(mapOf("nome" to nome, "cidade" to cidade, "estado" to estado,
            "motivo" to motivo, "mensagem" to descricao), callback)
}
