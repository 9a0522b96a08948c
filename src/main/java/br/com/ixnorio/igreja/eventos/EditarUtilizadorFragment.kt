/*
 * Dialog that renames the holder of one ticket. It pre-fills ingresso.utilizador, rejects a blank
 * entry and sends the new name through the activity's EventoViewModel. On a true status, onSave
 * gets the name and the dialog closes. Otherwise a toast appears and the dialog stays open for
 * another try.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders

import br.com.ixnorio.igreja.R

class EditarUtilizadorFragment : DialogFragment() {

    private lateinit var ingresso: Ingresso
    private var onSave: (String) -> Unit = {}

    companion object {
        /**
         * The ticket and callback are set as plain fields, not fragment arguments. The fragment
         * must therefore come from getInstance before onCreateView reads ingresso.
         */
        fun getInstance(ingresso: Ingresso, onSave: (String) -> Unit): EditarUtilizadorFragment {
            val fragment = EditarUtilizadorFragment()
            fragment.ingresso = ingresso
            fragment.onSave = onSave
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_editar_utilizador, container, false)
        val nome = v.findViewById<EditText>(R.id.nomeUtilizador)
        nome.setText(ingresso.utilizador)
        v.findViewById<Button>(R.id.btnSalvar).setOnClickListener {
            val novoNome = nome.text.toString().trim()
            // The text is trimmed first, so a name made only of spaces is refused before any
            // request.
            if (novoNome.isEmpty()) {
                Toast.makeText(context, R.string.evento_utilizador_vazio, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The button is disabled during the request so repeated taps cannot send duplicate
            // edits. It is enabled again whatever the result.
            it.isEnabled = false
            // Scoped to requireActivity, so the dialog shares the host's EventoViewModel instance.
            ViewModelProviders.of(requireActivity()).get(EventoViewModel::class.java)
                .editarUtilizador(ingresso.id, novoNome) { resposta ->
                    it.isEnabled = true
                    if (resposta?.status == true) {
                        onSave(novoNome)
                        dismiss()
                    } else {
                        Toast.makeText(context, R.string.evento_utilizador_erro, Toast.LENGTH_SHORT).show()
                    }
                }
        }
        return v
    }
}
