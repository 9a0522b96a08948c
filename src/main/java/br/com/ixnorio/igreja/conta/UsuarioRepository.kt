package br.com.ixnorio.igreja.conta

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UsuarioRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)

    // Lido a cada chamada, porque o login troca o token.
    private val token: String
        get() = "Bearer ${prefs.getToken()}"

    fun loginUser(email: String, senha: String, callback: (UserLogin?) -> Unit) {
        apiService.loginUser(email, senha).enqueue(object : Callback<UserLogin> {
            override fun onFailure(call: Call<UserLogin>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<UserLogin>, response: Response<UserLogin>) {
                callback(response.body())
            }
        })
    }

    fun getUser(idUsuario: Int, callback: (Usuario?) -> Unit) {
        apiService.getUser(token, idUsuario).enqueue(object : Callback<Usuario> {
            override fun onFailure(call: Call<Usuario>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<Usuario>, response: Response<Usuario>) {
                callback(response.body())
            }
        })
    }

    fun recuperarSenha(email: String, callback: (String?) -> Unit) {
        apiService.recuperarSenha(email).enqueue(object : Callback<String> {
            override fun onFailure(call: Call<String>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<String>, response: Response<String>) {
                callback(response.body())
            }
        })
    }

    fun updateUser(dados: Map<String, Any>, callback: (br.com.ixnorio.igreja.api.Response?) -> Unit) {
        apiService.updateUser(token, dados).enqueue(object : Callback<br.com.ixnorio.igreja.api.Response> {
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

    fun getCartoes(idUsuario: Int, callback: (List<CartaoUsuario>?) -> Unit) {
        apiService.getCartoes(token, idUsuario).enqueue(object : Callback<List<CartaoUsuario>> {
            override fun onFailure(call: Call<List<CartaoUsuario>>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<List<CartaoUsuario>>, response: Response<List<CartaoUsuario>>) {
                callback(response.body())
            }
        })
    }
}
