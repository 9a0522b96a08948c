/*
 * Passes each cell request straight to a CelulaRepository built from the Application. Callbacks
 * run when Retrofit delivers the answer, which on Android is the main thread.
 */
package br.com.ixnorio.igreja.celula

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.ixnorio.igreja.api.ResponseSolicitacaoCelula

class CelulaViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * This is a var, so another CelulaRepository can be assigned after construction.
     */
    var repository: CelulaRepository = CelulaRepository(application)

    /**
     * A null idUsuario, the default, is how CelulasActivity asks for all cells instead of the
     * user's own.
     */
    fun getCelulas(idUsuario: Int? = null, callback: (List<Celula>?) -> Unit) = repository.getCelulas(idUsuario, callback)

    fun getCelula(idCelula: Int, callback: (Celula?) -> Unit) = repository.getCelula(idCelula, callback)

    fun getReunioesCelula(idCelula: Int, callback: (List<ReuniaoCelula>?) -> Unit) =
        repository.getReunioesCelula(idCelula, callback)

    fun getDetalhesReuniaoCelula(idCelula: Int, idReuniao: Int, callback: (ReuniaoCelula?) -> Unit) =
        repository.getDetalhesReuniaoCelula(idCelula, idReuniao, callback)

    fun participarCelula(idCelula: Int, idUsuario: Int, callback: (ResponseSolicitacaoCelula?) -> Unit) =
        repository.participarCelula(idCelula, idUsuario, callback)
}
