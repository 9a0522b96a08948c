/*
 * Fetches devotionals from the API, sending the saved token as a Bearer header and unwrapping the
 * list from the Devocionais wrapper.
 */
package br.com.ixnorio.igreja.devocional

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.enqueue
import br.com.ixnorio.igreja.utils.Prefs

class DevocionaisRepository(val context: Context) {
    private val apiService = API.create()
    private val prefs = Prefs(context)
    /**
     * A getter, so each request reads the current token from Prefs.
     */
    private val token get() = "Bearer ${prefs.getToken()}"

    fun getDevocionais(callback: (List<Devocional>?) -> Unit) =
        enqueue(apiService.getDevocinais(token)) { callback(it?.devocionais) }

    fun getDevocional(id: Int, callback: (Devocional?) -> Unit) = enqueue(apiService.getDevocional(token, id), callback)
}
