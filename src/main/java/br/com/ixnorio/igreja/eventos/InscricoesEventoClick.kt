/*
 * When invoked with an event, loads the user's tickets for it through the activity's view model. A
 * progress dialog stays up until the view model's callback runs. The callback opens
 * IngressosActivity with the event and ticket list under the keys that activity requires, or shows
 * an error toast when the list is null.
 */
package br.com.ixnorio.igreja.eventos

import android.widget.Toast
import br.com.ixnorio.igreja.R
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class InscricoesEventoClick(private val activity: InscricoesActivity) : (Evento) -> Unit {
    override fun invoke(eventoIngressosClicked: Evento) {
        val progress = activity.indeterminateProgressDialog(R.string.evento_ingressos_loading)
        activity.eventoViewModel.getIngressosUsuarioEvento(eventoIngressosClicked.id) { ingressos ->
            progress.dismiss()
            if (ingressos != null) {
                activity.startActivity<IngressosActivity>(
                    "evento" to eventoIngressosClicked,
                    "ingressos" to ingressos
                )
            } else {
                Toast.makeText(
                    activity,
                    R.string.evento_ingressos_erro,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }
}
