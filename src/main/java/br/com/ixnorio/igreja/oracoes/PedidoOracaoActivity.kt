/*
 * Collects an anonymous prayer request from five text fields and submits it only when every field
 * has content. onCreate sets the layout and toolbar and wires the send button. Each click reads
 * the fields again and passes their text to btnEnviarClicked, which either shows one error toast
 * or starts the submission behind a blocking progress dialog.
 */
package br.com.ixnorio.igreja.oracoes

import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initToolbar
import com.google.android.material.textfield.TextInputEditText
import org.jetbrains.anko.indeterminateProgressDialog

class PedidoOracaoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pedido_oracao)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        // A caller can set the toolbar title with a "titulo" extra; without that extra, the
        // default prayer-request title string is used.
        val titulo = when {
            intent.hasExtra("titulo") -> intent.getStringExtra("titulo")
            else -> getString(R.string.pedido_oracao_titulo)
        }
        initToolbar(this, toolbar, titulo)

        findViewById<Button>(R.id.btnEnviar).setOnClickListener { btnEnviarClicked(findViewById<TextInputEditText>(R.id.nome).text.toString(),
            findViewById<TextInputEditText>(R.id.cidade).text.toString(), findViewById<TextInputEditText>(R.id.estado).text.toString(),
            findViewById<TextInputEditText>(R.id.motivo).text.toString(), findViewById<TextInputEditText>(R.id.descricao).text.toString()) }
    }

    private fun btnEnviarClicked(nome: String, cidade: String, estado: String,
                                 motivo: String, descricao: String) {
        // Fields are checked from top to bottom and only the first empty one is reported, so if
        // nome and estado are both blank the user sees only the name message. The test is isEmpty,
        // so a field holding only spaces passes.
        when {
            nome.isEmpty() -> Toast.makeText(this, R.string.pedido_oracao_nome_empty, Toast.LENGTH_SHORT).show()
            cidade.isEmpty() -> Toast.makeText(this, R.string.pedido_oracao_cidade_empty, Toast.LENGTH_SHORT).show()
            estado.isEmpty() -> Toast.makeText(this, R.string.pedido_oracao_estado_empty, Toast.LENGTH_SHORT).show()
            motivo.isEmpty() ->Toast.makeText(this, R.string.pedido_oracao_motivo_empty, Toast.LENGTH_SHORT).show()
            descricao.isEmpty() -> Toast.makeText(this, R.string.pedido_oracao_descricao_empty, Toast.LENGTH_SHORT).show()
            else -> {

                val progress = indeterminateProgressDialog(message = R.string.pedido_oracao_loading) {
                    setCancelable(false)
                }

                // The dialog cannot be cancelled, so it stays on screen until this completion
                // callback dismisses it.
                oracaoViewModel.cadastrarOracaoAnonima(nome, cidade, estado, motivo, descricao) {
                    progress.dismiss()
                }
            }
        }
    }
}
