/*
 * Lists the user's saved payment cards so one can be picked and handed back to the calling screen.
 * The caller must pass cards, event, tickets and fees extras, or the screen shows an error toast
 * and closes. The add-card button passes event, tickets and fees on to EventoNovoCartaoActivity,
 * and a successful result from there also closes this screen.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.pagamento.CartoesAdapter
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class CartoesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cartoes)
        val toolbar = findViewById(R.id.toolbar) as Toolbar
        initDarkToolbar(toolbar, getString(R.string.evento_novo_cartao_titulo))
        getCartoesExtra()
    }

    private fun getCartoesExtra() {
        // All four extras are required, although only the cards fill the list; the other three are
        // needed solely to open the new-card screen.
        if(intent.hasExtra("cartoes") && intent.hasExtra("evento") && intent.hasExtra("ingressos") && intent.hasExtra("taxas")) {
            val cartoes = intent.getSerializableExtra("cartoes") as List<CartaoUsuario>
            (findViewById(R.id.recyclerCartoes) as RecyclerView).apply {
                layoutManager = LinearLayoutManager(this@CartoesActivity)
                // Tapping a card ends this screen at once, returning RESULT_OK with that card
                // under "cartao".
                adapter = CartoesAdapter(this@CartoesActivity, cartoes, { cartao -> setResult(RESULT_OK, Intent().putExtra("cartao", cartao)); finish() })
            }

            val evento = intent.getSerializableExtra("evento") as Evento
            val ingressosComprar = intent.getSerializableExtra("ingressos") as List<IngressoComprar>
            // Presence was checked above, so the 0f default applies only if the stored value is
            // not a Float.
            val taxas = intent.getFloatExtra("taxas", 0f)
            (findViewById(R.id.btnAddCartao) as Button).setOnClickListener {
                startActivityForResult<EventoNovoCartaoActivity>(452,
                        "evento" to evento,
                        "ingressos" to ingressosComprar,
                        "taxas" to taxas)
            }
        } else {
            toast(R.string.evento_cartoes_error)
            finish()
        }
    }

    // Any successful result from the new-card screen is passed back to the caller
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            // This result carries no data, so the caller gets RESULT_OK without a "cartao" extra.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
