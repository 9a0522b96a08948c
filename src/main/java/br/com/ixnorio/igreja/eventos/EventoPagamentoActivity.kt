/*
 * Runs the checkout for event tickets. It reads the event and the chosen tickets from the intent,
 * sums their prices and loads the church's payment gateways. It then shows only the methods the
 * event allows, and for every method except cash it also needs a matching gateway. Picking a
 * method restyles the four option cards and recomputes the fee, which is stored in taxas and sent
 * with every registration request. Confirming checks the user's profile where the method needs it
 * and then calls that method's registration on eventoViewModel, guarded by fazendoInscricao.
 * Results close the screen with RESULT_OK, open a confirmation or error screen, or, for pending
 * PicPay, show a waiting dialog and poll the user's tickets on each onResume.
 */
package br.com.ixnorio.igreja.eventos

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.AtualizaDadosFragment
import br.com.ixnorio.igreja.igreja.GatewayPagamento
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.prettyPrice

import com.google.android.material.textfield.TextInputEditText

import kotlinx.android.synthetic.main.activity_evento_pagamento.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EventoPagamentoActivity : BaseActivity() {

    /**
     * Set only by getEventoExtra when both the "evento" and "ingressos" extras are present;
     * otherwise these stay uninitialized and any read throws.
     */
    lateinit var evento: Evento
    lateinit var ingressosComprar: List<IngressoComprar>
    /**
     * Sum of the ticket prices, built with += in initEventoInfo, so that method must run only once
     * per screen or the total doubles.
     */
    private var total = 0f
    /**
     * Fee for the selected method, recomputed by calculaTaxas on each selection; sent with every
     * registration call and passed to the card screens when their button is clicked.
     */
    private var taxas = 0f
    /**
     * Code of the selected method; stays empty until a method is chosen, and an empty or unknown
     * code makes the confirm button do nothing.
     */
    private var metodoPagamento = ""
    /**
     * First saved card after getCartoesUsuario, or the card returned in a "cartao" result extra;
     * null makes the card path show the empty-card toast instead of asking for the CVV.
     */
    private var cartaoEscolhido: CartaoUsuario? = null
    /**
     * Empty until getMetodosPagamento answers; with no matching gateway, calculaTaxas sets the fee
     * to 0.
     */
    private var gatewaysInfo: List<GatewayPagamento> = listOf()
    /**
     * True while a registration request is in flight; each fazerCompra method sets it before its
     * call and clears it in the callback, so a second tap meanwhile starts no new request.
     */
    private var fazendoInscricao = false
    /**
     * Set only when the PicPay request comes back pending, which makes onResume poll the user's
     * tickets.
     */
    private var processandoPicpay = false
    /**
     * Kept so buscaIngressosPicpay can close the waiting dialog once new tickets appear.
     */
    private var dialogProcessandoPicpay: DialogInterface? = null

    //------------ INIT -----------//
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before getEventoExtra, because loading the extras fills the total label and
        // the ticket list straight away.
        setContentView(R.layout.activity_evento_pagamento)

        getEventoExtra()

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.evento_pagamento_titulo))

        // What the button does depends on metodoPagamento, which the gateway callback sets later;
        // a tap before then does nothing.
        findViewById<Button>(R.id.btnConfirmar).setOnClickListener { btnConfirmarClicked() }
    }

    private fun getEventoExtra() {
        // Both extras are required; if either is missing only a toast appears, the screen stays
        // open and no payment methods are loaded.
        if (intent.hasExtra("evento") && intent.hasExtra("ingressos")) {
            evento = intent.getSerializableExtra("evento") as Evento
            // The cast is unchecked; a list holding other types would fail only when an element is
            // read.
            ingressosComprar = intent.getSerializableExtra("ingressos") as List<IngressoComprar>

            // initEventoInfo runs first so total is set before the gateway callback selects a
            // method and calculaTaxas reads it.
            initEventoInfo()
            getInfoGateways()
        } else {
            Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
        }
    }

    private fun initEventoInfo() {
        try {
            for (ingressoComprar in ingressosComprar) {
                // A ticket type with no price adds 0; for example, prices 30.0, null and 20.0 give
                // a total of 50.0.
                total += ingressoComprar.tipoIngresso.valor ?: 0f
            }
            // A total of exactly 0 shows the free label instead of a formatted price.
            valorTotal.text =
                    if (total == 0f) getString(R.string.evento_valor_gratis) else total.prettyPrice(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        initIngressos()
    }

    private fun initIngressos() {
        recyclerIngressos.layoutManager = LinearLayoutManager(this)
        // The last argument is true only when the event's fee flag equals false.
        recyclerIngressos.adapter = IngressoResumoAdapter(this, ingressosComprar, evento.flagAssumirTaxasServico == false)
    }

    private fun getInfoGateways() {
        // A null answer closes the screen with an error toast; otherwise the list drives both
        // which cards show and the fee lookup in calculaTaxas.
        igrejaViewModel.getMetodosPagamento {
            if (it != null) {
                gatewaysInfo = it
                initFormasPagamento()
            } else {
                Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    private fun getCartoesUsuario() {
        // Not cancelable, so the user waits until the card list returns; the callback dismisses it
        // first on every path.
        val dialog = indeterminateProgressDialog(R.string.evento_cartoes_loading) {
            setCancelable(false)
        }
        usuarioViewModel.getCartoesUsuario { cartoes ->
            dialog.dismiss()

            if (!cartoes.isNullOrEmpty()) {
                info("cartoes not empty")
                // The first card in the list becomes the default choice until the user picks
                // another.
                cartaoEscolhido = cartoes.get(0)
                // Oculta os dígitos do cartão e agrupa de 4 em 4
                val num = cartaoEscolhido!!.cartao.replace("X", "•")
                        .replace("\\d".toRegex(), "#")
                        .chunked(4)
                        .joinToString(separator = " ")
                numeroCartao.text = Mask.mask(num, cartaoEscolhido!!.cartao.replace("X", ""))

                // Request code 332 opens the card list; a RESULT_OK with a "cartao" extra replaces
                // the chosen card in onActivityResult. taxas is read when the button is clicked,
                // so it reflects the method selected at that moment.
                btnTrocar.setOnClickListener {
                    startActivityForResult<CartoesActivity>(
                        332,
                        "cartoes" to cartoes,
                        "evento" to evento,
                        "ingressos" to ingressosComprar,
                        "taxas" to taxas
                    )
                }
            } else {
                info("cartoes empty")
                // With no saved card, the number is hidden and the button switches to adding a
                // card.
                numeroCartao.visibility = View.GONE
                btnTrocar.setText(R.string.evento_forma_cartao_btn_adicionar)
                btnTrocar.setOnClickListener {
                    // Request code 452; a RESULT_OK from that screen without a "cartao" extra
                    // makes onActivityResult close this screen with RESULT_OK too.
                    startActivityForResult<EventoNovoCartaoActivity>(
                        452,
                        "evento" to evento,
                        "ingressos" to ingressosComprar,
                        "taxas" to taxas
                    )
                }
            }
        }
    }

    /**
     * Shows or hides the four method cards and wires their clicks. Each available method calls
     * escolherMetodo as it is reached, so the last one wins: card, then boleto, then PicPay, then
     * cash. For example, an event allowing cash and boleto, with a boleto gateway, starts with
     * boleto selected and the boleto fee shown.
     */
    private fun initFormasPagamento() {
        // A null method list counts as empty, which hides every card and leaves metodoPagamento
        // empty.
        val listMetodos = evento.metodosPagamento?.map { it.codigo } ?: listOf()

        // Cash needs no gateway entry; it is shown whenever the event lists it.
        if (!listMetodos.contains(Constants.METODO_DINHEIRO)) {
            cardDinheiro.visibility = View.GONE
        } else {
            cardDinheiro.setOnClickListener { escolherMetodo(Constants.METODO_DINHEIRO) }
            escolherMetodo(Constants.METODO_DINHEIRO)
        }

        if (listMetodos.contains(Constants.METODO_PICPAY)) {
            // PicPay, boleto and card are shown only if the event allows them and at least one
            // gateway carries the same method code.
            if ((gatewaysInfo.filter { it.codigoMetodoPagamento == Constants.METODO_PICPAY }).isNotEmpty()) {
                cardPicpay.setOnClickListener { escolherMetodo(Constants.METODO_PICPAY) }
                escolherMetodo(Constants.METODO_PICPAY)
            } else {
                cardPicpay.visibility = View.GONE
            }
        } else {
            cardPicpay.visibility = View.GONE
        }

        if (listMetodos.contains(Constants.METODO_BOLETO)) {
            if ((gatewaysInfo.filter { it.codigoMetodoPagamento == Constants.METODO_BOLETO }).isNotEmpty()) {
                cardBoleto.setOnClickListener { escolherMetodo(Constants.METODO_BOLETO) }
                escolherMetodo(Constants.METODO_BOLETO)
            } else {
                cardBoleto.visibility = View.GONE
            }
        } else {
            cardBoleto.visibility = View.GONE
        }

        if (listMetodos.contains(Constants.METODO_CARTAO)) {
            if ((gatewaysInfo.filter { it.codigoMetodoPagamento == Constants.METODO_CARTAO }).isNotEmpty()) {
                cardCartao.setOnClickListener { escolherMetodo(Constants.METODO_CARTAO) }
                escolherMetodo(Constants.METODO_CARTAO)

                // Saved cards are loaded only when the card method is offered, so cartaoEscolhido
                // stays null otherwise.
                getCartoesUsuario()
            } else {
                cardCartao.visibility = View.GONE
            }
        } else {
            cardCartao.visibility = View.GONE
        }
    }

    /**
     * Stores the code, then restyles the cards: the chosen one gets the bordered background, check
     * icon, primary tint and raised elevation, while the other three are reset. Only the card
     * method shows btnTrocar, and only PicPay and cash may show the info card. An unrecognized
     * code changes no styling but still sets metodoPagamento and recomputes the fee.
     */
    private fun escolherMetodo(metodo: String) {
        metodoPagamento = metodo

        if (metodo == Constants.METODO_CARTAO) {
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded)
            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)
            icCheckBoleto.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_cardcheck)
            icCheckCartao.setImageResource(R.drawable.ic_validacao)
            icBoleto.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icCartao.setColorFilter(resources.getColor(R.color.colorPrimary))

            // Elevation exists only from API 21, so older devices get just the background and icon
            // changes.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                cardBoleto.elevation = 0f
                cardPicpay.elevation = 0f
                cardDinheiro.elevation = 0f
                cardCartao.elevation = dip(5).toFloat()
            }

            // The info card is hidden for card payments, and this is the only branch that shows
            // the swap button.
            cardInfoPagamento.visibility = View.GONE
            btnTrocar.visibility = View.VISIBLE
        } else if (metodo == Constants.METODO_BOLETO) {
            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded)
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)
            icCheckCartao.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_cardcheck)
            icCheckBoleto.setImageResource(R.drawable.ic_validacao)
            icCartao.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icBoleto.setColorFilter(resources.getColor(R.color.colorPrimary))

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                cardCartao.elevation = 0f
                cardPicpay.elevation = 0f
                cardDinheiro.elevation = 0f
                cardBoleto.elevation = dip(5).toFloat()
            }

            cardInfoPagamento.visibility = View.GONE
            btnTrocar.visibility = View.GONE
        } else if (metodo == Constants.METODO_PICPAY) {
            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded)
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)
            icCheckCartao.setImageResource(R.drawable.ic_cardcheck)
            icCheckBoleto.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_validacao)
            icCartao.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icBoleto.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorPrimary))

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                cardCartao.elevation = 0f
                cardBoleto.elevation = 0f
                cardDinheiro.elevation = 0f
                cardPicpay.elevation = dip(5).toFloat()
            }

            // PicPay always shows its fixed summary text.
            cardInfoPagamento.visibility = View.VISIBLE
            textInfoPagamento.setText(R.string.evento_forma_picpay_resumo)

            btnTrocar.visibility = View.GONE
        } else if (metodo == Constants.METODO_DINHEIRO) {
            cardCartao.setBackgroundResource(R.drawable.bg_white_rounded)
            cardBoleto.setBackgroundResource(R.drawable.bg_white_rounded)
            cardPicpay.setBackgroundResource(R.drawable.bg_white_rounded)
            cardDinheiro.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)
            icCheckCartao.setImageResource(R.drawable.ic_cardcheck)
            icCheckBoleto.setImageResource(R.drawable.ic_cardcheck)
            icCheckPicpay.setImageResource(R.drawable.ic_cardcheck)
            icCheckDinheiro.setImageResource(R.drawable.ic_validacao)
            icCartao.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icBoleto.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icPicpay.setColorFilter(resources.getColor(R.color.colorIcPagamentoDefault))
            icDinheiro.setColorFilter(resources.getColor(R.color.colorPrimary))

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                cardCartao.elevation = 0f
                cardBoleto.elevation = 0f
                cardPicpay.elevation = 0f
                cardDinheiro.elevation = dip(5).toFloat()
            }

            // The cash summary needs the number of days until due; without it the info card is
            // hidden. For example, 3 days fills the string with "3".
            if (evento.qtdeDiasVencimentoDinheiro != null) {
                cardInfoPagamento.visibility = View.VISIBLE
                textInfoPagamento.text =
                        getString(R.string.evento_forma_dinheiro_resumo, evento.qtdeDiasVencimentoDinheiro.toString())
            } else {
                cardInfoPagamento.visibility = View.GONE
            }

            btnTrocar.visibility = View.GONE
        }

        // Runs after every selection so the fee label always matches the chosen method.
        calculaTaxas()
    }

    private fun calculaTaxas() {
        // Takes the first gateway whose method code matches; none, as when the code is empty,
        // gives a fee of 0.
        val gateway = gatewaysInfo.firstOrNull { it.codigoMetodoPagamento == metodoPagamento }

        // Worked number: a total of 100, 5 percent and a fixed 0.50 give 100 × 0.05 / 0.95 ≈ 5.26,
        // plus 0.50 ≈ 5.76. The 5.26 is 5 percent of 105.26, so once the percentage is taken 100
        // remains. The fixed part is not grossed up, and a percentage of 100 would make the
        // divisor zero.
        if (gateway != null) {
            // Taxa percentual aplicada sobre o valor bruto, somada à taxa fixa do gateway
            taxas =
                    (total * (gateway.percentualTaxaVariavel / 100)) / (1 - (gateway.percentualTaxaVariavel / 100)) + gateway.valorTaxaFixaTransacao
        } else {
            taxas = 0f
        }

        // The label is hidden when the fee is 0 or less, but its text is set either way.
        taxaTotal.visibility = if (taxas > 0) View.VISIBLE else View.GONE
        taxaTotal.text = "${taxas.prettyPrice(this)} ${getString(R.string.evento_escolha_taxa)}"
    }


    //------------ ACTIONS -----------//
    private fun btnConfirmarClicked() {
        // updateDados is true when the profile is already complete: a non-empty phone, a birth
        // date and a document of type "CPF". When it is false, AtualizaDadosFragment is shown and
        // the purchase continues from its callback.
        val user = usuarioViewModel.usuario
        val updateDados =
            user != null && !user.telefone.isNullOrEmpty() && user.dataNascimento != null && user.documentos?.firstOrNull { doc -> doc.documentoTipo == "CPF" } != null

        if (metodoPagamento == Constants.METODO_CARTAO) {
            if (cartaoEscolhido()) {
                // For card and boleto, the CARDCONNECT gateway skips the profile check; PicPay
                // always requires it.
                if (infoIgreja?.idGatewayPagamento == Constants.GATEWAY_CARDCONNECT || updateDados) {
                    compraCartaoSalvo()
                } else {
                    AtualizaDadosFragment.getInstance(infoIgreja?.idGatewayPagamento) {
                        compraCartaoSalvo()
                    }.show(supportFragmentManager, "TAG_ATT_DADOS")
                }
            } else {
                // No card is chosen, so nothing is sent.
                Toast.makeText(this, R.string.evento_cartao_empty, Toast.LENGTH_SHORT).show()
            }
        } else if (metodoPagamento == Constants.METODO_BOLETO) {
            if (infoIgreja?.idGatewayPagamento == Constants.GATEWAY_CARDCONNECT || updateDados) {
                fazerCompraBoleto()
            } else {
                AtualizaDadosFragment.getInstance(infoIgreja?.idGatewayPagamento) {
                    fazerCompraBoleto()
                }.show(supportFragmentManager, "TAG_ATT_DADOS")
            }
        } else if (metodoPagamento == Constants.METODO_PICPAY) {
            if (updateDados) {
                fazerCompraPicPay()
            } else {
                AtualizaDadosFragment.getInstance(infoIgreja?.idGatewayPagamento) {
                    fazerCompraPicPay()
                }.show(supportFragmentManager, "TAG_ATT_DADOS")
            }
        } else if (metodoPagamento == Constants.METODO_DINHEIRO) {
            // Cash goes straight to registration without a profile check; an empty or other code
            // does nothing.
            fazerCompraDinheiro()
        }
    }

    /**
     * True once a card is known, either from the saved list or from a card screen's result.
     */
    private fun cartaoEscolhido(): Boolean {
        return cartaoEscolhido != null
    }

    /**
     * Asks for the CVV in a custom dialog before charging the saved card. The dialog variable is
     * declared first so both buttons can close it; it is assigned after show(), and the buttons
     * can only be tapped once the dialog is visible.
     */
    private fun compraCartaoSalvo() {
        cartaoEscolhido!!.let {
            info("cartao salvo")

            var dialog: DialogInterface? = null
            val v = layoutInflater.inflate(R.layout.dialog_cvv, null)
            v.findViewById<Button>(R.id.btnConfirmar).setOnClickListener {
                dialog?.dismiss()
                val cvv = v.findViewById<TextInputEditText>(R.id.cvv)
                // The typed CVV is passed exactly as entered.
                fazerCompraCartaoSalvo(cvv.text.toString())
            }
            v.findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
                dialog?.dismiss()
            }

            dialog = alert {
                customView = v
            }.show()
        }
    }

    /**
     * Charges the saved card with its token, the CVV and the expiry split into two-character
     * parts; for example, validade "0527" gives "05" and "27". validade must be non-null and at
     * least four characters long, or this throws.
     */
    private fun fazerCompraCartaoSalvo(cvv: String) {
        val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) {
            setCancelable(false)
        }
        cartaoEscolhido!!.let { card ->
            when {
                !fazendoInscricao -> {
                    fazendoInscricao = true
                    eventoViewModel.fazerInscricaoEventoPagoCartao(
                        evento.id, ingressosComprar, taxas,
                        card.token, cvv,
                        card.validade!!.substring(0, 2), card.validade.substring(2, 4), "",
                        card.nome, "", "", true, true
                    ) { resposta, _, _ ->
                        fazendoInscricao = false
                        // The guard was cleared just above, so a failed or null response allows
                        // another attempt.
                        dialog.dismiss()

                        // A null answer means the request failed; the user stays on this screen
                        // and can confirm again.
                        if (resposta == null) {
                            Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
                        } else {
                            if (resposta.status == Constants.INSCRICAO_STATUS_APPROVED) {
                                setResult(RESULT_OK)
                                finish()
                            } else if (resposta.status == Constants.INSCRICAO_STATUS_PENDING) {
                                // A pending card payment shows the same waiting dialog, but
                                // processandoPicpay stays false, so onResume does not poll for
                                // tickets.
                                showDialogProcessandoPicpay()
                            } else {
                                // Any other status opens the error screen with the status as text;
                                // a RESULT_OK from it closes this screen too, through
                                // onActivityResult.
                                startActivityForResult<EventoPagamentoErroActivity>(
                                    Constants.REQUEST_ERRO_PAGAMENTO,
                                    Constants.EXTRA_STATUS to resposta.status.toString()
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers with boleto, sending the event id, the tickets and the current fee.
     */
    private fun fazerCompraBoleto() {
        val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) {
            setCancelable(false)
        }
        when {
            !fazendoInscricao -> {
                fazendoInscricao = true
                eventoViewModel.fazerInscricaoEventoPagoBoleto(evento.id, ingressosComprar, taxas) { resposta, _, _ ->
                    fazendoInscricao = false
                    dialog.dismiss()

                    if (resposta == null) {
                        Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
                    } else {
                        // Approved, pending and boleto statuses all count as success. finish()
                        // only schedules the teardown, so the confirmation screen still starts
                        // after it and receives the approved tickets or an empty list.
                        if (resposta.status == Constants.INSCRICAO_STATUS_APPROVED || resposta.status == Constants.INSCRICAO_STATUS_PENDING || resposta.status == Constants.INSCRICAO_STATUS_BOLETO) {
                            setResult(RESULT_OK)
                            finish()
                            startActivity<EventoConfirmacaoActivity>(
                                "evento" to evento,
                                "ingressos" to (resposta.ingressosAprovados ?: listOf())
                            )
                        } else {
                            startActivityForResult<EventoPagamentoErroActivity>(
                                Constants.REQUEST_ERRO_PAGAMENTO,
                                Constants.EXTRA_STATUS to resposta.status.toString()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers through PicPay. An approved status closes the screen; a pending or PicPay status
     * marks processandoPicpay and shows the waiting dialog, after which onResume checks for new
     * tickets.
     */
    private fun fazerCompraPicPay() {
        val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) {
            setCancelable(false)
        }
        when {
            !fazendoInscricao -> {
                fazendoInscricao = true
                eventoViewModel.fazerInscricaoEventoPagoPicpay(evento.id, ingressosComprar, taxas) { resposta, _, _ ->
                    fazendoInscricao = false
                    dialog.dismiss()

                    if (resposta == null) {
                        Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
                    } else {
                        if (resposta.status == Constants.INSCRICAO_STATUS_APPROVED) {
                            setResult(RESULT_OK)
                            finish()
                        } else if (resposta.status == Constants.INSCRICAO_STATUS_PENDING || resposta.status == Constants.INSCRICAO_STATUS_PICPAY) {
                            // Set before the dialog is shown, so the next onResume, such as on
                            // returning from another app, starts polling.
                            processandoPicpay = true
                            showDialogProcessandoPicpay()
                        } else {
                            startActivityForResult<EventoPagamentoErroActivity>(
                                Constants.REQUEST_ERRO_PAGAMENTO,
                                Constants.EXTRA_STATUS to resposta.status.toString()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers a cash payment; unlike the other calls, its callback has two parameters instead of
     * three.
     */
    private fun fazerCompraDinheiro() {
        val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) {
            setCancelable(false)
        }
        when {
            !fazendoInscricao -> {
                fazendoInscricao = true
                eventoViewModel.fazerInscricaoEventoPagoDinheiro(evento.id, ingressosComprar, taxas) { resposta, _ ->
                    fazendoInscricao = false
                    dialog.dismiss()

                    if (resposta == null) {
                        Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
                    } else {
                        // An approved or cash status closes the screen without a confirmation
                        // screen; otherwise any approved tickets still count as success and open
                        // the confirmation.
                        if (resposta.status == Constants.INSCRICAO_STATUS_APPROVED || resposta.status == Constants.INSCRICAO_STATUS_DINHEIRO) {
                            setResult(RESULT_OK)
                            finish()
                        } else if (!resposta.ingressosAprovados.isNullOrEmpty()) {
                            setResult(RESULT_OK)
                            finish()
                            startActivity<EventoConfirmacaoActivity>(
                                "evento" to evento,
                                "ingressos" to (resposta.ingressosAprovados ?: listOf())
                            )
                        } else {
                            // The error screen opens only when no ticket was approved.
                            startActivityForResult<EventoPagamentoErroActivity>(
                                Constants.REQUEST_ERRO_PAGAMENTO,
                                Constants.EXTRA_STATUS to resposta.status.toString()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps; its only way out is the button,
     * which closes the screen with RESULT_OK.
     */
    private fun showDialogProcessandoPicpay() {
        val v = layoutInflater.inflate(R.layout.dialog_inscricao_cartao_analise, null)
        dialogProcessandoPicpay = alert {
            customView = v
            isCancelable = false
        }.show()

        // The listener is set after show(), on the same inflated view that was passed as
        // customView.
        v.findViewById<Button>(R.id.btnFinalizarCartao).setOnClickListener {
            dialogProcessandoPicpay?.dismiss()

            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Fetches the user's tickets for this event and counts the purchase as done when there are
     * more than evento.qntIngresosComprados, the count carried in the event extra. For example, 2
     * before and 3 now closes the dialog and opens the confirmation with all three. Otherwise
     * nothing happens and the next onResume tries again.
     */
    private fun buscaIngressosPicpay() {
        info("buscaIngressosPicpay")
        eventoViewModel.getIngressosUsuarioEvento(evento.id) {
            info("buscaIngressosPicpay . ingressos ja comprados = ${evento.qntIngresosComprados} / ingressos novo= ${it?.size}")

            if (!it.isNullOrEmpty() && it.isNotEmpty() && it.size > evento.qntIngresosComprados) {
                dialogProcessandoPicpay?.dismiss()
                setResult(RESULT_OK)
                finish()
                startActivity<EventoConfirmacaoActivity>(
                    "ingressos" to it,
                    "evento" to evento
                )
            }
        }
    }

    //------------ HANDLER -----------//
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, for any request code. A "cartao" extra swaps the chosen card
        // and redraws its number; any other OK result closes this screen with RESULT_OK.
        if (resultCode == RESULT_OK) {
            if (data?.hasExtra("cartao") == true) {
                val cartao = data.getSerializableExtra("cartao") as CartaoUsuario?
                info("cartao escohlido")

                // A null card leaves the current choice and display unchanged.
                if (cartao != null) {
                    cartaoEscolhido = cartao
                    // Oculta os dígitos do cartão e agrupa de 4 em 4
                    val num = cartaoEscolhido!!.cartao.replace("X", "•")
                        .replace("\\d".toRegex(), "#")
                        .chunked(4)
                        .joinToString(separator = " ")
                    // Same masking as in getCartoesUsuario; the fee isn't recomputed because it
                    // depends only on the method.
                    numeroCartao.text = Mask.mask(num, cartaoEscolhido!!.cartao.replace("X", ""))
                }
            } else {
                setResult(RESULT_OK)
                finish()
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()

        // processandoPicpay is never reset, so every return to this screen polls again until the
        // screen finishes.
        if (processandoPicpay) {
            buscaIngressosPicpay()
        }
    }
}
