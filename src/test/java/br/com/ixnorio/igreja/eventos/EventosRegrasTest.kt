package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseInscricao
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Mask
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.isValidCPF
import br.com.ixnorio.igreja.utils.prettyPrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The rules the event jobs rest on (issue 6). */
@RunWith(RobolectricTestRunner::class)
class EventosRegrasTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val api get() = API.create()
    private val auth get() = "Bearer ${Prefs(app).getToken()}"

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
        Prefs(app).setInfoIgreja(api.getInfoIgreja().execute().body())
    }

    private fun evento(id: Int) = api.getEvento(auth, id).execute().body()!!
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun <T : Activity> abrir(c: Class<T>, vararg extras: Pair<String, java.io.Serializable>): T =
        Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()
    private fun ingresso(tipo: TipoIngresso) = Ingresso(0, tipo, null, null, "APPROVED")

    @Test
    fun permitirInscricaoDecideOBotao() {
        val tela = abrir(EventoActivity::class.java)
        val botao = tela.findViewById<Button>(R.id.btnInscricao)
        fun mostra(evento: Evento, ingressos: List<Ingresso>) = tela.setInfoEvento(evento, ingressos)

        mostra(evento(4), listOf())  // inscrições fechadas pelo evento
        assertEquals(tela.getString(R.string.evento_inscricao_fechada), botao.text.toString())
        assertFalse(botao.isEnabled)

        val gratis = evento(2)
        val tipo = gratis.tiposIngresso!![0]
        mostra(gratis, List(5) { ingresso(tipo) })  // já comprou tudo o que podia
        assertFalse(botao.isEnabled)

        val outra = abrir(EventoActivity::class.java)
        outra.setInfoEvento(evento(2), listOf(ingresso(tipo)))  // ainda pode comprar mais
        val botao2 = outra.findViewById<Button>(R.id.btnInscricao)
        assertTrue(botao2.isEnabled)
        assertEquals(outra.getString(R.string.evento_usuario_ja_inscrito), botao2.text.toString())

        Prefs(app).usuario = null  // sem login: pede login
        botao2.performClick()
        assertEquals(outra.getString(R.string.evento_inscricao_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        val online = abrir(EventoActivity::class.java)
        online.setInfoEvento(evento(3), listOf())
        val botao3 = online.findViewById<Button>(R.id.btnInscricao)
        assertEquals(online.getString(R.string.evento_online_btn), botao3.text.toString())
        botao3.performClick()
        assertEquals("https://www.comunidadedagraca.org.br/aulas/teologia-basica", shadowOf(online).nextStartedActivity.dataString)
    }

    @Test
    fun taxaDoGatewayPorMetodo() {
        val ev = evento(1)
        val tela = abrir(EventoPagamentoActivity::class.java, "evento" to ev, "ingressos" to arrayListOf(IngressoComprar(ev.tiposIngresso!![0])))
        fun taxa() = text(tela, R.id.taxaTotal).removeSuffix(" " + tela.getString(R.string.evento_escolha_taxa))
        waitUntil { tela.findViewById<View>(R.id.taxaTotal).visibility == View.VISIBLE }
        assertEquals((50f * 0.0499f / (1 - 0.0499f) + 0.69f).prettyPrice(app), taxa())  // cartão, o último oferecido
        tela.findViewById<View>(R.id.cardBoleto).performClick()
        assertEquals(3.49f.prettyPrice(app), taxa())
        tela.findViewById<View>(R.id.cardPicpay).performClick()
        assertEquals((50f * 0.0399f / (1 - 0.0399f)).prettyPrice(app), taxa())
        tela.findViewById<View>(R.id.cardDinheiro).performClick()
        assertEquals(View.GONE, tela.findViewById<View>(R.id.taxaTotal).visibility)
        assertEquals(tela.getString(R.string.evento_forma_dinheiro_resumo, "3"), text(tela, R.id.textInfoPagamento))
    }

    @Test
    fun checagensDoNovoCartao() {
        val ev = evento(1)
        val extras = arrayOf<Pair<String, java.io.Serializable>>("evento" to ev, "ingressos" to arrayListOf(IngressoComprar(ev.tiposIngresso!![0])), "taxas" to 0f)
        val tela = abrir(EventoNovoCartaoActivity::class.java, *extras)
        fun campo(id: Int, valor: String) = tela.findViewById<EditText>(id).setText(valor)
        fun recusa(msg: Int) {
            tela.findViewById<Button>(R.id.btnFinalizar).performClick()
            assertEquals(tela.getString(msg), ShadowToast.getTextOfLatestToast())
        }
        campo(R.id.numeroCartaoNovo, "4111 1111 1111 111"); recusa(R.string.evento_novo_cartao_numero_empty)
        campo(R.id.numeroCartaoNovo, "4111111111111111"); recusa(R.string.evento_novo_cartao_nome_empty)
        campo(R.id.nomeCartaoNovo, "ANA COSTA"); campo(R.id.validadeNovo, "122"); recusa(R.string.evento_novo_cartao_validade_empty)
        campo(R.id.validadeNovo, "1228"); campo(R.id.cvvNovo, "12"); recusa(R.string.evento_novo_cartao_cvv_empty)
        campo(R.id.cvvNovo, "123")
        tela.findViewById<SwitchCompat>(R.id.switchTitular).isChecked = false  // outro titular: CPF e nascimento
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.layoutNaoTitular).visibility)
        campo(R.id.cpf, "11144477734"); recusa(R.string.evento_novo_cartao_cpf_empty)
        campo(R.id.cpf, "11144477735"); assertEquals("111.444.777-35", text(tela, R.id.cpf))
        campo(R.id.nascimento, "0211199"); recusa(R.string.evento_novo_cartao_nascimento)

        // CardConnect: sem CPF/nascimento/titular, pede CEP, e o número vira token no tokenizador
        Prefs(app).setInfoIgreja(Prefs(app).getInfoIgreja()!!.copy(idGatewayPagamento = Constants.GATEWAY_CARDCONNECT))
        val cc = abrir(EventoNovoCartaoActivity::class.java, *extras)
        assertEquals(View.GONE, cc.findViewById<View>(R.id.cpf).visibility)
        assertEquals(View.GONE, cc.findViewById<View>(R.id.switchTitular).visibility)
        listOf(R.id.numeroCartaoNovo to "4111111111111111", R.id.nomeCartaoNovo to "ANA", R.id.validadeNovo to "1228", R.id.cvvNovo to "123")
            .forEach { cc.findViewById<EditText>(it.first).setText(it.second) }
        cc.findViewById<Button>(R.id.btnFinalizar).performClick()
        assertEquals(cc.getString(R.string.evento_novo_cartao_cep_empty), ShadowToast.getTextOfLatestToast())
        cc.findViewById<EditText>(R.id.cep).setText("80020090")
        cc.findViewById<Button>(R.id.btnFinalizar).performClick()
        waitUntil { TestBackend.store.getAsJsonArray("ingressos").size() == 2 }
        assertEquals("1111", TestBackend.store.getAsJsonArray("tokensCartao")[0].asJsonObject.get("final").asString)
    }

    @Test
    fun mascaraECpf() {
        assertEquals("12/28", Mask.mask("##/##", "1228"))
        assertEquals("•••• •••• •••• 4444", Mask.mask("•••• •••• •••• ####", "4444"))
        assertEquals("52998224725", Mask.unmask("529.982.247-25"))
        assertTrue(isValidCPF("529.982.247-25"))
        assertFalse(isValidCPF("529.982.247-24"))
        assertFalse(isValidCPF("111.111.111-11"))
        assertFalse(isValidCPF("5299822472"))
    }

    @Test
    fun cadaSituacaoDaInscricaoTemSeuCaminho() {
        val ev = evento(1)
        fun pagar(metodo: Int, status: String): EventoPagamentoActivity {
            val tela = abrir(EventoPagamentoActivity::class.java, "evento" to ev, "ingressos" to arrayListOf(IngressoComprar(ev.tiposIngresso!![0])))
            waitUntil { tela.findViewById<View>(R.id.taxaTotal).visibility == View.VISIBLE }
            tela.eventoViewModel.repository = object : EventoRepository(app) {
                override fun fazerInscricaoEvento(idEvento: Int, body: Map<String, Any>, callback: (ResponseInscricao?, Int, String?) -> Unit) =
                    callback(ResponseInscricao(status, null, null), 200, null)
            }
            tela.findViewById<View>(metodo).performClick()
            tela.findViewById<Button>(R.id.btnConfirmar).performClick()
            return tela
        }
        val aprovado = pagar(R.id.cardPicpay, Constants.INSCRICAO_STATUS_APPROVED)
        assertTrue(aprovado.isFinishing)
        assertNull(shadowOf(aprovado).nextStartedActivity)

        val pendente = pagar(R.id.cardPicpay, Constants.INSCRICAO_STATUS_PENDING)
        assertFalse(pendente.isFinishing)
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFinalizarCartao).performClick()
        assertTrue(pendente.isFinishing)

        val boleto = pagar(R.id.cardBoleto, Constants.INSCRICAO_STATUS_BOLETO)
        assertTrue(boleto.isFinishing)
        val confirmacao = shadowOf(boleto).nextStartedActivity
        assertEquals(EventoConfirmacaoActivity::class.java.name, confirmacao.component?.className)
        Robolectric.buildActivity(EventoConfirmacaoActivity::class.java, confirmacao).setup()  // lista vazia não quebra

        val dinheiro = pagar(R.id.cardDinheiro, Constants.INSCRICAO_STATUS_DINHEIRO)
        assertTrue(dinheiro.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(dinheiro).resultCode)

        val recusado = pagar(R.id.cardBoleto, "RECUSADO")
        val erro = shadowOf(recusado).nextStartedActivityForResult
        assertEquals(Constants.REQUEST_ERRO_PAGAMENTO, erro.requestCode)
        val telaErro = Robolectric.buildActivity(EventoPagamentoErroActivity::class.java, erro.intent).setup().get()
        assertEquals(telaErro.getString(R.string.evento_pagamento_erro_status, "RECUSADO"), text(telaErro, R.id.statusPagamento))
        telaErro.findViewById<Button>(R.id.btnVoltar).performClick()
        shadowOf(recusado).receiveResult(erro.intent, shadowOf(telaErro).resultCode, null)
        assertTrue(recusado.isFinishing)
    }
}
