/*
 * Shows the tickets of one event in a swipeable pager and lets the user add the event to a
 * calendar. onCreate sets up the toolbar, then reads the "evento" and "ingressos" extras, and
 * closes with an error if either is missing. The pager adapter gets an edit callback. That
 * callback opens EditarUtilizadorFragment for one ticket and writes the saved name back through
 * the adapter. The save button turns the event's name, place, start and end into strings for
 * calendarIntent.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.WrapContentViewPager
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.viewpagerindicator.CirclePageIndicator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IngressosActivity : BaseActivity() {
    private lateinit var ingressos: List<Ingresso>
    private lateinit var evento: Evento
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ingressos)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(this, toolbar, getString(R.string.evento_ingressos_titulo))
        getIngressosExtra()

        // Tapping the background area closes the screen.
        findViewById<View>(R.id.background).setOnClickListener {
                finish()
        }
    }

    private fun getIngressosExtra() {
        // Both extras must be present; InscricoesEventoClick puts them under these keys.
        if (intent.hasExtra("evento") && intent.hasExtra("ingressos")) {
            evento = intent.getSerializableExtra("evento") as Evento
            ingressos = intent.getSerializableExtra("ingressos") as List<Ingresso>
            // Declared before the callback that refers to it and assigned after, so when an edit
            // is saved the callback reaches the adapter.
            var adapter: IngressosPagerAdapter? = null
            val onUserEditClicked = { i: Int ->
                EditarUtilizadorFragment.getInstance(ingressos[i], onSave = {adapter?.setNomeUtilizador(it, i)})
                    .show(supportFragmentManager, "EDITAR_UTILIZADOR")
            }
            adapter = IngressosPagerAdapter(
                this,
                evento,
                ingressos,
                true,
                onUserEditClicked
            )
            findViewById<WrapContentViewPager>(R.id.pager).adapter = adapter
            // The indicator is bound only after the pager has its adapter, so it finds one there.
            findViewById<CirclePageIndicator>(R.id.tab).setViewPager(findViewById(R.id.pager))
            findViewById<Button>(R.id.btnSalvarEvento).setOnClickListener {
                btnSalvarClicked()
            }
        } else {
            Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun btnSalvarClicked() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        // The pattern uses the default locale. A value that does not parse becomes null.
        val isoFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
        val dataInicio: Date? = try {
            isoFormat.parse(evento.dataInicio)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val dataFim: Date? = try {
            isoFormat.parse(evento.dataFim)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        val nome = evento.nome
        val local = evento.local
        val enderecos = evento.enderecos
        // Joins the place and the first address with ", ". A place alone gives just the place,
        // both give "place, address", and neither gives an empty string.
        val endereco = if ((local == null) && enderecos.isNullOrEmpty()) {
            ""
        } else {
            val primeiroEndereco = if (!enderecos.isNullOrEmpty()) {
                enderecos[0].toString()
            } else {
                null
            }
            listOf(local, primeiroEndereco)
                .filterNotNull()
                .joinToString(", ")
        }
        // If the start date did not parse it is null, so formatting throws and the start becomes
        // an empty string; the end is handled the same way.
        val inicio = try {
            dateFormat.format(dataInicio)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val fim = try {
            dateFormat.format(dataFim)
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }

        calendarIntent(nome, endereco, inicio, fim)
    }
}
