/*
 * Collects a new credit card for a paid event registration and submits it. The event, the ticket
 * list and the fee arrive as intent extras. Once they are present, the form is shaped for the
 * church's payment gateway, masks and live card previews are attached, and the finish button is
 * wired. A tap runs validation, may first open AtualizaDadosFragment to complete the user's data,
 * then asks eventoViewModel for a card hash and, with that hash, for the registration itself. The
 * fazendoInscricao flag spans these asynchronous steps, and a non-null registration answer ends
 * the screen with RESULT_OK.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.AtualizaDadosFragment
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.isValidCPF

import java.text.SimpleDateFormat

import org.jetbrains.anko.indeterminateProgressDialog

class EventoNovoCartaoActivity : BaseActivity() {

    /**
     * Filled from the "ingressos" extra and forwarded unchanged to the registration call. It
     * cannot be read uninitialised, because the finish button is wired only after getExtras has
     * set it and evento.
     */
    private lateinit var ingressosComprar: List<IngressoComprar>
    /**
     * Fee read from the "taxas" extra and passed as-is to fazerInscricaoEventoPagoCartao.
     */
    private var taxas: Float = 0f
    private var fazendoInscricao: Boolean = false
    private lateinit var evento: Evento

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evento_novo_cartao)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(this, toolbar, getString(R.string.evento_novo_cartao_titulo))
        getExtras()
    }

    private fun getExtras() {
        // All three extras are required. If any one is absent, for example only "taxas", the
        // activity closes at once, even though getFloatExtra has a default.
        if (intent.hasExtra("evento") && intent.hasExtra("ingressos") && intent.hasExtra("taxas")) {
            this.evento = intent.getSerializableExtra("evento") as Evento
            this.ingressosComprar =
                intent.getSerializableExtra("ingressos") as List<IngressoComprar>
            this.taxas = intent.getFloatExtra("taxas", 0f)
            initCampos()
            // Wiring the button here means no click can reach btnClicked when the extras were
            // missing.
            val btnFinalizar: Button = findViewById(R.id.btnFinalizar)
            btnFinalizar.setOnClickListener {
                btnClicked()
            }
        } else {
            finish()
        }
    }

    private fun initCampos() {
        // The when has no else branch, so any other gateway value leaves every field visible.
        when (infoIgreja?.idGatewayPagamento) {
            Constants.GATEWAY_WIRECARD -> {
                val cep: EditText = findViewById(R.id.cep)
                cep.visibility = View.GONE
                val labelCep: TextView = findViewById(R.id.labelCep)
                labelCep.visibility = View.GONE
            }
            // cpf, nascimento and the holder switch are hidden here. Because switchTitular is
            // still set to checked below, the non-holder checks in validation never run for this
            // gateway.
            Constants.GATEWAY_CARDCONNECT -> {
                val cpf: EditText = findViewById(R.id.cpf)
                cpf.visibility = View.GONE
                val labelCpf: TextView = findViewById(R.id.cpfLabel)
                labelCpf.visibility = View.GONE
                val nascimentoLabel: TextView = findViewById(R.id.nascimentoLabel)
                nascimentoLabel.visibility = View.GONE
                val nascimento: EditText = findViewById(R.id.nascimento)
                nascimento.visibility = View.GONE

                val labelTitular: TextView = findViewById(R.id.labelTitular)
                labelTitular.visibility = View.GONE
                val switchTitular: SwitchCompat = findViewById(R.id.switchTitular)
                switchTitular.visibility = View.GONE
            }
        }
        // The holder's own data is used when checked; otherwise the extra fields are shown
        val switchTitular: SwitchCompat = findViewById(R.id.switchTitular)
        switchTitular.setOnCheckedChangeListener { _, isChecked ->
            val layoutSelecionar: LinearLayout = findViewById(R.id.layoutNaoTitular)
            layoutSelecionar.visibility = if (isChecked) View.GONE else View.VISIBLE
        }
        // Set after the listener is attached so that the listener can hide layoutNaoTitular. A
        // CompoundButton calls its listener only when the checked state actually changes.
        switchTitular.isChecked = true

        val validadeNovo: EditText = findViewById(R.id.validadeNovo)
        // Five characters such as "08/27" are what the validity check expects and what the later
        // split on "/" turns into month "08" and year "27".
        validadeNovo.addTextChangedListener(Mask("##/##", validadeNovo))

        val numeroCartaoNovo: EditText = findViewById(R.id.numeroCartaoNovo)
        numeroCartaoNovo.addTextChangedListener(
            Mask(
                "#### #### #### ####",
                numeroCartaoNovo
            )
        )

        val cpf: EditText = findViewById(R.id.cpf)
        cpf.addTextChangedListener(Mask("###.###.###-##", cpf))

        val nascimento: EditText = findViewById(R.id.nascimento)
        // A ten-character "05/03/1990" matches the length check and the dd/MM/yyyy parse in
        // compraCartaoNovo.
        nascimento.addTextChangedListener(Mask("##/##/####", nascimento))

        // A second watcher on the same field; it fills the last-digits preview on the card image.
        numeroCartaoNovo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val s = Mask.unmask(s.toString())
                // The index counts on the unmasked text. With 16 characters such as
                // "4111111111111111" the preview shows "1111"; with 13 it shows one character;
                // with 12 or fewer it is cleared.
                if (s.length > 12) {
                    findViewById<TextView>(R.id.ultimosNumeroCartaoBg).text =
                        s.subSequence(12, s.length)
                } else {
                    findViewById<TextView>(R.id.ultimosNumeroCartaoBg).text = ""
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        val nomeCartaoNovo: EditText = findViewById(R.id.nomeCartaoNovo)
        nomeCartaoNovo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Mirrors the typed name onto the card preview on every change.
                findViewById<TextView>(R.id.nomeCartaoBg).text = s
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
        validadeNovo.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                findViewById<TextView>(R.id.validadeCartaoBg).text = s
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Does nothing further when validation fails, since that method has already shown its own
     * toast.
     */
    private fun btnClicked() {
        if (todosDadosNovoCartaoCompletos()) {
            val usuario = usuarioViewModel.usuario
            val gateway = infoIgreja?.idGatewayPagamento
            // Outside CardConnect the user needs phone, birth date and CPF on file
            if (gateway == Constants.GATEWAY_CARDCONNECT || usuario?.telefone != null && usuario.dataNascimento != null && usuario.documentos?.any { documento -> documento.documentoTipo == "CPF" } == true) {
                createHashCartaoNovo()
                return
            }

            // The lambda given to the fragment calls createHashCartaoNovo, so the payment
            // continues only when the fragment invokes it.
            val attDadosFragment =
                AtualizaDadosFragment.getInstance(infoIgreja?.idGatewayPagamento) {
                    createHashCartaoNovo()
                }
            attDadosFragment.show(supportFragmentManager, "TAG_ATT_DADOS")
            return
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one toast at a
     * time.
     */
    private fun todosDadosNovoCartaoCompletos(): Boolean {
        val numeroCartaoNovo: EditText = findViewById(R.id.numeroCartaoNovo)
        // Requires exactly 16 characters after unmasking; shorter and longer card numbers are both
        // rejected.
        if (Mask.unmask(numeroCartaoNovo.text.toString()).length != 16) {
            Toast.makeText(
                this,
                R.string.evento_novo_cartao_numero_empty,
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        val nomeCartaoNovo: EditText = findViewById(R.id.nomeCartaoNovo)
        if (nomeCartaoNovo.text.isEmpty()) {
            Toast.makeText(
                this,
                R.string.evento_novo_cartao_nome_empty,
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        val validadeNovo: EditText = findViewById(R.id.validadeNovo)
        // Only the length is checked here; the month and year values themselves are not
        // range-checked.
        if (validadeNovo.text.length != 5) {
            Toast.makeText(
                this,
                R.string.evento_novo_cartao_validade_empty,
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        val cvvNovo: EditText = findViewById(R.id.cvvNovo)
        // Exactly three characters; a four-digit code fails this check.
        if (cvvNovo.text.length != 3) {
            Toast.makeText(
                this,
                R.string.evento_novo_cartao_cvv_empty,
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        val cep: EditText = findViewById(R.id.cep)
        // Visibility decides whether the field counts, so the field hidden for GATEWAY_WIRECARD is
        // never required.
        if (cep.visibility == View.VISIBLE && cep.text.isEmpty()) {
            Toast.makeText(
                this,
                R.string.evento_novo_cartao_cep_empty,
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        val switchTitular: SwitchCompat = findViewById(R.id.switchTitular)
        // When the holder switch is on, the user's stored data is sent instead, so these fields
        // are not checked.
        if (!switchTitular.isChecked) {
            val cpf: EditText = findViewById(R.id.cpf)
            if (cpf.visibility == View.VISIBLE && !isValidCPF(cpf.text.toString())) {
                Toast.makeText(
                    this,
                    R.string.evento_novo_cartao_cpf_empty,
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
            val nascimento: EditText = findViewById(R.id.nascimento)
            if (nascimento.visibility == View.VISIBLE && nascimento.text.length != 10) {
                Toast.makeText(
                    this,
                    R.string.evento_novo_cartao_nascimento,
                    Toast.LENGTH_SHORT
                ).show()
                return false
            }
        }
        return true
    }

    /**
     * Chooses how to obtain a card hash from the gateway, then hands it to compraCartaoNovo in
     * either branch.
     */
    private fun createHashCartaoNovo() {
        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(
                loggerTag,
                "create hash cartao novo / $fazendoInscricao / ${infoIgreja?.idGatewayPagamento}"
            )
        }
        // fazendoInscricao stops a second tap from starting another hash request. It is cleared
        // when the hash or the registration comes back null.
        if (!fazendoInscricao) {
            fazendoInscricao = true
            when (infoIgreja?.idGatewayPagamento) {
                Constants.GATEWAY_WIRECARD -> {
                    // Month and year are taken by splitting the masked validity on "/", so "08/27"
                    // sends "08" and "27" as separate arguments.
                    eventoViewModel.getHashCartaoWirecard(
                        Mask.unmask(findViewById<EditText>(R.id.numeroCartaoNovo).text.toString()),
                        findViewById<EditText>(R.id.cvvNovo).text.toString(),
                        findViewById<EditText>(R.id.validadeNovo).text.split("/")[0],
                        findViewById<EditText>(R.id.validadeNovo).text.split("/")[1]
                    ) { cardHash ->
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "get hash wirecard ${cardHash != null}")
                        }
                        compraCartaoNovo(cardHash)
                    }
                }
                Constants.GATEWAY_CARDCONNECT -> {
                    // Only the unmasked card number is sent for this gateway.
                    eventoViewModel.getHashCartaoCardConnect(
                        Mask.unmask(findViewById<EditText>(R.id.numeroCartaoNovo).text.toString())
                    ) { cardHash ->
                        if (Log.isLoggable(loggerTag, Log.INFO)) {
                            Log.i(loggerTag, "get hash cardconnect ${cardHash != null}")
                        }
                        compraCartaoNovo(cardHash)
                    }
                }
            }
        }
    }

    /**
     * A null hash skips the request entirely. A non-null one sends the registration with the card,
     * holder and purchase data, and the callback decides whether the screen closes.
     */
    private fun compraCartaoNovo(cardHash: String?) {
        if (cardHash != null) {
            val usuario = usuarioViewModel.usuario
            // Not cancelable, so the dialog stays up until the callback dismisses it on both
            // success and failure.
            val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) {
                setCancelable(false)
            }

            eventoViewModel.fazerInscricaoEventoPagoCartao(
                evento.id,
                ingressosComprar,
                taxas,
                cardHash,
                findViewById<EditText>(R.id.cvvNovo).text.toString(),
                findViewById<EditText>(R.id.validadeNovo).text.split("/")[0],
                findViewById<EditText>(R.id.validadeNovo).text.split("/")[1],
                findViewById<EditText>(R.id.cep).text.toString(),
                findViewById<EditText>(R.id.nomeCartaoNovo).text.toString(),
                if (findViewById<SwitchCompat>(R.id.switchTitular).isChecked) {
                    // Takes the first CPF document of the user. If none matches, get(0) throws and
                    // the catch sends "". If documentos is null, the chain yields null instead.
                    try {
                        usuario?.documentos?.filter { documento -> documento.documentoTipo == "CPF" }
                            ?.get(
                                0
                            )?.numero
                    } catch (e: Exception) {
                        ""
                    }
                } else {
                    // For another holder, the typed CPF is sent through Mask.unmask.
                    Mask.unmask(findViewById<EditText>(R.id.cpf).text.toString())
                },
                if (findViewById<SwitchCompat>(R.id.switchTitular).isChecked) {
                    // The stored birth date is sent as yyyy-MM-dd, or "" when the user has none.
                    if (usuario?.dataNascimento != null) SimpleDateFormat("yyyy-MM-dd").format(
                        usuario.dataNascimento
                    ) else ""
                } else {
                    // Converts the typed date, e.g. "05/03/1990" becomes "1990-03-05". Unparseable
                    // input is sent as "".
                    try {
                        val format1 = SimpleDateFormat("yyyy-MM-dd")
                        val format2 = SimpleDateFormat("dd/MM/yyyy")
                        format1.format(format2.parse(findViewById<EditText>(R.id.nascimento).text.toString()))
                    } catch (e: Exception) {
                        ""
                    }
                },
                false,
                findViewById<SwitchCompat>(R.id.switchSalvar).isChecked
            ) { resposta, _, _ ->
                dialog.dismiss()
                // An answer goes back to the payment screen, which then closes with RESULT_OK too.
                if (resposta != null) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    // Clearing the flag lets the user tap finish again and retry with the same
                    // form.
                    fazendoInscricao = false
                    Toast.makeText(this, R.string.evento_cartao_pagamento_fail, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            // The gateway gave no hash, so the attempt ends here and the flag is cleared to allow
            // another tap.
            fazendoInscricao = false
            Toast.makeText(this, R.string.evento_cartao_pagamento_fail, Toast.LENGTH_SHORT).show()
        }
    }
}
