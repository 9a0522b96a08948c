/*
 * Lists prayers in a RecyclerView and wires each row's actions to the shared oracaoViewModel.
 * Loading shows a progress dialog that cannot be cancelled and closes when the list callback
 * fires. A null or empty list clears the adapter and shows msgFail instead. The row actions are
 * lambda properties, initialised when the activity object is built, so they exist before onCreate
 * hands them to the adapter. prefs, by contrast, is usable only after onCreate assigns it.
 */
package br.com.ixnorio.igreja.oracoes

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import kotlinx.android.synthetic.main.activity_oracoes.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class OracoesActivity : BaseActivity() {
    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oracoes)
        prefs = Prefs(this)
        initDarkToolbar(this, toolbar, intent.getStringExtra("titulo") ?: getString(R.string.oracoes_titulo))
        initOracoes()
    }

    fun initOracoes() {
        val dialog = indeterminateProgressDialog(getString(R.string.oracao_carregando)) {
            setCancelable(false)
        }
        oracaoViewModel.getOracoes {
            dialog.dismiss()
            if (!it.isNullOrEmpty()) {
                msgFail.visibility = View.GONE
                recyclerOracoes.layoutManager = LinearLayoutManager(this)
                // The fifth argument receives two values and opens the prayer using the first,
                // ignoring the second.
                recyclerOracoes.adapter = OracaoAdapter(this, prefs.usuario == null, it, abrirOracao, orar,
                    { oracaoId, _ -> abrirOracao(oracaoId) }, opcoes)
            } else {
                recyclerOracoes.adapter = null
                msgFail.visibility = View.VISIBLE
            }
        }
    }

    val abrirOracao = { oracaoId: Int ->
        Prefs(this).setOnCLickID(oracaoId)
        startActivity<OracaoActivity>()
    }

    /**
     * Without a logged-in user the id sent is 0. Both results are ignored.
     */
    val orar = { oracaoId: Int, orar: Boolean ->
        val usuarioId = prefs.usuario?.id ?: 0
        if (orar) {
            oracaoViewModel.curtirOracao(this, oracaoId, usuarioId) { }
        } else {
            oracaoViewModel.descurtirOracao(this, oracaoId, usuarioId) { }
        }
    }

    /**
     * The trailing Unit makes the lambda return Unit rather than the AlertDialog from show().
     */
    val opcoes = { oracao: Oracao ->
        AlertDialog.Builder(this)
            .setItems(arrayOf(getString(R.string.oracoes_excluir))) { _, _ ->
                oracaoViewModel.deletarOracao(oracao.id) {
                    // A successful delete reloads the whole list, progress dialog included. A
                    // false or null status only shows a toast.
                    if (it?.status == true) initOracoes() else toast(getString(R.string.oracoes_excluir_erro))
                }
            }
            .show()
        Unit
    }
}
