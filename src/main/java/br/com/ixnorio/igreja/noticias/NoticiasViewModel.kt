/*
 * Forwards news requests to a NoticiasRepository built from the Application context.
 */
package br.com.ixnorio.igreja.noticias

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel

class NoticiasViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    var repository: NoticiasRepository = NoticiasRepository(app)

    fun getNoticias(context: Context, callback: (List<Noticia>?) -> Unit) = repository.getNoticias(callback)

    fun getNoticia(context: Context, id: Int, callback: (Noticia?) -> Unit) = repository.getNoticia(id, callback)
}
