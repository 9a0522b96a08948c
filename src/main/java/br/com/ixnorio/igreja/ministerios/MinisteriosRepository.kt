/*
 * Fetches the ministry list, a single ministry and a social project. Each request carries the
 * bearer token read from Prefs at call time and reports its result, or null, through a callback.
 */
package br.com.ixnorio.igreja.ministerios

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.projetos.ProjetoSocial
import br.com.ixnorio.igreja.utils.Prefs

class MinisteriosRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getMinisterios(callback: (List<Ministerio>?) -> Unit) = enqueue(apiService.getMinisterios(token), callback)

    fun getMinisterio(id: Int, callback: (Ministerio?) -> Unit) = enqueue(apiService.getMinisterio(token, id), callback)

    fun getProjetoSocial(id: Int, callback: (ProjetoSocial?) -> Unit) = enqueue(apiService.getProjetoSocial(token, id), callback)
}
