/*
 * Wraps the account API calls. Each one goes through enqueue, so its callback receives the parsed
 * body, or null on failure or on a non-success answer. Calls that need authorization add a Bearer
 * header; login and password recovery are sent without one.
 */
package br.com.ixnorio.igreja.conta

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.Prefs

class UsuarioRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)

    // Lido a cada chamada, porque o login troca o token.
    private val token: String
        get() = "Bearer ${prefs.getToken()}"

    /**
     * Only returns the UserLogin; this method does not store the tokens.
     */
    fun loginUser(email: String, senha: String, callback: (UserLogin?) -> Unit) = enqueue(apiService.loginUser(email, senha), callback)

    fun getUser(idUsuario: Int, callback: (Usuario?) -> Unit) = enqueue(apiService.getUser(token, idUsuario), callback)

    fun recuperarSenha(email: String, callback: (String?) -> Unit) = enqueue(apiService.recuperarSenha(email), callback)

    /**
     * The map is sent as given, so the caller builds the field names and formats.
     */
    fun updateUser(dados: Map<String, Any>, callback: (br.com.ixnorio.igreja.api.Response?) -> Unit) = enqueue(apiService.updateUser(token, dados), callback)

    /**
     * The list of the user's saved cards, or null when the call fails.
     */
    fun getCartoes(idUsuario: Int, callback: (List<CartaoUsuario>?) -> Unit) = enqueue(apiService.getCartoes(token, idUsuario), callback)
}
