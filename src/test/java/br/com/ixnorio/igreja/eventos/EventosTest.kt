/*
 * Exercises the event flow end to end under Robolectric: the list and event page, the rules for
 * enabling sign-up, ticket choice, payment with fees and a saved card, each status the payment can
 * return, entry of a new card, and the ticket pager. setUp moves the first event's start to a
 * fixed noon instant, logs in and stores the church info in Prefs, because the screens read that
 * info later. Helpers fetch events through API.create and build activities either with
 * Serializable extras or from an intent a previous screen started; results come back to callers
 * through receiveResult. TestBackend.store is inspected directly to count pending tickets.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.View.MeasureSpec.*
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.R.id.*
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseInscricao
import br.com.ixnorio.igreja.utils.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.Serializable
import br.com.ixnorio.igreja.eventos.EventoPagamentoActivity as Pag

@RunWith(RobolectricTestRunner::class)
class EventosTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.reset()
        // Both the "12:30 PM" texts and the meioDia beginTime asserted later come from this value,
        // so changing it changes several tests.
        TestBackend.store.getAsJsonArray("eventos")[0].asJsonObject.addProperty("dataInicio", "2027-01-22T12:30:00+0000") // meio-dia
        TestBackend.login(app)
        // The church info is stored here because screens read it from Prefs, and one test later
        // copies it with a different country.
        Prefs(app).setInfoIgreja(API.create().getInfoIgreja().execute().body())
    }

    private fun ev(id: Int) = API.create().getEvento("Bearer ${Prefs(app).getToken()}", id).execute().body()!!
    /**
     * Builds a one-ticket purchase of ticket type i of event 1; the same list is used as extra
     * input and as the expected value, so equality depends on IngressoComprar's equals.
     */
    private fun compra(i: Int) = ev(1).let { e -> arrayListOf(IngressoComprar(e.tiposIngresso!![i])) }
    private fun <T : Activity> build(c: Class<T>, i: Intent) = Robolectric.buildActivity(c, i)
    private fun <T : Activity> abrir(c: Class<T>, vararg x: Pair<String, Serializable>) =
        build(c, Intent(app, c).apply { x.forEach { putExtra(it.first, it.second) } }).setup().get()
    private fun Activity.txt(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.clica(id: Int) = findViewById<View>(id).performClick()
    private fun linha(a: Activity, id: Int, n: Int): View = a.findViewById<RecyclerView>(id).linhas()[n]
    private fun dlg() = ShadowDialog.getLatestDialog()
    private fun proxima(a: Activity) = shadowOf(a).nextStartedActivity
    /**
     * v is only counted as visible when it has a height and lies wholly within the 800-pixel-high
     * window after the scroll request.
     */
    private fun Activity.naTela(v: View): Boolean { // 480x800; a ScrollView brings v in when asked
        // The decor view is measured and laid out at a fixed 480x800 twice. The scroll request
        // comes after this pass, so v already has its real size and position.
        repeat(2) { window.decorView.apply { measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY)); layout(0, 0, 480, 800) } }
        v.requestRectangleOnScreen(android.graphics.Rect(0, 0, v.width, v.height), true)
        val p = IntArray(2).also { v.getLocationOnScreen(it) }
        return v.height > 0 && p[1] >= 0 && p[1] + v.height <= 800
    }
    private val meioDia = java.time.Instant.parse("2027-01-22T12:30:00Z").toEpochMilli()
    private fun pendentes() = TestBackend.store.getAsJsonArray("ingressos").count { it.asJsonObject["status"].asString == "PENDING" }

    @Test
    fun listaEPaginaDoEvento() {
        val lista = abrir(EventosActivity::class.java)
        waitUntil { lista.findViewById<RecyclerView>(recyclerEventos).adapter?.itemCount == 4 }
        // The first row's time ends in 12:30 PM, which is the noon-based start set in setUp.
        assertTrue(linha(lista, recyclerEventos, 0).findViewById<TextView>(data).text.endsWith("12:30 PM"))
        linha(lista, recyclerEventos, 0).performClick()
        assertEquals(EventoActivity::class.java.name, proxima(lista).component?.className)
        val e = abrir(EventoActivity::class.java)
        waitUntil { e.txt(titulo) == "Conferência de Jovens 2027" }
        assertEquals("Evento", e.findViewById<androidx.appcompat.widget.Toolbar>(toolbar).title)
        // The event page joins a date range and a start time, and only the time is checked against
        // the value set in setUp.
        assertEquals("22/01/2027 a 24/01/2027 12:30", e.txt(dataEvento) + " " + e.txt(horaEvento))
        // The fee text is built with prettyPrice, so the test matches formatting without
        // hard-coding a currency format.
        assertEquals("${50f.prettyPrice(app)} a ${120f.prettyPrice(app)}", e.txt(inscricao))
        assertEquals("Templo Central - Rua das Flores, 120 - Centro, Curitiba - PR", e.txt(localEvento))
        assertEquals(View.VISIBLE, e.findViewById<View>(btnVerIngresso).visibility)
        e.clica(btnInscricao)
        // Sign-up is started for a result with request code 445.
        assertEquals(445, shadowOf(e).nextStartedActivityForResult.requestCode)
        // With the country switched to US and no addresses, the location shows only the venue
        // name, without the street and city suffix.
        Prefs(app).setInfoIgreja(Prefs(app).getInfoIgreja()!!.copy(pais = "US"))
        e.setInfoEvento(ev(1).copy(enderecos = listOf()), listOf())
        assertEquals("Templo Central", e.txt(localEvento))
    }

    @Test
    fun permitirInscricao() {
        val e = abrir(EventoActivity::class.java)
        val t = ev(2).tiposIngresso!![0]
        // Four existing tickets for event 2 change the button label; five disable it, which shows
        // that the count of tickets held decides the state.
        e.setInfoEvento(ev(2), List(4) { Ingresso(0, t, null, null) })
        assertEquals(e.getString(R.string.evento_usuario_ja_inscrito), e.txt(btnInscricao))
        e.setInfoEvento(ev(2), List(5) { Ingresso(0, t, null, null) })
        assertFalse(e.findViewById<View>(btnInscricao).isEnabled)
        e.setInfoEvento(ev(4), listOf())
        assertEquals(e.getString(R.string.evento_inscricao_fechada), e.txt(btnInscricao))
        val g = abrir(EventoActivity::class.java).apply { setInfoEvento(ev(1), listOf()) }
        // The user is cleared after the page is set, so the click itself must hit the login check
        // and show the dialog.
        Prefs(app).usuario = null
        g.clica(btnInscricao)
        assertEquals(g.getString(R.string.evento_inscricao_login), dlg().findViewById<TextView>(android.R.id.message).text)
    }

    @Test
    fun escolhaDeIngressos() {
        val g = abrir(EscolhaIngressosActivity::class.java, "evento" to ev(2), "ingressos" to arrayListOf<Ingresso>())
        linha(g, recyclerTipos, 0).findViewById<View>(btnMais).performClick()
        // For event 2, confirming one ticket finishes the choice screen and goes straight to
        // confirmation, with no payment step.
        g.clica(btnContinuar)
        waitUntil { g.isFinishing }
        val c = build(EventoConfirmacaoActivity::class.java, proxima(g)).setup().get()
        assertEquals(1, c.ingressos.size)
        waitUntil { c.findViewById<ImageView>(qrCode).drawable != null } // com o QR carregado
        // After the QR image loads, both the first pager page and the save-to-calendar button must
        // fit on the 480x800 screen.
        assertTrue(c.naTela(c.findViewById<ViewGroup>(pager).getChildAt(0)) && c.naTela(c.findViewById(btnSalvarEvento)))
        val p = abrir(EscolhaIngressosActivity::class.java, "evento" to ev(1), "ingressos" to arrayListOf<Ingresso>())
        linha(p, recyclerTipos, 1).findViewById<View>(btnMais).performClick()
        p.clica(btnContinuar)
        val pag = shadowOf(p).nextStartedActivityForResult
        // Event 1's second ticket type goes through the payment screen for a result, and the
        // chosen tickets are passed as the ingressos extra.
        assertEquals(compra(1), pag.intent.getSerializableExtra("ingressos"))
        shadowOf(p).receiveResult(pag.intent, Activity.RESULT_OK, null)
        // A RESULT_OK from payment is passed back up, so the choice screen also finishes with
        // RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
    }

    @Test
    fun pagamentoComTaxasECartaoSalvo() {
        val p = abrir(Pag::class.java, "evento" to ev(1), "ingressos" to compra(0))
        // The saved card ending in 1111 is loaded asynchronously, so the fee text is read only
        // once it appears.
        waitUntil { p.txt(numeroCartao) == "•••• •••• •••• 1111" }
        fun taxa() = p.txt(taxaTotal).substringBefore(" ")
        // The card fee is solved so that taking 4.99% from the price plus fee leaves the 50 price:
        // 50×0.0499/0.9501 ≈ 2.63, plus the fixed 0.69 ≈ 3.32.
        assertEquals((50 * 0.0499f / (1 - 0.0499f) + 0.69f).prettyPrice(app), taxa())
        // The bank-slip option has a flat fee of 3.49; the next option uses the same formula at
        // 3.99% with no fixed part, 50×0.0399/0.9601 ≈ 2.08, and cash hides the fee.
        p.clica(cardBoleto); assertEquals(3.49f.prettyPrice(app), taxa())
        p.clica(cardPicpay); assertEquals((50 * 0.0399f / (1 - 0.0399f)).prettyPrice(app), taxa())
        p.clica(cardDinheiro); assertEquals(View.GONE, p.findViewById<View>(taxaTotal).visibility)
        p.clica(cardCartao); p.clica(btnTrocar)
        val pedido = shadowOf(p).nextStartedActivityForResult
        val c = build(CartoesActivity::class.java, pedido.intent).setup().get()
        // Picking the second saved card returns it through the result, and the payment screen then
        // shows the card ending in 4444.
        linha(c, recyclerCartoes, 1).performClick()
        shadowOf(p).receiveResult(pedido.intent, shadowOf(c).resultCode, shadowOf(c).resultIntent)
        assertEquals("•••• •••• •••• 4444", p.txt(numeroCartao))
        p.clica(btnConfirmar)
        dlg().apply { findViewById<EditText>(cvv).setText("123"); findViewById<View>(btnConfirmar).performClick() }
        // Confirming with a CVV creates one PENDING ticket in the backend and leaves a dialog open
        // with the finalize-card button.
        waitUntil { pendentes() == 1 && dlg().findViewById<View>(btnFinalizarCartao) != null }
    }

    @Test
    fun cadaSituacaoDaInscricao() {
        // The repository is replaced after the screen has loaded its fees, so only the sign-up
        // call is faked and it reports the given status with HTTP 200.
        fun pagar(card: Int, status: String) = abrir(Pag::class.java, "evento" to ev(1), "ingressos" to compra(0)).apply {
            waitUntil { findViewById<View>(taxaTotal).visibility == View.VISIBLE }
            eventoViewModel.repository = object : EventoRepository(app) {
                override fun fazerInscricaoEvento(idEvento: Int, body: Map<String, Any>, callback: (ResponseInscricao?, Int, String?) -> Unit) =
                    callback(ResponseInscricao(status, null, null), 200, null) }
            clica(card); clica(btnConfirmar) }
        // APPROVED finishes the screen; PENDING keeps it open and shows the finalize-card dialog.
        assertTrue(pagar(cardPicpay, "APPROVED").isFinishing)
        assertFalse(pagar(cardPicpay, "PENDING").isFinishing)
        assertNotNull(dlg().findViewById<View>(btnFinalizarCartao))
        build(EventoConfirmacaoActivity::class.java, proxima(pagar(cardBoleto, "BOLETO"))).setup().get().apply {
            // The bank-slip status leads to confirmation, whose calendar intent starts at meioDia.
            clica(btnSalvarEvento); assertEquals(meioDia, proxima(this).getLongExtra("beginTime", 0)) }
        // Cash finishes the screen without starting any activity.
        assertNull(proxima(pagar(cardDinheiro, "DINHEIRO").also { assertTrue(it.isFinishing) }))
        val erro = build(EventoPagamentoErroActivity::class.java, proxima(pagar(cardBoleto, "X"))).setup().get()
        // Any other status opens the error screen, which shows the raw status inside its message.
        assertEquals(erro.getString(R.string.evento_pagamento_erro_status, "X"), erro.txt(statusPagamento))
    }

    @Test
    fun novoCartaoChecaEInscreve() {
        // This account has no saved cards, so the change button offers to add one instead.
        TestBackend.login(app, "ana@exemplo.com.br", "ana2026") // sem cartões salvos
        val p = abrir(Pag::class.java, "evento" to ev(1), "ingressos" to compra(0))
        waitUntil { p.txt(btnTrocar) == p.getString(R.string.evento_forma_cartao_btn_adicionar) }
        p.clica(btnTrocar)
        val pedido = shadowOf(p).nextStartedActivityForResult
        val n = build(EventoNovoCartaoActivity::class.java, pedido.intent).setup().get()
        fun recusa(msg: Int, id: Int, s: String) {
            // Clicks finalize, expects the toast for the first empty field, then fills that field;
            // the calls must follow the order in which the screen validates its fields.
            n.clica(btnFinalizar); assertEquals(n.getString(msg), ShadowToast.getTextOfLatestToast()); n.findViewById<EditText>(id).setText(s) }
        recusa(R.string.evento_novo_cartao_numero_empty, numeroCartaoNovo, "4111111111111111")
        recusa(R.string.evento_novo_cartao_nome_empty, nomeCartaoNovo, "ANA")
        recusa(R.string.evento_novo_cartao_validade_empty, validadeNovo, "1228")
        recusa(R.string.evento_novo_cartao_cvv_empty, cvvNovo, "123")
        // The number is grouped in fours, the card art shows the last four digits, and 1228 is
        // displayed as 12/28.
        assertEquals("4111 1111 1111 1111 1111 12/28", listOf(numeroCartaoNovo, ultimosNumeroCartaoBg, validadeNovo).joinToString(" ") { n.txt(it) })
        // Turning the holder switch off makes CPF and birth date required, so they are validated
        // only after this.
        n.findViewById<CompoundButton>(switchTitular).isChecked = false
        recusa(R.string.evento_novo_cartao_cpf_empty, cpf, "11144477735")
        recusa(R.string.evento_novo_cartao_nascimento, nascimento, "02111995")
        n.clica(btnFinalizar)
        // Finalizing creates one pending ticket and finishes the screen, and RESULT_OK then
        // reaches the payment screen.
        waitUntil { pendentes() == 1 && n.isFinishing }
        shadowOf(p).receiveResult(pedido.intent, shadowOf(n).resultCode, null)
        assertEquals(Activity.RESULT_OK, shadowOf(p).resultCode)
    }

    @Test
    fun inscricoesEIngressos() {
        // Adds a copy of the first ticket with id 2 and no utilizador, so one sign-up now holds
        // two tickets and the list still shows a single row.
        TestBackend.store.getAsJsonArray("ingressos").run { add(get(0).deepCopy().asJsonObject.apply { addProperty("id", 2); remove("utilizador") }) }
        val i = abrir(InscricoesActivity::class.java)
        waitUntil { i.findViewById<RecyclerView>(recyclerInscricoes).adapter?.itemCount == 1 }
        linha(i, recyclerInscricoes, 0).performClick()
        waitUntil { shadowOf(i).peekNextStartedActivity() != null }
        val t = build(IngressosActivity::class.java, proxima(i)).setup().get()
        // Pending main-thread work is run first so the pager pages exist before the QR wait.
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { t.findViewById<ImageView>(qrCode).drawable != null } // com o QR carregado
        assertTrue(t.naTela(t.findViewById<ViewGroup>(pager).getChildAt(0)) && t.naTela(t.findViewById(btnSalvarEvento)))
        // Pages are looked up by their "2/2" label, not by index, because the pager's children
        // need not be in ticket order.
        fun segundo() = t.findViewById<ViewGroup>(pager).run { (0 until childCount).map { getChildAt(it) } }.first { it.findViewById<TextView>(numeroIngresso).text == "2/2" }
        assertEquals("12:30 PM", segundo().findViewById<TextView>(horario).text)
        segundo().findViewById<View>(btnEditarUtilizador).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The edit dialog is a fragment found by its tag; saving the new name refreshes the second
        // page.
        t.supportFragmentManager.findFragmentByTag("EDITAR_UTILIZADOR")!!.view!!.apply {
            findViewById<EditText>(nomeUtilizador).setText("João"); findViewById<View>(btnSalvar).performClick() }
        waitUntil { segundo().findViewById<TextView>(nomeUtilizador).text == "João" }
        t.clica(btnSalvarEvento)
        // The calendar intent carries the event title and the noon start set in setUp.
        assertEquals("Conferência de Jovens 2027" to meioDia, proxima(t).run { getStringExtra("title") to getLongExtra("beginTime", 0) })
    }
}
