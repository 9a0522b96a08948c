package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.prettyPrice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** One test per job of issue 6, through the app's screens against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class EventosTest {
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
    private fun tipo(evento: Evento, id: Int) = evento.tiposIngresso!!.first { it.id == id }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun <T : View> lay(v: T): T = v.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 480, measuredHeight)
    }
    private fun <T : Activity> abrir(c: Class<T>, vararg extras: Pair<String, java.io.Serializable>): T =
        Robolectric.buildActivity(c, Intent(app, c).apply { extras.forEach { putExtra(it.first, it.second) } }).setup().get()
    private fun ingressosPendentes() = TestBackend.store.getAsJsonArray("ingressos").count { it.asJsonObject.get("status").asString == "PENDING" }

    @Test
    fun listaAbreAPaginaDoEvento() {
        val lista = abrir(EventosActivity::class.java, "titulo" to "Eventos")
        val recycler = lista.findViewById<RecyclerView>(R.id.recyclerEventos)
        waitUntil { recycler.adapter?.itemCount == 4 }
        lay(recycler).getChildAt(0).findViewById<View>(R.id.content).performClick()
        assertEquals(1, Prefs(app).getOnCLickID())
        assertEquals(EventoActivity::class.java.name, shadowOf(lista).nextStartedActivity.component?.className)

        val tela = abrir(EventoActivity::class.java)
        waitUntil { text(tela, R.id.titulo) == "Conferência de Jovens 2027" }
        assertEquals("22/01/2027 a 24/01/2027", text(tela, R.id.dataEvento))
        assertEquals("19:00", text(tela, R.id.horaEvento))
        assertEquals("${50f.prettyPrice(app)} a ${120f.prettyPrice(app)}", text(tela, R.id.inscricao))
        assertEquals("Templo Central - Rua das Flores, 120 - Centro, Curitiba - PR", text(tela, R.id.localEvento))
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.icPicpay).visibility)
        assertEquals(View.VISIBLE, tela.findViewById<View>(R.id.btnVerIngresso).visibility)
        val botao = tela.findViewById<Button>(R.id.btnInscricao)
        assertEquals(tela.getString(R.string.evento_usuario_ja_inscrito), botao.text.toString())
        botao.performClick()
        val escolha = shadowOf(tela).nextStartedActivityForResult
        assertEquals(EscolhaIngressosActivity::class.java.name, escolha.intent.component?.className)
        assertEquals(445, escolha.requestCode)
        assertEquals(1, (escolha.intent.getSerializableExtra("ingressos") as List<*>).size)
    }

    @Test
    fun escolhaGratuitaInscreveEPagaVaiAoPagamento() {
        val gratis = evento(2)
        val escolha = abrir(EscolhaIngressosActivity::class.java, "evento" to gratis, "ingressos" to ArrayList<Ingresso>())
        val linha = lay(escolha.findViewById<RecyclerView>(R.id.recyclerTipos)).getChildAt(0)
        linha.findViewById<Button>(R.id.btnMais).performClick()
        linha.findViewById<Button>(R.id.btnMais).performClick()
        escolha.findViewById<Button>(R.id.btnContinuar).performClick()
        waitUntil { escolha.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(escolha).resultCode)
        val confirmacao = shadowOf(escolha).nextStartedActivity
        assertEquals(EventoConfirmacaoActivity::class.java.name, confirmacao.component?.className)
        assertEquals(2, (confirmacao.getSerializableExtra("ingressos") as List<*>).size)

        val paga = abrir(EscolhaIngressosActivity::class.java, "evento" to evento(1), "ingressos" to ArrayList<Ingresso>())
        lay(paga.findViewById<RecyclerView>(R.id.recyclerTipos)).getChildAt(1).findViewById<Button>(R.id.btnMais).performClick()
        paga.findViewById<Button>(R.id.btnContinuar).performClick()
        val pagamento = shadowOf(paga).nextStartedActivityForResult
        assertEquals(EventoPagamentoActivity::class.java.name, pagamento.intent.component?.className)
        assertEquals(listOf(IngressoComprar(tipo(evento(1), 12))), pagamento.intent.getSerializableExtra("ingressos"))
        shadowOf(paga).receiveResult(pagamento.intent, Activity.RESULT_OK, null)
        assertTrue(paga.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(paga).resultCode)
    }

    @Test
    fun pagamentoComCartaoSalvoFicaEmAnalise() {
        val ev = evento(1)
        val tela = abrir(EventoPagamentoActivity::class.java, "evento" to ev,
            "ingressos" to arrayListOf(IngressoComprar(tipo(ev, 11)), IngressoComprar(tipo(ev, 12))))
        assertEquals(170f.prettyPrice(app), text(tela, R.id.valorTotal))
        waitUntil { text(tela, R.id.numeroCartao) == "•••• •••• •••• 1111" }
        val taxa = 170f * 0.0499f / (1 - 0.0499f) + 0.69f
        assertEquals("${taxa.prettyPrice(app)} ${tela.getString(R.string.evento_escolha_taxa)}", text(tela, R.id.taxaTotal))

        // "trocar" abre os cartões; o toque devolve o cartão escolhido
        tela.findViewById<View>(R.id.btnTrocar).performClick()
        val pedido = shadowOf(tela).nextStartedActivityForResult
        val cartoes = Robolectric.buildActivity(CartoesActivity::class.java, pedido.intent).setup().get()
        lay(cartoes.findViewById<RecyclerView>(R.id.recyclerCartoes)).getChildAt(1).performClick()
        assertTrue(cartoes.isFinishing)
        shadowOf(tela).receiveResult(pedido.intent, shadowOf(cartoes).resultCode, shadowOf(cartoes).resultIntent)
        assertEquals("•••• •••• •••• 4444", text(tela, R.id.numeroCartao))

        tela.findViewById<Button>(R.id.btnConfirmar).performClick()
        val cvv = ShadowDialog.getLatestDialog()
        cvv.findViewById<EditText>(R.id.cvv).setText("123")
        cvv.findViewById<Button>(R.id.btnConfirmar).performClick()
        waitUntil { ingressosPendentes() == 2 }
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnFinalizarCartao) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFinalizarCartao).performClick()
        assertTrue(tela.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(tela).resultCode)
    }

    @Test
    fun novoCartaoWirecardGeraHashEInscreve() {
        val ev = evento(1)
        val tela = abrir(EventoNovoCartaoActivity::class.java, "evento" to ev,
            "ingressos" to arrayListOf(IngressoComprar(tipo(ev, 11))), "taxas" to 3.3f)
        assertEquals(View.GONE, tela.findViewById<View>(R.id.cep).visibility)
        tela.findViewById<EditText>(R.id.numeroCartaoNovo).setText("4111111111111111")
        tela.findViewById<EditText>(R.id.nomeCartaoNovo).setText("MARIA SOUZA")
        tela.findViewById<EditText>(R.id.validadeNovo).setText("1228")
        tela.findViewById<EditText>(R.id.cvvNovo).setText("123")
        assertEquals("4111 1111 1111 1111", text(tela, R.id.numeroCartaoNovo))
        assertEquals("1111", text(tela, R.id.ultimosNumeroCartaoBg))
        assertEquals("12/28", text(tela, R.id.validadeCartaoBg))
        tela.findViewById<Button>(R.id.btnFinalizar).performClick()
        waitUntil { ingressosPendentes() == 1 }

        var hash: String? = null
        tela.eventoViewModel.getHashCartaoWirecard("4111111111111111", "123", "12", "28") { hash = it }
        waitUntil { hash != null }
        assertEquals(256, android.util.Base64.decode(hash, android.util.Base64.DEFAULT).size)
    }

    @Test
    fun ingressosMostramEEditamOUtilizador() {
        val ev = evento(1)
        var ingressos: ArrayList<Ingresso>? = null
        abrir(InscricoesActivity::class.java).eventoViewModel.getIngressosUsuarioEvento(1) { ingressos = it }
        waitUntil { ingressos != null }
        val tela = abrir(IngressosActivity::class.java, "evento" to ev, "ingressos" to ingressos!!)
        val pagina = lay(tela.findViewById<ViewPager>(R.id.pager)).getChildAt(0)
        assertEquals("Lote 1 - Individual", pagina.findViewById<TextView>(R.id.tipoIngresso).text.toString())
        assertEquals("1/1", pagina.findViewById<TextView>(R.id.numeroIngresso).text.toString())
        assertEquals("Maria Souza", pagina.findViewById<TextView>(R.id.nomeUtilizador).text.toString())

        pagina.findViewById<View>(R.id.btnEditarUtilizador).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val dialogo = (tela.supportFragmentManager.findFragmentByTag("EDITAR_UTILIZADOR") as EditarUtilizadorFragment).view!!
        dialogo.findViewById<EditText>(R.id.nomeUtilizador).setText("João Souza")
        dialogo.findViewById<Button>(R.id.btnSalvar).performClick()
        waitUntil { lay(tela.findViewById<ViewPager>(R.id.pager)).getChildAt(0).findViewById<TextView>(R.id.nomeUtilizador).text.toString() == "João Souza" }
        assertEquals("João Souza", TestBackend.store.getAsJsonArray("ingressos")[0].asJsonObject.get("utilizador").asString)

        tela.findViewById<Button>(R.id.btnSalvarEvento).performClick()
        val agenda = shadowOf(tela).nextStartedActivity
        assertEquals(Intent.ACTION_EDIT, agenda.action)
        assertEquals("Conferência de Jovens 2027", agenda.getStringExtra("title"))
        assertEquals("Templo Central, Rua das Flores, 120 - Centro, Curitiba - PR", agenda.getStringExtra("eventLocation"))
    }

    @Test
    fun inscricoesAbremOsIngressos() {
        val tela = abrir(InscricoesActivity::class.java)
        val recycler = tela.findViewById<RecyclerView>(R.id.recyclerInscricoes)
        waitUntil { recycler.adapter?.itemCount == 1 }
        lay(recycler).getChildAt(0).findViewById<View>(R.id.content).performClick()
        waitUntil { shadowOf(tela).peekNextStartedActivity() != null }
        val ingressos = shadowOf(tela).nextStartedActivity
        assertEquals(IngressosActivity::class.java.name, ingressos.component?.className)
        assertEquals(1, (ingressos.getSerializableExtra("ingressos") as List<*>).size)
    }
}
