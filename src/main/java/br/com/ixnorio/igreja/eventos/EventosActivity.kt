/*
 * Lists the church's events and lets a signed-in user open their registrations or share an event.
 * The list is fetched once in onCreate behind a progress dialog. The adapter receives two lambdas:
 * one stores the tapped event id in Prefs before opening EventoActivity, and the other builds a
 * plain-text share intent.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class EventosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eventos)
        // Uses the titulo extra as the toolbar title when the intent carries one, otherwise the
        // default events title.
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar),
            if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else getString(R.string.eventos_titulo))

        findViewById<Button>(R.id.btnInscricoes).setOnClickListener {
            if (usuarioViewModel.usuario != null) {
                startActivity<InscricoesActivity>()
            } else {
                showDialogLogin("Login", getString(R.string.evento_inscricao_login))
            }
        }

        val progress = indeterminateProgressDialog(R.string.aguarde)
        eventoViewModel.getEventos { eventos ->
            progress.dismiss()
            // The failure message covers both a failed request (null) and an empty list; the
            // recycler still gets an adapter, with an empty list in both cases.
            findViewById<TextView>(R.id.msgFail).visibility = if (eventos.isNullOrEmpty()) View.VISIBLE else View.GONE
            findViewById<RecyclerView>(R.id.recyclerEventos).apply {
                layoutManager = LinearLayoutManager(this@EventosActivity)
                adapter = EventoAdapterHome(this@EventosActivity, eventos ?: listOf(), showEvento, shareEvento)
            }
        }
    }

    /**
     * The event id is handed to EventoActivity through Prefs rather than as an intent extra.
     */
    val showEvento: (Int) -> Unit = { id ->
        Prefs(this).setOnCLickID(id)
        startActivity<EventoActivity>()
    }

    val shareEvento: (Evento) -> Unit = { evento ->
        if (usuarioViewModel.usuario != null && usuarioViewModel.usuario!!.id != 0) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            val shareLink =
                "${Constants.SITE_URL}/${getString(R.string.site_lang)}/257/compartilhamento/evento/${evento.id}/${usuarioViewModel.usuario!!.id}"
            intent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.evento_compartilhar_link, evento.nome, getString(R.string.app_name), shareLink)
            )
            intent.type = "text/plain"
            startActivity(intent)
        } else {
            showDialogLogin("Login", getString(R.string.evento_compartilhar_login))
        }
    }
}
