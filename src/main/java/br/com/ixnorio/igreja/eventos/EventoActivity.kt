/*
 * Shows one event's detail screen and drives its registration, ticket and sharing actions.
 * onCreate reads the event id from Prefs, and initEvento asks eventoViewModel for the event and
 * the user's tickets behind a modal progress dialog. setInfoEvento then fills the views: image,
 * description, dates, location with a static map preview, price and payment methods, and
 * registration state. The button listeners keep the evento and ingressos passed to setInfoEvento.
 * Returning OK from the ticket-choice screen runs initEvento again, so the screen is rebuilt from
 * fresh data.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.jetbrains.anko.browse
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EventoActivity : BaseActivity() {

    /**
     * initEvento runs before the toolbar is set up, but its result arrives in a callback, and
     * setInfoEvento later sets the toolbar again with the event-type title.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evento2)
        initEvento(Prefs(this).getOnCLickID())
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar)
    }

    /**
     * The progress dialog cannot be cancelled, so the user waits for the callback. On a null
     * result the dialog closes and the views keep their layout defaults.
     */
    private fun initEvento(eventoID: Int) {
        val progress = indeterminateProgressDialog(R.string.aguarde) {
            setCancelable(false)
        }
        // resultado is a pair: first is the event and second is the user's tickets for it, and
        // both go straight to setInfoEvento.
        eventoViewModel.getEvento(this, eventoID) { resultado ->
            progress.dismiss()
            if (resultado != null) {
                setInfoEvento(resultado.first, resultado.second)
            }
        }
    }

    /**
     * Builds the whole screen from one event and the user's tickets for it. Sections are shown or
     * hidden from the event's fields rather than reset, so the layout's default visibility is
     * assumed on each call.
     */
    internal fun setInfoEvento(evento: Evento, ingressos: List<Ingresso>) {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The title is the course title only when tipo equals "Curso" exactly; any other value,
        // including null, gets the generic event title.
        initDarkToolbar(toolbar, getString(if (evento.tipo == "Curso") R.string.evento_titulo_cursos else R.string.evento_titulo))

        // With no image URL the ImageView is removed from the layout (GONE) instead of showing the
        // placeholder.
        if (evento.image?.url != null) {
            Glide.with(this)
                .load(evento.image.url)
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder_eventos))
                .into(findViewById<ImageView>(R.id.imagem))
        } else {
            findViewById<ImageView>(R.id.imagem).visibility = View.GONE
        }
        findViewById<TextView>(R.id.titulo).text = evento.nome
        // The description is rendered as HTML, and LinkMovementMethod makes the links inside it
        // clickable.
        findViewById<TextView>(R.id.descricao).text = Html.fromHtml(evento.descricao)
        findViewById<TextView>(R.id.descricao).movementMethod = LinkMovementMethod.getInstance()

        setData(evento)

        // The location section is hidden only when there is neither a place name nor any address.
        // Either one alone is enough to show the location row.
        if (evento.local == null && (evento.enderecos == null || evento.enderecos.isEmpty())) {
            findViewById<ImageView>(R.id.icLocal).visibility = View.GONE
            findViewById<TextView>(R.id.localEvento).visibility = View.GONE
            findViewById<TextView>(R.id.localEvento1).visibility = View.GONE
            findViewById<Button>(R.id.btnComoChegar).visibility = View.GONE
            findViewById<TextView>(R.id.labelLocalizacao).visibility = View.GONE
            findViewById<CardView>(R.id.cardLocalizacaoMapa).visibility = View.GONE
        } else {

            findViewById<ImageView>(R.id.icLocal)?.visibility = View.VISIBLE

            // Only the first address is used. An empty or null address list gives null here, and
            // the place name alone is shown.
            val endereco: Endereco?

            endereco = if (evento.enderecos != null && evento.enderecos.isNotEmpty()) {
                evento.enderecos[0]
            } else {
                null
            }

            // For a church in BR, the place name and the first address are joined with " - ", and
            // whichever is null is dropped. Other countries get a number-first address line, or the
            // place name when there is no address.
            val localFormatado: String = if (Prefs(this).getInfoIgreja()?.pais == "BR") {
                listOfNotNull(evento.local, endereco?.toString()).joinToString(" - ")
            } else if (endereco == null) {
                evento.local.orEmpty()
            } else {
                "${endereco.numero}, ${endereco.logradouro}, ${endereco.cidade}, ${endereco.estado}"
            }

            findViewById<TextView>(R.id.localEvento).text = localFormatado
            // The text copy, map preview and directions button need both coordinates. Otherwise
            // the else branch hides them and only the text row above stays visible.
            if (endereco?.latitude != null && endereco.longitude != null) {

                findViewById<TextView>(R.id.localEvento1).text = localFormatado

                // Static map request centred on the coordinates, zoom 15, 200x100 pixels, with a
                // tiny marker; %7C is the URL-encoded pipe separating marker style from position.
                val mapsURL = "http://maps.googleapis.com/maps/api/staticmap?" +
                        "center=${endereco.latitude},${endereco.longitude}&zoom=15&size=200x100" +
                        "&markers=size:tiny%7C${endereco.latitude},${endereco.longitude}&key=" + Constants.KEY_MAPS

                // The null check lets layouts without a web_view ImageView skip the preview
                // without crashing.
                if (findViewById<ImageView>(R.id.web_view) != null) {
                    Glide.with(this)
                        .load(mapsURL)
                        .apply(RequestOptions.placeholderOf(R.drawable.placeholder_ministerios))
                        .into(findViewById<ImageView>(R.id.web_view))
                }

                findViewById<Button>(R.id.btnComoChegar).setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {

                            // Create a Uri from an intent string. Use the result to create an Intent.
                            val lat = endereco.latitude
                            val long = endereco.longitude
                            // The loc: query puts a pin at the exact coordinates, and the
                            // parenthesised place name becomes its label; a missing name leaves
                            // the parentheses empty.
                            val latLong = "http://maps.google.com/maps?q=loc:$lat,$long(${evento.local.orEmpty()})"

                            println("nomeaqui $latLong")

                            val gmmIntentUri = Uri.parse(latLong)

                            // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                            // Make the Intent explicit by setting the Google Maps package
                            mapIntent.setPackage("com.google.android.apps.maps")

                            // Attempt to start an activity that can handle the Intent
                            if (mapIntent.resolveActivity(packageManager) != null) {
                                // When the Maps app is installed it handles the intent. Otherwise
                                // resolveActivity returns null and the same URL opens through
                                // Anko's browse.
                                startActivity(mapIntent)
                            } else {
                                browse(latLong)
                            }
                        }
                    }
                )
            } else {
                //Esconder botões pois o endereço do evento não possui coordenadas
                findViewById<TextView>(R.id.localEvento1).visibility = View.GONE
                findViewById<Button>(R.id.btnComoChegar).visibility = View.GONE
                findViewById<TextView>(R.id.labelLocalizacao).visibility = View.GONE
                findViewById<androidx.cardview.widget.CardView>(R.id.cardLocalizacaoMapa).visibility = View.GONE
            }

            // Repeats the map preview load from the first address whenever it has both
            // coordinates, into the same web_view target.
            if (evento.enderecos != null && evento.enderecos.isNotEmpty()) {
                val enderecoMapa = evento.enderecos[0]
                if (enderecoMapa.latitude != null && enderecoMapa.longitude != null) {
                    val mapsURL = "http://maps.googleapis.com/maps/api/staticmap?" +
                            "center=${enderecoMapa.latitude},${enderecoMapa.longitude}&zoom=15&size=200x100" +
                            "&markers=size:tiny%7C${enderecoMapa.latitude},${enderecoMapa.longitude}&key=" + Constants.KEY_MAPS

                    if (findViewById<ImageView>(R.id.web_view) != null) {
                        Glide.with(this)
                            .load(mapsURL)
                            .apply(RequestOptions.placeholderOf(R.drawable.placeholder_ministerios))
                            .into(findViewById<ImageView>(R.id.web_view))
                    }
                }
            }
        }

        // A non-empty online URL turns the screen into online mode: payment rows are hidden, the
        // price labels become INVISIBLE so they still hold their space, and the button opens the
        // URL (see btnInscricaoClicked). The ticket-availability check below is skipped.
        if (evento.urlEventoOnline != null && evento.urlEventoOnline.isNotEmpty()) {
            hideFormasPagamento()
            findViewById<TextView>(R.id.inscricao).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.labelValores).visibility = View.INVISIBLE
            findViewById<TextView>(R.id.labelOnline).visibility = View.VISIBLE
            findViewById<Button>(R.id.btnInscricao).text = getString(R.string.evento_online_btn)
        } else {
            //Esconder labels incrição paga ou gratuita
            try {
                // For free events the price label reads free and every payment-method row is
                // hidden. The price and payment block sits in a try, so an exception stops it
                // midway and leaves the later rows as the layout had them.
                if (evento.gratuito) {
                    findViewById<TextView>(R.id.inscricao).text = getString(R.string.evento_valor_gratis)
                    findViewById<TextView>(R.id.labelValores).visibility = View.GONE
                    hideFormasPagamento()
                } else {
                    // The number format follows the device locale, and only the currency symbol is
                    // switched to the church's currency.
                    val cf = NumberFormat.getCurrencyInstance(Locale.getDefault())
                    // Currency.getInstance throws on a null or unknown code; the price then keeps
                    // the device locale's currency.
                    try { cf.currency = Currency.getInstance(infoIgreja?.moeda) } catch (e: Exception) { }

                    // Equal bounds show one price. Otherwise the lowest and highest prices are
                    // joined by the range separator string, giving something like min sep max.
                    if (evento.menorValor == evento.maiorValor) {
                        findViewById<TextView>(R.id.inscricao).text = cf.format(evento.menorValor)
                    } else {
                        findViewById<TextView>(R.id.inscricao).text = cf.format(evento.menorValor) + " " + getString(R.string.evento_sep_valor) +
                                " " + cf.format(evento.maiorValor)
                    }

                    // Collects the codes of the accepted payment methods. A null list gives an
                    // empty one, which hides every method row below.
                    val formasPagamento = evento.metodosPagamento?.asSequence()?.map { it.codigo }?.toList() ?: emptyList()

                    if (!formasPagamento.contains(Constants.METODO_CARTAO)) {
                        findViewById<ImageView>(R.id.icCartao).visibility = View.GONE
                        findViewById<TextView>(R.id.textCartao).visibility = View.GONE
                    }
                    if (!formasPagamento.contains(Constants.METODO_BOLETO)) {
                        findViewById<ImageView>(R.id.icBoleto).visibility = View.GONE
                        findViewById<TextView>(R.id.textBoleto).visibility = View.GONE
                    }
                    // Cash and transfer share one row. It is hidden when neither is accepted,
                    // labelled transfer when only transfer is accepted, and labelled cash when
                    // only cash is accepted. When both are accepted, the row keeps the layout's
                    // own text.
                    if (!formasPagamento.contains(Constants.METODO_DINHEIRO) && !formasPagamento.contains(Constants.METODO_TRANSFERENCIA)) {
                        findViewById<ImageView>(R.id.icDinheiro).visibility = View.GONE
                        findViewById<TextView>(R.id.textDinheiro).visibility = View.GONE
                    } else {
                        if (!formasPagamento.contains(Constants.METODO_DINHEIRO)) {
                            findViewById<TextView>(R.id.textDinheiro).text = getString(R.string.evento_forma_transferencia)
                        } else if (!formasPagamento.contains(Constants.METODO_TRANSFERENCIA)) {
                            findViewById<TextView>(R.id.textDinheiro).text = getString(R.string.evento_forma_dinheiro)
                        }
                    }
                    if (!formasPagamento.contains(Constants.METODO_PICPAY)) {
                        findViewById<ImageView>(R.id.icPicpay).visibility = View.GONE
                        findViewById<TextView>(R.id.textPicpay).visibility = View.GONE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // When registration is allowed, a user who already holds tickets sees the
            // already-registered label, but the button stays enabled so more can be bought. When
            // it is not allowed, the button is disabled and the price texts are greyed.
            if (permitirInscricao(evento, ingressos)) {
                if (ingressos.isNotEmpty())
                    findViewById<Button>(R.id.btnInscricao).text = getString(R.string.evento_usuario_ja_inscrito)
            } else {
                findViewById<Button>(R.id.btnInscricao).text = getString(R.string.evento_inscricao_fechada)
                findViewById<Button>(R.id.btnInscricao).isEnabled = false
                findViewById<TextView>(R.id.inscricao).setTextColor(resources.getColor(R.color.gray))
                findViewById<TextView>(R.id.labelValores).setTextColor(resources.getColor(R.color.gray))
            }
        }

        // The view-tickets entry and its divider appear only when the user already holds at least
        // one ticket.
        if (ingressos.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.btnVerIngresso).visibility = View.VISIBLE
            findViewById<View>(R.id.divider2).visibility = View.VISIBLE
        }

        findViewById<Button>(R.id.btnInscricao).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                btnInscricaoClicked(evento, ingressos)
            }
        })

        findViewById<LinearLayout>(R.id.btnVerIngresso).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                btnVerIngressosClicked(evento)
            }
        })

        findViewById<ImageButton>(R.id.contentShare).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val sendIntent: Intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    // The share link is built from the site URL, the language resource and the
                    // event id, and is inserted into a localized message together with the event
                    // name and app name.
                    val linkCompartilhar = Constants.SITE_URL + "/" + getString(R.string.site_lang) +
                            "/257/compartilhamento/evento/" + evento.id
                    putExtra(Intent.EXTRA_TEXT, getString(R.string.evento_compartilhar_link, evento.nome, getString(R.string.app_name), linkCompartilhar))
                    type = "text/plain"
                }
                startActivity(sendIntent)
            }
        })
    }

    /**
     * Returns true only when the event allows registrations and at least one ticket type on sale
     * still has quantidadePodeComprar above zero.
     */
    private fun permitirInscricao(evento: Evento, ingressos: List<Ingresso>): Boolean {
        //Verifica se é possível o usuário realizar mais compras
        var permitirInscricao = false

        if (evento.flagPermitirInscricoes == true) {
            // Only ticket types with flagVendaDisponivel are considered. A null tiposIngresso
            // gives null here, which isNullOrEmpty treats as nothing to buy.
            val tiposIngressoDisponiveis = evento.tiposIngresso?.filter { it.flagVendaDisponivel }

            if (!tiposIngressoDisponiveis.isNullOrEmpty()) {
                // Each ticket the user holds calls jaComprouUm on its matching type on sale. This
                // happens before the quantity check, so the check sees whatever those calls
                // changed. Tickets whose type is not on sale are skipped.
                for (ingresso in ingressos) {
                    val tipoIngresso = tiposIngressoDisponiveis.firstOrNull { it.id == ingresso.tipoIngresso?.id }
                    tipoIngresso?.jaComprouUm()
                }

                if (tiposIngressoDisponiveis.isNotEmpty()) {
                    // One available type with a positive remaining quantity is enough to allow
                    // registration.
                    val quantidadePodeComprar: Int? = tiposIngressoDisponiveis.firstOrNull { it.quantidadePodeComprar > 0 }?.quantidadePodeComprar
                    if (quantidadePodeComprar != null) {
                        permitirInscricao = true
                    }
                }
            }
        }
        return permitirInscricao
    }

    /**
     * Removes the payment-method divider, label and the four method rows (card, boleto,
     * cash/transfer, PicPay); used for online and free events.
     */
    private fun hideFormasPagamento() {
        findViewById<View>(R.id.divider1).visibility = View.GONE
        findViewById<ImageView>(R.id.icCartao).visibility = View.GONE
        findViewById<TextView>(R.id.textCartao).visibility = View.GONE
        findViewById<ImageView>(R.id.icBoleto).visibility = View.GONE
        findViewById<TextView>(R.id.textBoleto).visibility = View.GONE
        findViewById<ImageView>(R.id.icDinheiro).visibility = View.GONE
        findViewById<TextView>(R.id.textDinheiro).visibility = View.GONE
        findViewById<ImageView>(R.id.icPicpay).visibility = View.GONE
        findViewById<TextView>(R.id.textPicpay).visibility = View.GONE
        findViewById<TextView>(R.id.labelFormasPagamento).visibility = View.GONE
    }

    /**
     * Parses the server's start and end timestamps and rebuilds them in a slash-separated pattern.
     * The texts finally shown come from evento.dataRealizacaoString and
     * evento.horaRealizacaoString.
     */
    private fun setData(evento: Evento) {
        val formatFromServer = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

        // dataInicio is parsed outside any try, so a ParseException here leaves setData. A failure
        // for dataFim is swallowed and leaves dateFim null.
        val dateInicio: Date? = formatFromServer.parse(evento.dataInicio)
        var dateFim: Date? = null

        try {
            dateFim = formatFromServer.parse(evento.dataFim)
        } catch (e: Exception) {
        }

        val sdf = SimpleDateFormat(dateFormatLocale())
        // Formatting uses UTC rather than the device time zone, so the hours are UTC times of the
        // parsed instants.
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        val dataInicioFormatada = if (dateInicio != null) sdf.format(dateInicio) else ""
        val dataFimFormatada = if (dateFim != null) sdf.format(dateFim) else ""

        // Both patterns from dateFormatLocale produce four slash-separated parts: day, month, year
        // and time. The first 11 characters are always dd/MM/yyyy/, so substring(11, 16) is the
        // HH:mm or hh:mm part and drops any AM/PM marker.
        val datePartInicio = dataInicioFormatada.split("/")
        val datePartFim = dataFimFormatada.split("/")

        val dataFormatadaInicio = if (dateInicio != null) getString(R.string.data, datePartInicio[0], datePartInicio[1], datePartInicio[2]) else ""
        // The end date is appended only for a parsed end that differs from the start. An end that
        // failed to parse formats to an empty string, which splits into one part and fails the
        // size check of 4.
        val dataFormatada: String = dataFormatadaInicio +
                " ${getString(R.string.evento_sep_time)} ${dataInicioFormatada.substring(11, 16)}" +
                if (dateFim != null && dateInicio != dateFim && datePartFim.size == 4) {
                    " ${getString(R.string.evento_sep_data)} ${getString(R.string.data, datePartFim[0], datePartFim[1], datePartFim[2])}"
                } else ""

        // An end time is added when the start and end share the same first ten characters, the
        // dd/MM/yyyy part, that is, when the event starts and ends on the same day.
        val dataFormatadaHoras = "${
        if (dateFim != null && dateInicio != dateFim && dataInicioFormatada.substring(0, 10) == dataFimFormatada.substring(0, 10)) {
            " ${getString(R.string.evento_sep_time)} ${dataFimFormatada.substring(11, 16)}"
        } else ""}"

        findViewById<TextView>(R.id.dataEvento).text = evento.dataRealizacaoString(this)
        findViewById<TextView>(R.id.horaEvento).text = evento.horaRealizacaoString()
    }

    /**
     * Online events just open their URL. Otherwise a logged-in user goes to ticket choice with
     * request code 445, and an anonymous user gets the login dialog.
     */
    private fun btnInscricaoClicked(evento: Evento, ingressos: List<Ingresso>) {
        if (evento.urlEventoOnline != null && evento.urlEventoOnline.isNotEmpty()) {
            browse(evento.urlEventoOnline)
        } else {
            if (usuarioViewModel.usuario != null) {
                startActivityForResult<EscolhaIngressosActivity>(445, "evento" to evento, "ingressos" to ingressos)
            } else {
                val alertMessage: String = getString(R.string.evento_inscricao_login)
                showDialogLogin("Login", alertMessage)
            }
        }
    }

    /**
     * Fetches the user's tickets for this event in a separate request. A null result is shown as
     * an error toast instead of opening IngressosActivity.
     */
    private fun btnVerIngressosClicked(evento: Evento) {
        val progressDialog = indeterminateProgressDialog(R.string.evento_ingressos_loading)
        eventoViewModel.getIngressosUsuarioEvento(evento.id) { ingressos ->
            progressDialog.dismiss()

            if (ingressos != null) {
                startActivity<IngressosActivity>("evento" to evento, "ingressos" to ingressos)
            } else {
                Toast.makeText(this@EventoActivity, R.string.evento_ingressos_erro, Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Any RESULT_OK reloads the event, whatever the requestCode, so new tickets and remaining
     * quantities show up. super.onActivityResult is not called here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            initEvento(Prefs(this).getOnCLickID())
        }
    }

    /**
     * pt_BR gets a 24-hour time, and every other locale gets a 12-hour time followed by the AM/PM
     * marker.
     */
    private fun dateFormatLocale(): String {
        return when (Locale.getDefault().toString()) {
            "pt_BR" -> "dd/MM/yyyy/HH:mm"
            else -> "dd/MM/yyyy/hh:mm a"
        }
    }
}
