/*
 * Shows a confirmation screen for an event and its tickets received in the launching intent, with
 * a button that passes the event to calendarIntent. onCreate sets the layout and toolbar before
 * getEventoExtra reads the extras, loads the image, fills the ticket pager and wires the button,
 * whose handler turns the dates and place into strings.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.util.Log
import android.widget.Toast

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_evento_confirmacao.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EventoConfirmacaoActivity : BaseActivity() {
	
	/**
	 * Assigned only when both extras exist, and the save button is wired in that same branch, so
	 * btnSalvarClicked runs only after both are set.
	 */
	lateinit var evento: Evento
	lateinit var ingressos: List<Ingresso>
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		setContentView(R.layout.activity_evento_confirmacao)
		
		initDarkToolbar(this, toolbar)
		
		getEventoExtra()
	}
	
	private fun getEventoExtra() {
		if (intent.hasExtra("evento") && intent.hasExtra("ingressos")) {
			evento = intent.getSerializableExtra("evento") as Evento
			ingressos = intent.getSerializableExtra("ingressos") as List<Ingresso>
			
			Glide.with(this)
				.load(evento.image?.url)
				.into(imagem)
			if (Log.isLoggable(loggerTag, Log.INFO)) {
				Log.i(loggerTag, "getEventosExtras $ingressos")
				
			}
			
			pager.adapter = IngressosPagerAdapter(this, evento, ingressos,false)
			tab.setViewPager(pager)
			
			btnSalvarEvento.setOnClickListener { btnSalvarClicked() }
			
		}
		else {
			Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
		}
	}
	
	private fun btnSalvarClicked() {
		// The output pattern uses a fixed locale so the digits and layout passed on do not vary
		// with the device language.
		val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
		val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
		// A date that fails to parse becomes null, and formatting that null later lands in its own
		// catch, giving an empty string.
		val dataIni: Date? = try {
			format.parse(evento.dataInicio)
		}
		catch (e: Exception) {
			e.printStackTrace()
			null
		}
		val dataFim = try {
			format.parse(evento.dataFim)
		}
		catch (e: Exception) {
			e.printStackTrace()
			null
		}
		val nome = evento.nome
		// Joins the place name and the first address with ", ", skipping whichever is null; with
		// local "Templo" and no addresses the result is "Templo".
		val localEndereco = if (evento.local != null || evento.enderecos?.isEmpty() == false) {
			listOf(
				evento.local,
				evento.enderecos?.run {
					if (this.isEmpty()) null
					else this[0].toString()
				}
			).filterNotNull().joinToString(", ")
		}
		else ""
		
		val dataIniString = try {
			dateFormat.format(dataIni)
		}
		catch (e: Exception) {
			e.printStackTrace()
			""
		}
		val dataFimString = try {
			dateFormat.format(dataFim)
		}
		catch (e: Exception) {
			e.printStackTrace()
			""
		}
		calendarIntent(nome, localEndereco, dataIniString, dataFimString)
	}
}
