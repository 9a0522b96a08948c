/*
 * Fetches the news list and single news items, sending on each call the bearer token read from
 * Prefs at that moment.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.utils.Prefs

class NoticiasRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getNoticias(callback: (List<Noticia>?) -> Unit) = enqueue(apiService.getNoticias(token), callback)

    fun getNoticia(id: Int, callback: (Noticia?) -> Unit) = enqueue(apiService.getNoticia(token, id), callback)
}
