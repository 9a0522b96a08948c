/*
 * A dialog that prefills phone, birth date and CPF from the current user and masks the date and
 * CPF as they are typed. On save it validates the fields and sends them through
 * usuarioViewModel.atualizaDados. The save button is disabled while the request runs. Success
 * dismisses the dialog and then runs onDone; failure shows a toast and keeps the dialog open.
 * getInstance sets idGateway and onDone after construction.
 */
package br.com.ixnorio.igreja.conta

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
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.isValidCPF
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

// Pede telefone, nascimento e CPF (exigidos no pagamento), salva com API.updateUser e chama onDone
class AtualizaDadosFragment : DialogFragment() {

    var idGateway: Int? = null
    var onDone: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.setTitle(R.string.atualiza_dados_titulo)
        val view = inflater.inflate(R.layout.fragment_atualiza_dados, container, false)
        // The ViewModel is scoped to the host activity, so this dialog and the activity share the
        // same user state.
        val usuarioViewModel = ViewModelProviders.of(requireActivity()).get(UsuarioViewModel::class.java)
        val usuario = usuarioViewModel.usuario

        val telefone = view.findViewById<EditText>(R.id.telefone)
        val nascimento = view.findViewById<EditText>(R.id.nascimento)
        val cpf = view.findViewById<EditText>(R.id.cpf)
        nascimento.addTextChangedListener(Mask("##/##/####", nascimento))
        cpf.addTextChangedListener(Mask("###.###.###-##", cpf))

        // UTC is used for both parsing and display, so a date survives the round trip unshifted.
        // Strict parsing rejects dates such as "31/02/2000".
        val formatoData = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        formatoData.timeZone = TimeZone.getTimeZone("UTC")
        formatoData.isLenient = false
        telefone.setText(usuario?.telefone ?: "")
        nascimento.setText(usuario?.dataNascimento?.let { formatoData.format(it) } ?: "")
        // Only the first document of type "CPF" fills the field; without one, the field starts
        // empty.
        cpf.setText(usuario?.documentos?.firstOrNull { it.documentoTipo == "CPF" }?.numero ?: "")

        view.findViewById<Button>(R.id.btnSalvar).setOnClickListener {
            // Text that cannot be parsed becomes null, and the check below reports it.
            val data = try {
                formatoData.parse(nascimento.text.toString())
            } catch (e: ParseException) {
                null
            }
            when {
                telefone.text.isBlank() -> aviso(R.string.atualiza_dados_telefone_empty)
                data == null -> aviso(R.string.atualiza_dados_nascimento_invalida)
                !isValidCPF(cpf.text.toString()) -> aviso(R.string.atualiza_dados_cpf_invalido)
                else -> {
                    // Example: 05/03/1990 is sent as "1990-03-05T00:00:00Z".
                    val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
                    iso.timeZone = TimeZone.getTimeZone("UTC")
                    val dados = mapOf<String, Any>(
                        "id" to (usuario?.id ?: 0),
                        "telefone" to telefone.text.toString().trim(),
                        "dataNascimento" to iso.format(data),
                        "documentos" to listOf(mapOf("documentoTipo" to "CPF", "numero" to Mask.unmask(cpf.text.toString())))
                    )
                    // Disabling the button blocks a second submit until the callback re-enables
                    // it.
                    it.isEnabled = false
                    usuarioViewModel.atualizaDados(dados) { salvo ->
                        it.isEnabled = true
                        if (salvo) {
                            dismiss()
                            onDone()
                        } else {
                            aviso(R.string.atualiza_dados_erro)
                        }
                    }
                }
            }
        }
        return view
    }

    private fun aviso(mensagem: Int) = Toast.makeText(requireContext(), mensagem, Toast.LENGTH_SHORT).show()

    companion object {
        // The arguments are assigned as plain properties, so they must be set before the dialog is
        // shown.
        fun getInstance(idGateway: Int?, onDone: () -> Unit): AtualizaDadosFragment {
            val fragment = AtualizaDadosFragment()
            fragment.idGateway = idGateway
            fragment.onDone = onDone
            return fragment
        }
    }
}
