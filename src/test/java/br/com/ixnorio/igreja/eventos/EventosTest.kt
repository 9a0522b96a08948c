package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec.*
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseInscricao
import br.com.ixnorio.igreja.utils.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.Serializable

@RunWith(RobolectricTestRunner::class)
class EventosTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("java.vm.name", "Dalvik") // Retrofit answers on the main looper, as on a device
        TestBackend.reset()
        TestBackend.login(app)
        Prefs(app).setInfoIgreja(API.create().getInfoIgreja().execute().body())
    }

    private fun ev(id: Int) = API.create().getEvento("Bearer ${Prefs(app).getToken()}", id).execute().body()!!
    private fun compra(e: Evento, vararg i: Int) = ArrayList(i.map { IngressoComprar(e.tiposIngresso!![it]) })
    private fun <T : Activity> abrir(c: Class<T>, vararg x: Pair<String, Serializable>) =
        Robolectric.buildActivity(c, Intent(app, c).apply { x.forEach { putExtra(it.first, it.second) } }).setup().get()
    private fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.clica(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.escreve(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    private fun linha(a: Activity, id: Int, n: Int): View = a.findViewById<RecyclerView>(id).apply {
        measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, AT_MOST)); layout(0, 0, 480, measuredHeight) }.getChildAt(n)
    private fun proxima(a: Activity) = shadowOf(a).nextStartedActivity
    private fun pendentes() = TestBackend.store.getAsJsonArray("ingressos").count { it.asJsonObject["status"].asString == "PENDING" }

    @Test
    fun listaEPaginaDoEvento() {
        val lista = abrir(EventosActivity::class.java)
        waitUntil { lista.findViewById<RecyclerView>(R.id.recyclerEventos).adapter?.itemCount == 4 }
        linha(lista, R.id.recyclerEventos, 0).performClick()
        assertEquals(EventoActivity::class.java.name, proxima(lista).component?.className)
        val e = abrir(EventoActivity::class.java)
        waitUntil { e.txt(R.id.titulo) == "Conferência de Jovens 2027" }
        assertEquals("22/01/2027 a 24/01/2027 19:00", e.txt(R.id.dataEvento) + " " + e.txt(R.id.horaEvento))
        assertEquals("${50f.prettyPrice(app)} a ${120f.prettyPrice(app)}", e.txt(R.id.inscricao))
        assertEquals("Templo Central - Rua das Flores, 120 - Centro, Curitiba - PR", e.txt(R.id.localEvento))
        assertEquals(View.VISIBLE, e.findViewById<View>(R.id.btnVerIngresso).visibility)
        e.clica(R.id.btnInscricao)
        assertEquals(445, shadowOf(e).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun permitirInscricao() {
        val e = abrir(EventoActivity::class.java)
        val tipo = ev(2).tiposIngresso!![0]
        e.setInfoEvento(ev(2), List(4) { Ingresso(0, tipo, null, null, null) })
        assertEquals(e.getString(R.string.evento_usuario_ja_inscrito), e.txt(R.id.btnInscricao))
        e.setInfoEvento(ev(2), List(5) { Ingresso(0, tipo, null, null, null) })
        assertFalse(e.findViewById<View>(R.id.btnInscricao).isEnabled)
        val f = abrir(EventoActivity::class.java).apply { setInfoEvento(ev(4), listOf()) }
        assertEquals(f.getString(R.string.evento_inscricao_fechada), f.txt(R.id.btnInscricao))
        val g = abrir(EventoActivity::class.java).apply { setInfoEvento(ev(1), listOf()) }
        Prefs(app).usuario = null
        g.clica(R.id.btnInscricao)
        assertEquals(g.getString(R.string.evento_inscricao_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun escolhaDeIngressos() {
        val g = abrir(EscolhaIngressosActivity::class.java, "evento" to ev(2), "ingressos" to arrayListOf<Ingresso>())
        linha(g, R.id.recyclerTipos, 0).findViewById<View>(R.id.btnMais).performClick()
        g.clica(R.id.btnContinuar)
        waitUntil { g.isFinishing }
        assertEquals(1, (proxima(g).getSerializableExtra("ingressos") as List<*>).size)
        val p = abrir(EscolhaIngressosActivity::class.java, "evento" to ev(1), "ingressos" to arrayListOf<Ingresso>())
        linha(p, R.id.recyclerTipos, 1).findViewById<View>(R.id.btnMais).performClick()
        p.clica(R.id.btnContinuar)
        val pag = shadowOf(p).nextStartedActivityForResult
        assertEquals(compra(ev(1), 1), pag.intent.getSerializableExtra("ingressos"))
        shadowOf(p).receiveResult(pag.intent, Activity.RESULT_OK, null)
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
    }

    @Test
    fun pagamentoComTaxasECartaoSalvo() {
        val p = abrir(EventoPagamentoActivity::class.java, "evento" to ev(1), "ingressos" to compra(ev(1), 0))
        waitUntil { p.txt(R.id.numeroCartao) == "•••• •••• •••• 1111" }
        fun taxa() = p.txt(R.id.taxaTotal).substringBefore(" ")
        assertEquals((50 * 0.0499f / (1 - 0.0499f) + 0.69f).prettyPrice(app), taxa())
        p.clica(R.id.cardBoleto); assertEquals(3.49f.prettyPrice(app), taxa())
        p.clica(R.id.cardPicpay); assertEquals((50 * 0.0399f / (1 - 0.0399f)).prettyPrice(app), taxa())
        p.clica(R.id.cardDinheiro); assertEquals(View.GONE, p.findViewById<View>(R.id.taxaTotal).visibility)
        p.clica(R.id.cardCartao); p.clica(R.id.btnTrocar)
        val pedido = shadowOf(p).nextStartedActivityForResult
        val c = Robolectric.buildActivity(CartoesActivity::class.java, pedido.intent).setup().get()
        linha(c, R.id.recyclerCartoes, 1).performClick()
        shadowOf(p).receiveResult(pedido.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        assertEquals("•••• •••• •••• 4444", p.txt(R.id.numeroCartao))
        p.clica(R.id.btnConfirmar)
        ShadowDialog.getLatestDialog().apply { findViewById<EditText>(R.id.cvv).setText("123"); findViewById<View>(R.id.btnConfirmar).performClick() }
        waitUntil { pendentes() == 1 && ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnFinalizarCartao) != null }
    }

    @Test
    fun cadaSituacaoDaInscricao() {
        fun pagar(card: Int, status: String) = abrir(EventoPagamentoActivity::class.java, "evento" to ev(1), "ingressos" to compra(ev(1), 0)).apply {
            waitUntil { findViewById<View>(R.id.taxaTotal).visibility == View.VISIBLE }
            eventoViewModel.repository = object : EventoRepository(app) {
                override fun fazerInscricaoEvento(idEvento: Int, body: Map<String, Any>, callback: (ResponseInscricao?, Int, String?) -> Unit) =
                    callback(ResponseInscricao(status, null, null), 200, null) }
            clica(card); clica(R.id.btnConfirmar) }
        assertTrue(pagar(R.id.cardPicpay, "APPROVED").isFinishing)
        assertFalse(pagar(R.id.cardPicpay, "PENDING").isFinishing)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnFinalizarCartao))
        val b = proxima(pagar(R.id.cardBoleto, "BOLETO"))
        Robolectric.buildActivity(EventoConfirmacaoActivity::class.java, b).setup()
        assertNull(proxima(pagar(R.id.cardDinheiro, "DINHEIRO").also { assertTrue(it.isFinishing) }))
        val r = pagar(R.id.cardBoleto, "RECUSADO")
        val erro = Robolectric.buildActivity(EventoPagamentoErroActivity::class.java, proxima(r)).setup().get()
        assertEquals(erro.getString(R.string.evento_pagamento_erro_status, "RECUSADO"), erro.txt(R.id.statusPagamento))
    }

    @Test
    fun novoCartaoChecaEInscreve() {
        val n = abrir(EventoNovoCartaoActivity::class.java, "evento" to ev(1), "ingressos" to compra(ev(1), 0), "taxas" to 0f)
        fun recusa(msg: Int, id: Int, s: String) { n.clica(R.id.btnFinalizar); assertEquals(n.getString(msg), ShadowToast.getTextOfLatestToast()); n.escreve(id, s) }
        recusa(R.string.evento_novo_cartao_numero_empty, R.id.numeroCartaoNovo, "4111111111111111")
        recusa(R.string.evento_novo_cartao_nome_empty, R.id.nomeCartaoNovo, "ANA")
        recusa(R.string.evento_novo_cartao_validade_empty, R.id.validadeNovo, "1228")
        recusa(R.string.evento_novo_cartao_cvv_empty, R.id.cvvNovo, "123")
        assertEquals("4111 1111 1111 1111|1111|12/28", listOf(R.id.numeroCartaoNovo, R.id.ultimosNumeroCartaoBg, R.id.validadeNovo).joinToString("|") { n.txt(it) })
        n.findViewById<androidx.appcompat.widget.SwitchCompat>(R.id.switchTitular).isChecked = false
        n.escreve(R.id.cpf, "11144477734")
        recusa(R.string.evento_novo_cartao_cpf_empty, R.id.cpf, "11144477735")
        recusa(R.string.evento_novo_cartao_nascimento, R.id.nascimento, "02111995")
        n.clica(R.id.btnFinalizar)
        waitUntil { pendentes() == 1 }
    }

    @Test
    fun ingressosEInscricoes() {
        val i = abrir(InscricoesActivity::class.java)
        waitUntil { i.findViewById<RecyclerView>(R.id.recyclerInscricoes).adapter?.itemCount == 1 }
        linha(i, R.id.recyclerInscricoes, 0).performClick()
        waitUntil { shadowOf(i).peekNextStartedActivity() != null }
        val t = Robolectric.buildActivity(IngressosActivity::class.java, proxima(i)).setup().get()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        t.clica(R.id.btnEditarUtilizador)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        (t.supportFragmentManager.findFragmentByTag("EDITAR_UTILIZADOR") as EditarUtilizadorFragment).view!!.apply {
            findViewById<EditText>(R.id.nomeUtilizador).setText("João"); findViewById<View>(R.id.btnSalvar).performClick() }
        waitUntil { t.txt(R.id.nomeUtilizador) == "João" }
        t.clica(R.id.btnSalvarEvento)
        assertEquals("Conferência de Jovens 2027", proxima(t).getStringExtra("title"))
    }

    @Test
    fun mascaraECpf() {
        assertEquals("•••• •••• •••• 4444", Mask.mask("•••• •••• •••• ####", "4444"))
        assertEquals("52998224725", Mask.unmask("529.982.247-25"))
        assertTrue(isValidCPF("529.982.247-25"))
        assertFalse(isValidCPF("529.982.247-24") || isValidCPF("111.111.111-11"))
    }
}
