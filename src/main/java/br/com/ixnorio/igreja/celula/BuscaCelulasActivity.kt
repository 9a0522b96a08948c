/*
 * Searches a list of Celula passed through two Intent extras, "celulas" and
 * "celulasParticipantes". If either extra is missing, it shows an error toast and finishes.
 * Otherwise initCelulas attaches a CelulasAdapter to the RecyclerView and sends every query change
 * or submit to the adapter's filter. Tapping an item opens DetalheCelulaActivity with the item's
 * id. It also passes whether any participant cell has the same id.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity

import org.jetbrains.anko.startActivity

class BuscaCelulasActivity : BaseActivity() {

    /**
     * Stays null until initCelulas runs, so the query listeners use ?. and do nothing before the
     * adapter exists.
     */
    private var adapter: CelulasAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_busca_celulas)

        initBgBusca()
        getCelulasExtra()

        // The cancel button behaves exactly like the system back action.
        findViewById<Button>(R.id.btnCancelar)
            .setOnClickListener { onBackPressed() }

        closeKeyboard()
    }

    private fun initBgBusca() {
        // Drawable alpha runs from 0 to 255, so 39 leaves the background about 15% opaque.
        findViewById<View>(R.id.bgBusca)
            .background
            .alpha = 39

        // The formatted hint is upper-cased with the device's default locale.
        findViewById<SearchView>(R.id.busca)
            .queryHint = getString(
                R.string.celula_busca_hint,
                termoCelula
            ).toUpperCase()
    }

    private fun getCelulasExtra() {
        if (intent.hasExtra("celulas") && intent.hasExtra("celulasParticipantes")) {
            // Both casts are unchecked, so each extra must really hold a List of Celula.
            val celulas = intent.getSerializableExtra("celulas") as List<Celula>
            val celulasParticipantes = intent.getSerializableExtra("celulasParticipantes") as List<Celula>

            initCelulas(
                celulas = celulas,
                celulasParticipantes = celulasParticipantes
            )
        } else {
            val errorMsg = getString(
                R.string.celula_erro,
                termoCelulas
            )
            Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun initCelulas(celulas: List<Celula>, celulasParticipantes: List<Celula>) {
        findViewById<RecyclerView>(R.id.recyclerResultados)
            .layoutManager = LinearLayoutManager(this)

        // The lambda captures celulasParticipantes, and the participant check runs at tap time by
        // comparing ids. For example, tapping id 7 with participants [3, 7] passes true. A null id
        // also matches a participant whose id is null.
        adapter =
            CelulasAdapter(this, celulas) { celulaClicked ->
                startActivity<DetalheCelulaActivity>(
                    "idCelula" to celulaClicked.id,
                    "participante" to celulasParticipantes.any { celulaClicked.id == it.id }
                )
            }

        findViewById<RecyclerView>(R.id.recyclerResultados)
            .adapter = adapter

        findViewById<SearchView>(R.id.busca)
            .setOnQueryTextListener(object: SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    // Submit and text change both filter in the same way, so results follow each
                    // keystroke. A null query is turned into an empty string. Returning true marks
                    // the event as handled.
                    adapter?.filter(query.orEmpty())
                    return true
                }

                override fun onQueryTextChange(query: String?): Boolean {
                    adapter?.filter(query.orEmpty())
                    return true
                }
            })
    }
}
