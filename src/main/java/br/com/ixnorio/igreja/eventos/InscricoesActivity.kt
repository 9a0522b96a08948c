/*
 * Lists the events the signed-in user is registered in, fetched once behind a progress dialog and
 * shown with the same adapter as the events list.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import org.jetbrains.anko.indeterminateProgressDialog

class InscricoesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inscricoes)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), getString(R.string.evento_inscricoes_titulo))

        val progress = indeterminateProgressDialog(R.string.aguarde)
        eventoViewModel.getEventosUsuarioInscrito { eventos ->
            progress.dismiss()
            findViewById<TextView>(R.id.msgFail).visibility = if (eventos.isNullOrEmpty()) View.VISIBLE else View.GONE
            val lista = eventos ?: listOf()
            // One click handler serves both adapter callbacks. The tap callback receives only an
            // id, so the event is first looked up by id in the loaded list and then passed to the
            // handler; the second slot receives the event directly.
            val click = InscricoesEventoClick(this)
            findViewById<RecyclerView>(R.id.recyclerInscricoes).apply {
                layoutManager = LinearLayoutManager(this@InscricoesActivity)
                adapter = EventoAdapterHome(this@InscricoesActivity, lista, { id -> click(lista.first { it.id == id }) }, click)
            }
        }
    }
}
