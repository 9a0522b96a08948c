/*
 * Loads one cell using the idCelula extra and shows its picture, texts and leader. If the load
 * fails, it shows a toast and closes. The participante extra decides which button appears: a
 * non-member sees Join, a member sees Meetings. Meetings fetches the meeting list and opens
 * ReunioesActivity with it.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide

import org.jetbrains.anko.startActivity

class DetalheCelulaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detalhe_celula)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), termoCelula)

        // A missing extra becomes 0, which is still sent to the API; a null answer then closes the
        // screen.
        val idCelula = intent.getIntExtra("idCelula", 0)
        celulasViewModel.getCelula(idCelula) { celula ->
            if (celula == null) {
                Toast.makeText(this, getString(R.string.celula_detalhe_erro, termoCelula), Toast.LENGTH_SHORT).show()
                finish()
            } else {
                initCelula(celula, intent.getBooleanExtra("participante", false))
            }
        }
    }

    private fun initCelula(celula: Celula, participante: Boolean) {
        Glide.with(this)
            .load(celula.image?.url)
            .placeholder(R.drawable.placeholder_celula)
            .into(findViewById<ImageView>(R.id.imagem))
        findViewById<TextView>(R.id.nome).text = celula.nome
        findViewById<TextView>(R.id.endereco).text = celula.infoEnderecoTag(this)
        findViewById<TextView>(R.id.descricao).text = celula.descricao
        findViewById<TextView>(R.id.lider).text = celula.lider?.let {
            // Example: with the flag true and a phone of "1234", the text ends in " - 1234". With
            // the flag false or null, only the name text shows. Without a leader, the text is
            // null.
            val telefone = if (celula.flagExibirTelefoneLider == true && it.telefone != null) " - ${it.telefone}" else ""
            getString(R.string.celula_lider, it.nome ?: "") + telefone
        }

        val btnParticipar = findViewById<Button>(R.id.btnParticipar)
        val btnReunioes = findViewById<Button>(R.id.btnReunioes)
        btnParticipar.visibility = if (participante) View.GONE else View.VISIBLE
        btnReunioes.visibility = if (participante) View.VISIBLE else View.GONE

        btnParticipar.setOnClickListener {
            val usuario = usuarioViewModel.usuario
            // A user who is not signed in gets the login dialog and no request is sent.
            if (usuario == null) {
                showDialogLogin("Login", getString(R.string.main_msg_login))
            } else {
                // A cell without an id sends 0.
                celulasViewModel.participarCelula(celula.id ?: 0, usuario.id) { resposta ->
                    val mensagem = resposta?.message ?: getString(R.string.celula_participar_erro)
                    Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show()
                    // Only a true status hides the button, so after a refusal the user can try
                    // again.
                    if (resposta?.status == true) btnParticipar.visibility = View.GONE
                }
            }
        }

        btnReunioes.setOnClickListener {
            // ReunioesActivity opens even when this call fails; it then receives an empty list.
            celulasViewModel.getReunioesCelula(celula.id ?: 0) { reunioes ->
                startActivity<ReunioesActivity>(
                    "celula" to celula,
                    "reunioes" to ArrayList(reunioes ?: listOf())
                )
            }
        }
    }
}
