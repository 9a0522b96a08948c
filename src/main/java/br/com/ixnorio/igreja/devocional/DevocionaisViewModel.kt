/*
 * AndroidViewModel that forwards devotional list and single-item requests to
 * DevocionaisRepository. Because repository is a var, it can be swapped.
 */
package br.com.ixnorio.igreja.devocional

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class DevocionaisViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    var repository: DevocionaisRepository = DevocionaisRepository(app)

    fun getDevocionais(callback: (List<Devocional>?) -> Unit) = repository.getDevocionais(callback)

    fun getDevocional(id: Int, callback: (Devocional?) -> Unit) = repository.getDevocional(id, callback)
}
