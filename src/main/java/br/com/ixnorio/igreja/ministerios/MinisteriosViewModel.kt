/*
 * Forwards ministry and social project requests to a MinisteriosRepository built from the
 * Application context, returning each result through the caller's callback.
 */
package br.com.ixnorio.igreja.ministerios

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

import br.com.ixnorio.igreja.projetos.ProjetoSocial

class MinisteriosViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    var repository: MinisteriosRepository = MinisteriosRepository(app)

    fun getMinisterios(context: Context, callback: (List<Ministerio>?) -> Unit) = repository.getMinisterios(callback)

    fun getMinisterio(context: Context, id: Int, callback: (Ministerio?) -> Unit) = repository.getMinisterio(id, callback)

    fun getProjetoSocial(id: Int, callback: (ProjetoSocial?) -> Unit) = repository.getProjetoSocial(id, callback)
}
