/*
 * Lists every service with one row per recurrence. It shows a progress dialog, asks
 * cultosViewModel for the raw list, and expands each recurring culto into one copy per
 * recorrencia, with recorrenciaShow set on each copy. The result goes to ProximosAoVivoAdapter, or
 * to a message when the list is null or empty.
 */
package br.com.ixnorio.igreja.cultos

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import org.jetbrains.anko.indeterminateProgressDialog

// um culto recorrente aparece uma vez por dia da semana, como em AoVivoActivity
class CultosActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cultos)
        initDarkToolbar(this, findViewById(R.id.toolbar), intent.getStringExtra("titulo"))

        val loading = indeterminateProgressDialog(R.string.cultos_carregando)
        // The callback may arrive after the screen was closed, so the isFinishing check keeps it
        // from touching views then.
        cultosViewModel.getListaCultos { cultos ->
            if (!isFinishing) {
                loading.dismiss()
                // A recurring culto with a null or empty recorrencias list falls back to a single
                // row. For example, one culto with three recurrences plus one one-off culto gives
                // four rows.
                val lista = cultos?.flatMap { culto ->
                    if (culto.flagRecorrente && !culto.recorrencias.isNullOrEmpty()) {
                        culto.recorrencias.map { culto.copy().apply { recorrenciaShow = it } }
                    } else listOf(culto)
                }
                val msg = findViewById<TextView>(R.id.msgCultos)
                // A null list means the fetch failed and shows cultos_erro. An empty list shows
                // cultos_vazio, so the user can tell the two cases apart.
                if (lista == null) {
                    msg.text = getString(R.string.cultos_erro)
                    msg.visibility = View.VISIBLE
                } else if (lista.isEmpty()) {
                    msg.text = getString(R.string.cultos_vazio)
                    msg.visibility = View.VISIBLE
                } else {
                    findViewById<RecyclerView>(R.id.recyclerCultos).apply {
                        layoutManager = LinearLayoutManager(this@CultosActivity)
                        adapter = ProximosAoVivoAdapter(this@CultosActivity, lista)
                    }
                }
            }
        }
    }
}
