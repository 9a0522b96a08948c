package br.com.ixnorio.igreja.cultos

import android.app.Activity
import android.content.Intent
import android.view.*
import android.webkit.WebView
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.igreja.*
import br.com.ixnorio.igreja.utils.*
import com.google.gson.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.Serializable
import java.util.*

@RunWith(RobolectricTestRunner::class)
class CultosTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.store
    // Live fixture for the service-page tests, passed as the "aovivo" extra.
    private val info = InfoCultoAoVivo(true, "aBcDeFgHiJk", "Culto", null, "comunidadedagraca", true)

    @Before
    fun setUp() { TestBackend.reset(); TestBackend.login(app); igreja() }

    // Edits the backend's church JSON, then refetches it through the API so Prefs hold exactly
    // what the server now returns; call it before opening the screen.
    private fun igreja(muda: JsonObject.() -> Unit = {}) {
        store.getAsJsonObject("igreja").muda()
        Prefs(app).setInfoIgreja(API.create().getInfoIgreja().execute().body())
    }

    // Every extra is Serializable, so a single putExtra overload serves all of them.
    private inline fun <reified T : Activity> go(vararg e: Pair<String, Serializable>): T =
        Robolectric.buildActivity(T::class.java, Intent(app, T::class.java).apply { e.forEach { putExtra(it.first, it.second) } }).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int): Intent? { findViewById<View>(id).performClick(); return shadowOf(this).nextStartedActivity }
    // Creates and binds a detached holder for row i, which tests the adapter's date text without
    // laying out the list.
    private fun ProximosAoVivoAdapter.dataHora(i: Int) = onCreateViewHolder(FrameLayout(app), 0).also { onBindViewHolder(it, i) }.dataHora.text.toString()
    // Waits until the load has set the list's adapter, then returns it.
    private fun Activity.proximas(id: Int) = findViewById<RecyclerView>(id).let { r -> TestBackend.waitUntil { r.adapter != null }; r.adapter as ProximosAoVivoAdapter }

    @Test
    fun liveShowsBroadcastUpcomingAndCoverOpensServicePage() {
        val a = go<AoVivoActivity>()
        val proximas = a.proximas(R.id.recyclerProximas)
        assertEquals("AO VIVO|Culto de Celebração - ao vivo", a.text(R.id.tag) + "|" + a.text(R.id.tituloAoVivo))
        // Service 1 appears twice, once per recurrence.
        assertEquals(listOf(3, 4, 1, 1), proximas.cultos.map { it.id })
        // The first row is formatted as the date, then "às", then the time.
        assertEquals("24/12/2026 às 22:00", proximas.dataHora(0))
        assertEquals(CultoAoVivoActivity::class.java.name, a.click(R.id.imagem)!!.component?.className)
        // The share text ends with a path naming the video id.
        assertTrue(a.click(R.id.btnCompartilhar)!!.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/pt/257/compartilhamento/video/aBcDeFgHiJk/1"))
    }

    @Test
    fun lastBroadcastWithoutUpcomingOpensPlayerAndFailureCloses() {
        // No Bible link, no donations, nothing live and no services, so the screen falls back to
        // the last broadcast with an empty upcoming list.
        igreja { add("urlBibliaExterna", JsonNull.INSTANCE); addProperty("flagPermitirDoacao", 0) }
        store.getAsJsonObject("cultoAoVivo").addProperty("live", false)
        store.add("cultos", JsonArray())
        val a = go<AoVivoActivity>()
        TestBackend.waitUntil { a.findViewById<View>(R.id.proximasEmpty).isShown }
        assertEquals("Última transmissão", a.text(R.id.tag))
        // The cover then opens the player with the stored video id.
        assertEquals("aBcDeFgHiJk", a.click(R.id.imagem)!!.getStringExtra("video"))
        // A token the backend refuses makes the live load fail, so the screen toasts and finishes.
        Prefs(app).setToken("recusado")
        val falha = go<AoVivoActivity>()
        TestBackend.waitUntil { falha.isFinishing }
        assertEquals(a.getString(R.string.aovivo_erro), ShadowToast.getTextOfLatestToast())
    }

    // Turns the callback into a blocking call by idling the looper until it fires; the result may
    // be null.
    private fun aoVivo(): ResponseAoVivo? {
        var r: ResponseAoVivo? = null
        var pronto = false
        CultosRepository(app).getAoVivo { r = it; pronto = true }
        TestBackend.waitUntil { pronto }
        return r
    }

    @Test
    fun twitchStreamIsLiveInfoAndEachFailureKeepsBackendAnswer() {
        // A Twitch streaming URL makes the repository take live status, title and channel from the
        // Twitch API on the local backend.
        igreja { addProperty("urlStreaming", "https://www.twitch.tv/comunidadedagraca") }
        val v = aoVivo()!!.cultoAoVivo!!
        assertEquals("true|Culto de Celebração ao vivo|comunidadedagraca", "${v.live}|${v.titulo}|${v.canalTwitch}")
        assertEquals("${Constants.SITE_URL}/img/twitch-live.png", v.coverLink)
        val twitch = store.getAsJsonObject("twitch")
        val stream = twitch.getAsJsonArray("streams")[0].asJsonObject
        // A rerun stream counts as not live.
        stream.addProperty("type", "rerun")
        assertFalse(aoVivo()!!.cultoAoVivo!!.live)
        // Each broken Twitch answer drops only the live info, and the backend's three services
        // still arrive.
        val semTwitch = { aoVivo()!!.let { assertNull(it.cultoAoVivo); assertEquals(3, it.cultos!!.size) } }
        stream.add("title", JsonObject()); semTwitch() // unreadable
        stream.add("title", JsonNull.INSTANCE); semTwitch() // missing field
        twitch.add("streams", JsonArray()); semTwitch() // offline
        twitch.add("users", JsonArray()); semTwitch() // unknown channel
        // setProperty returns the previous URL, which is restored in finally so later tests see
        // the local Twitch stub again.
        val url = System.setProperty("igreja.twitch_url", "http://127.0.0.1:1/")
        try { semTwitch() } finally { System.setProperty("igreja.twitch_url", url) }
    }

    @Test
    fun servicePageTwitchTabsAndChatUrlForUser() {
        val twitch = "https://player.twitch.tv/?channel=c"
        // With twitchUrl, the player is a WebView fragment in frameYoutube that loads that URL.
        val a = go<CultoAoVivoActivity>("aovivo" to info, "twitchUrl" to twitch)
        assertEquals(twitch, shadowOf(a.supportFragmentManager.findFragmentById(R.id.frameYoutube)!!.view as WebView).lastLoadedUrl)
        val pager = a.findViewById<ViewPager>(R.id.pager).adapter as AoVivoPagerAdapter
        // Three tabs for the seeded church: chat, Bible and donations.
        assertEquals(3, pager.count)
        // The chat URL carries the channel, the stored token and the user id.
        assertTrue(pager.urlChat.endsWith("chat?channel=comunidadedagraca&token=${Prefs(app).getToken()}&user=1"))
        // With neither a Twitch URL nor a YouTube id, the screen closes.
        assertTrue(go<CultoAoVivoActivity>("aovivo" to info).isFinishing)
    }

    @Test
    fun servicePageForGuestPlaysYoutubeChatAsksNameShareAsksLogin() {
        // Guest: no user and an empty token.
        Prefs(app).run { usuario = null; setToken("") }
        val a = go<CultoAoVivoActivity>("aovivo" to info, "idYoutube" to "aBcDeFgHiJk")
        // The first child of the YouTube slot is a TextView showing the id.
        assertEquals("aBcDeFgHiJk", (a.findViewById<ViewGroup>(R.id.frameYoutube).getChildAt(0) as TextView).text)
        a.click(R.id.btnCompartilhar)
        assertEquals(a.getString(R.string.video_compartilhar_login), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        // Laying out the window makes isShown meaningful for the chat button below.
        a.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 800) }
        val chat = a.supportFragmentManager.fragments.filterIsInstance<WebViewFragmentChat>().single().requireView()
        // The chat button opens a dialog. An empty name is refused with a toast, while a typed
        // name loads the chat with it and hides the button.
        val d = { chat.findViewById<View>(R.id.btn_chat_web).performClick(); ShadowAlertDialog.getLatestAlertDialog() }()
        d.findViewById<View>(R.id.btn_chat_nome).performClick()
        assertEquals(a.getString(R.string.aovivo_chat_nome_empty), ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.nome_ao_vivo_chat).setText("Ana")
        d.findViewById<View>(R.id.btn_chat_nome).performClick()
        assertTrue(shadowOf(chat.findViewById<WebView>(R.id.webview)).lastLoadedUrl.endsWith("comunidadedagraca&username=Ana"))
        assertFalse(chat.findViewById<View>(R.id.btn_chat_web).isShown)
        chat.findViewById<View>(R.id.btn_chat_web).performClick()
        // The same dialog also offers login, which is started for a result.
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_chat_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivityForResult.intent.component?.className)
    }

    @Test
    fun servicesListOneEntryPerRecurrence() {
        val cultos = go<CultosActivity>().proximas(R.id.recyclerCultos)
        // Unlike the live screen, this list shows every service, with one entry per recurrence.
        assertEquals(listOf(1, 1, 2, 3, 4), cultos.cultos.map { it.id })
        assertTrue(cultos.dataHora(2).startsWith("Quarta-feira às "))
    }

    @Test
    fun churchPageShowsSectionsAndNextService() {
        // A one-off service far in the future, and a Monday service (diaSemana 1) recurring from
        // 19:00 to 21:00.
        store.add("cultos", JsonParser().parse("""[{"id":9,"data":"2099-03-15T19:00:00Z"},{"id":8,"flagRecorrente":true,
            "recorrencias":[{"diaSemana":1,"hora":"1970-01-01T19:00:00Z","horaTermino":"1970-01-01T21:00:00Z"}]}]"""))
        // The thumbnail click must strip the t parameter and pass only the id.
        igreja { addProperty("urlVideoYoutube", "https://www.youtube.com/watch?v=aBcDeFgHiJk&t=42s") }
        val a = go<SobreIgrejaActivity>()
        assertEquals("+55 41 3333-4444", a.text(R.id.telefone))
        assertTrue(a.text(R.id.historia).startsWith("A Comunidade da Graça"))
        assertEquals(3, a.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
        TestBackend.waitUntil { a.text(R.id.diaSemanaInicio).isNotEmpty() }
        // The recurring Monday service is shown as the next one, not the one-off date.
        assertEquals("Segunda-feira|19:00 - 21:00", a.text(R.id.diaSemanaInicio) + "|" + a.text(R.id.horarioInicioCulto))
        assertEquals("aBcDeFgHiJk", a.click(R.id.videoThumb)!!.getStringExtra("video"))
        assertEquals("https://www.instagram.com/comunidadedagraca", a.click(R.id.cardInstagram)!!.dataString)
    }

    @Test
    fun churchPageHidesSectionsWithoutData() {
        // Blanks every optional field, so each section must hide.
        igreja { addProperty("urlVideoYoutube", ""); listOf("historia", "latitude", "longitude", "endereco", "site", "telefone", "imagens", "facebook", "instagram").forEach { add(it, JsonNull.INSTANCE) } }
        val a = go<SobreIgrejaActivity>()
        listOf(R.id.historiaCard, R.id.videoIgreja, R.id.localCard, R.id.viewPager, R.id.cardInstagram, R.id.cardFacebook).forEach { assertFalse(a.findViewById<View>(it).isShown) }
    }

    @Test
    fun upcomingOrderHoraStringAndCoverFallback() {
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so hoje ranges from 0 to 6, with Sunday as 0.
        val hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        // A service counts as recurring exactly when it is given weekdays.
        fun c(id: Int, vararg d: Int) = Culto(id, null, null, false, d.isNotEmpty(), null, null, d.map { Culto.Recorrencia(it, null) })
        val a = Robolectric.buildActivity(AoVivoActivity::class.java).create().get().apply { proximas(R.id.recyclerProximas) } // its own load ends (and its dialog closes) in this test
        // Service 1 recurs yesterday and tomorrow, service 2 is one-off and service 3 recurs
        // today.
        a.separaCultosDiasSemana(listOf(c(1, (hoje + 6) % 7, (hoje + 1) % 7), c(2), c(3, hoje)))
        val lista = (a.findViewById<RecyclerView>(R.id.recyclerProximas).adapter as ProximosAoVivoAdapter).cultos
        // Non-recurring services come first, then days counting forward from today; with hoje 3
        // the expected days are null, 3, 4, 2.
        assertEquals(listOf(null, hoje, (hoje + 1) % 7, (hoje + 6) % 7), lista.map { it.recorrenciaShow?.diaSemana })

        // 845 minutes is 14 h 05.
        val r = Culto.Recorrencia(0, Date(845 * 60_000L))
        val padrao = Locale.getDefault()
        Locale.setDefault(Locale("pt", "BR")); val br = r.horaString
        Locale.setDefault(Locale.US); val us = r.horaString
        // The default locale is put back so later tests keep their formatting.
        Locale.setDefault(padrao)
        assertEquals("14:05|02:05 PM", "$br|$us")

        val v = InfoCultoAoVivo(true, "abc", null, null, null, false)
        v.coverLink = ""
        // An empty cover falls back to the YouTube thumbnail built from the video id; a cover that
        // is set is kept.
        assertEquals("https://img.youtube.com/vi/abc/hqdefault.jpg", v.coverLink)
        v.coverLink = "http://x/c.png"
        assertEquals("http://x/c.png", v.coverLink)
    }

    @Test
    fun pagerTabsFollowChurchSetup() {
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        // Wraps the JSON in braces to build a church; logado defaults to guest.
        fun ad(json: String, chat: Boolean, logado: Boolean = false) = AoVivoPagerAdapter(app, Gson().fromJson("{$json}", IgrejaInfo::class.java), logado, "u", chat, {}, fm)
        fun abas(json: String, chat: Boolean) = ad(json, chat).let { p -> (0 until p.count).joinToString { p.getPageTitle(it)!! } }
        assertEquals("", abas("", false))
        assertEquals("Chat", abas("", true))
        assertEquals("Bíblia", abas("\"urlBibliaExterna\":\"b\"", false))
        assertEquals("Doações", abas("\"urlGatewayPagamentoExterno\":\"g\"", false))
        // The donation tab also appears from flagPermitirDoacao alone, and the tabs keep the order
        // chat, Bible, donations.
        assertEquals("Chat, Bíblia, Doações", abas("\"urlBibliaExterna\":\"b\",\"flagPermitirDoacao\":1", true))
        // The chat tab is a plain WebViewFragment for a logged-in user and a WebViewFragmentChat
        // for a guest.
        assertTrue(ad("", true, true).getItem(0) is WebViewFragment)
        assertTrue(ad("", true).getItem(0) is WebViewFragmentChat)
    }
}
