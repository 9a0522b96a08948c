package br.com.ixnorio.igreja.conta

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.Prefs
import org.jetbrains.anko.AnkoLogger

class UsuarioViewModel(application: Application) : AndroidViewModel(application), AnkoLogger {

    val app = application

    var repository: UsuarioRepository = UsuarioRepository(app)

    // O usuario logado, lido de Prefs a cada acesso (null sem login).
    val usuario: Usuario?
        get() = Prefs(app).usuario

    // Entra com email e senha; guarda token e usuario em Prefs. O callback recebe o usuario, ou null
    // quando as credenciais sao recusadas ou a chamada falha.
    fun login(email: String, senha: String, callback: (Usuario?) -> Unit) = repository.loginUser(email, senha) { login ->
        if (login?.token.isNullOrEmpty()) {
            callback(null)
        } else {
            val prefs = Prefs(app)
            prefs.setToken(login!!.token!!)
            prefs.setRefreshToken(login.refreshToken ?: "")
            repository.getUser(login.idUsuario) { usuario ->
                if (usuario == null) prefs.setToken("")
                prefs.usuario = usuario
                callback(usuario)
            }
        }
    }

    fun recuperarSenha(email: String, callback: (String?) -> Unit) = repository.recuperarSenha(email, callback)

    // Envia os dados (API.updateUser) e, se aceitos, rele o usuario para Prefs. O callback recebe se os
    // dados foram salvos.
    fun atualizaDados(dados: Map<String, Any>, callback: (Boolean) -> Unit) = repository.updateUser(dados) { resposta ->
        val id = usuario?.id
        if (resposta?.status != true || id == null) {
            callback(false)
        } else {
            repository.getUser(id) { usuario ->
                if (usuario != null) Prefs(app).usuario = usuario
                callback(true)
            }
        }
    }

    // Os cartoes salvos do usuario, como ArrayList (vao num extra Serializable).
    fun getCartoesUsuario(callback: (List<CartaoUsuario>?) -> Unit) {
        val id = usuario?.id ?: return callback(null)
        repository.getCartoes(id) { cartoes -> callback(cartoes?.let { ArrayList(it) }) }
    }
}
