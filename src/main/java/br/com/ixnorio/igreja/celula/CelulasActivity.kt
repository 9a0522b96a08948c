/*
 * Shows two lists of cells: the ones the signed-in user belongs to, and all cells. Each list comes
 * from a separate request, and the two answers may arrive in either order. The search button
 * passes both lists on to BuscaCelulasActivity. A tap on any cell opens DetalheCelulaActivity with
 * a flag that says whether the user is a member.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import org.jetbrains.anko.startActivity

class CelulasActivity : BaseActivity() {

    /**
     * Null until the all-cells request succeeds; until then, search receives an empty list.
     */
    private var celulas: List<Celula>? = null
    /**
     * Starts empty, so while there is no user, or before the answer arrives, every cell counts as
     * not joined.
     */
    private var celulasParticipantes: List<Celula> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_celulas)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), termoCelulas)
        findViewById<TextView>(R.id.labelMinhasCelulas).text = getString(R.string.celula_minhas, termoCelulas)
        findViewById<TextView>(R.id.labelCelulas).text = getString(R.string.celula_todas, termoCelulas)

        findViewById<View>(R.id.btnBuscar).setOnClickListener {
            // The lists are copied into ArrayList because Intent extras need a Serializable list
            // type.
            startActivity<BuscaCelulasActivity>(
                "celulas" to ArrayList(celulas ?: listOf()),
                "celulasParticipantes" to ArrayList(celulasParticipantes)
            )
        }

        carregaCelulas()
    }

    private fun carregaCelulas() {
        val usuario = usuarioViewModel.usuario
        if (usuario != null) {
            // Only a signed-in user gets the user's own list. Its label is hidden when the list is
            // empty, and also when the call failed, since null becomes an empty list.
            celulasViewModel.getCelulas(usuario.id) {
                celulasParticipantes = it ?: listOf()
                initLista(R.id.recyclerMinhasCelulas, celulasParticipantes)
                findViewById<View>(R.id.labelMinhasCelulas).visibility =
                    if (celulasParticipantes.isEmpty()) View.GONE else View.VISIBLE
            }
        }

        // The whole-list failure alone shows a toast; the user's own list fails silently.
        celulasViewModel.getCelulas {
            if (it == null) {
                Toast.makeText(this, getString(R.string.celula_erro, termoCelulas), Toast.LENGTH_SHORT).show()
            } else {
                celulas = it
                initLista(R.id.recyclerCelulas, it)
            }
        }
    }

    private fun initLista(id: Int, lista: List<Celula>) {
        val recycler = findViewById<RecyclerView>(id)
        recycler.layoutManager = LinearLayoutManager(this)
        // Membership is checked at tap time, so a tap that comes after the user's own list arrives
        // gets the right flag, whichever request answered first.
        recycler.adapter = CelulasAdapter(this, lista) { celula ->
            startActivity<DetalheCelulaActivity>(
                "idCelula" to celula.id,
                "participante" to celulasParticipantes.any { celula.id == it.id }
            )
        }
    }
}
