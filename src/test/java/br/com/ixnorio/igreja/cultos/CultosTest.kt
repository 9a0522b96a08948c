package br.com.ixnorio.igreja.cultos

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.igreja.SobreIgrejaActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewFragment
import br.com.ixnorio.igreja.utils.WebViewFragmentChat
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CultosTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val store get() = TestBackend.store

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
    }

    /** Church info as MainActivity keeps it, after the given changes to the backend's church. */
    private fun igreja(muda: JsonObject.() -> Unit = {}) {
        store.getAsJsonObject("igreja").muda()
        Prefs(app).setInfoIgreja(API.create().getInfoIgreja().execute().body())
    }

    private fun logout() = Prefs(app).run { usuario = null; setToken("") }

    private inline fun <reified T : Activity> start(vararg extras: Pair<String, java.io.Serializable>): T {
        val intent = Intent(app, T::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    /** Lays the screen out (tall, so every list row is bound). */
    private fun lay(activity: Activity) = activity.window.decorView.run {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 6000)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun json(s: String) = JsonParser().parse(s)

    // --- AoVivoActivity ---

    @Test
    fun liveShowsBroadcastAndUpcomingAndCoverOpensServicePage() {
        igreja()
        val activity = start<AoVivoActivity>("titulo" to "Ao vivo")
        TestBackend.waitUntil { activity.findViewById<View>(R.id.mainLayout).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.aovivo_tag_aovivo), activity.text(R.id.tag))
        assertEquals("Culto de Celebração - ao vivo", activity.text(R.id.tituloAoVivo))

        lay(activity)
        val proximas = activity.findViewById<RecyclerView>(R.id.recyclerProximas)
        assertEquals(listOf(3, 4, 1, 1), (proximas.adapter as ProximosAoVivoAdapter).cultos.map { it.id })
        assertEquals("Culto de Natal", proximas.texts(R.id.titulo)[0])
        assertEquals("24/12/2026 às 22:00", proximas.texts(R.id.dataHora)[0])
        assertTrue(proximas.texts(R.id.dataHora)[2].startsWith("Domingo às "))

        // the church has a Bible and a donation tab, so the cover opens the service page
        activity.findViewById<View>(R.id.imagem).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(CultoAoVivoActivity::class.java.name, intent.component?.className)
        assertEquals("aBcDeFgHiJk", intent.getStringExtra("idYoutube"))
        assertEquals("Ao vivo", intent.getStringExtra("titulo"))

        activity.findViewById<View>(R.id.btnCompartilhar).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals("${Constants.SITE_URL}/pt/257/compartilhamento/video/aBcDeFgHiJk/${Prefs(app).usuario!!.id}", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun lastBroadcastWithoutUpcomingOpensPlayerOrTwitchPage() {
        igreja { add("urlBibliaExterna", JsonNull.INSTANCE); addProperty("flagPermitirDoacao", 0) }
        store.getAsJsonObject("cultoAoVivo").addProperty("live", false)
        store.add("cultos", JsonArray())
        val activity = start<AoVivoActivity>()
        TestBackend.waitUntil { activity.findViewById<View>(R.id.mainLayout).visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.aovivo_tag_ultima), activity.text(R.id.tag))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.proximasEmpty).visibility)

        activity.findViewById<View>(R.id.imagem).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(YoutubeFullscreenActivity::class.java.name, intent.component?.className)
        assertEquals("aBcDeFgHiJk", intent.getStringExtra("video"))
    }

    @Test
    fun liveLoadFailureShowsToastAndCloses() {
        igreja()
        Prefs(app).setToken("recusado")
        val activity = start<AoVivoActivity>()
        TestBackend.waitUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.aovivo_erro), ShadowToast.getTextOfLatestToast())
    }

    // --- Twitch (CultosRepository with APITwitch) ---

    private fun aoVivo(): ResponseAoVivo? {
        var resposta: ResponseAoVivo? = null
        var pronto = false
        CultosRepository(app).getAoVivo { resposta = it; pronto = true }
        TestBackend.waitUntil { pronto }
        return resposta
    }

    @Test
    fun twitchStreamBecomesTheLiveInfo() {
        igreja { addProperty("urlStreaming", "https://www.twitch.tv/comunidadedagraca") }
        val info = aoVivo()!!.cultoAoVivo!!
        assertTrue(info.live)
        assertEquals("Culto de Celebração ao vivo", info.titulo)
        assertEquals("comunidadedagraca", info.canalTwitch)
        assertEquals("${Constants.SITE_URL}/img/twitch-live.png", info.coverLink)

        store.getAsJsonObject("twitch").getAsJsonArray("streams")[0].asJsonObject.addProperty("type", "rerun")
        assertFalse(aoVivo()!!.cultoAoVivo!!.live)
    }

    @Test
    fun twitchLookupFallsBackToTheBackendAnswer() {
        igreja { addProperty("urlStreaming", "https://www.twitch.tv/comunidadedagraca") }
        val twitch = store.getAsJsonObject("twitch")
        val stream = twitch.getAsJsonArray("streams")[0].asJsonObject
        fun semTwitch() = aoVivo()!!.let { assertNull(it.cultoAoVivo); assertEquals(3, it.cultos!!.size) }

        stream.add("title", JsonObject()) // the stream answer can't be read
        semTwitch()
        stream.addProperty("title", "Culto")
        stream.add("thumbnail_url", JsonNull.INSTANCE) // a field is missing
        semTwitch()
        twitch.add("streams", JsonArray()) // the channel is offline
        semTwitch()
        twitch.add("users", JsonArray()) // no such channel
        semTwitch()
        val url = System.getProperty("igreja.twitch_url")
        System.setProperty("igreja.twitch_url", "http://127.0.0.1:1/") // Twitch can't be reached
        try {
            semTwitch()
        } finally {
            System.setProperty("igreja.twitch_url", url)
        }
    }

    // --- CultoAoVivoActivity ---

    private val aoVivoInfo = InfoCultoAoVivo(true, "aBcDeFgHiJk", "Culto de Celebração", null, "comunidadedagraca", true)

    @Test
    fun servicePageShowsTwitchAndTabsWithChatForLoggedUser() {
        igreja()
        val twitchUrl = "https://player.twitch.tv/?channel=comunidadedagraca&muted=false"
        val activity = start<CultoAoVivoActivity>("aovivo" to aoVivoInfo, "twitchUrl" to twitchUrl, "titulo" to "Ao vivo")
        lay(activity)
        assertEquals("Ao vivo", activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        val twitch = activity.supportFragmentManager.findFragmentById(R.id.frameYoutube) as WebViewFragment
        assertEquals(twitchUrl, shadowOf(twitch.view as WebView).lastLoadedUrl)

        val tab = activity.findViewById<TabLayout>(R.id.tab)
        assertEquals(listOf(R.string.aovivo_tab_chat, R.string.aovivo_tab_biblia, R.string.aovivo_tab_doacoes).map { activity.getString(it) },
            (0 until tab.tabCount).map { tab.getTabAt(it)!!.text.toString() })
        val adapter = activity.findViewById<ViewPager>(R.id.pager).adapter as AoVivoPagerAdapter
        assertEquals("https://comunidadedagraca.streamchat.example/embed/chat?channel=comunidadedagraca&token=${Prefs(app).getToken()}&user=${Prefs(app).usuario!!.id}",
            adapter.urlChat)
    }

    @Test
    fun servicePagePlaysYoutubeAndAsksGuestToLoginToShare() {
        igreja()
        logout()
        val activity = start<CultoAoVivoActivity>("aovivo" to aoVivoInfo, "idYoutube" to "aBcDeFgHiJk")
        val player = activity.findViewById<ViewGroup>(R.id.frameYoutube).getChildAt(0) as TextView
        assertEquals("aBcDeFgHiJk", player.text.toString())

        activity.findViewById<View>(R.id.btnCompartilhar).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.video_compartilhar_login), dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun servicePageWithoutVideoCloses() {
        igreja()
        assertTrue(start<CultoAoVivoActivity>("aovivo" to aoVivoInfo).isFinishing)
    }

    @Test
    fun guestChatAsksNameThenReloadsOrOpensLogin() {
        igreja()
        logout()
        val activity = start<CultoAoVivoActivity>("aovivo" to aoVivoInfo, "idYoutube" to "aBcDeFgHiJk")
        lay(activity)
        val chat = activity.supportFragmentManager.fragments.filterIsInstance<WebViewFragmentChat>().single()
        val botao = chat.requireView().findViewById<Button>(R.id.btn_chat_web)
        botao.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<Button>(R.id.btn_chat_nome).performClick()
        assertEquals(activity.getString(R.string.aovivo_chat_nome_empty), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<EditText>(R.id.nome_ao_vivo_chat).setText("Ana")
        dialog.findViewById<Button>(R.id.btn_chat_nome).performClick()
        val webView = chat.requireView().findViewById<WebView>(R.id.webview)
        assertEquals("https://comunidadedagraca.streamchat.example/embed/chat?channel=comunidadedagraca&username=Ana", shadowOf(webView).lastLoadedUrl)
        assertEquals(View.GONE, botao.visibility)
        assertFalse(dialog.isShowing)

        botao.performClick()
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.btn_chat_login).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component?.className)
    }

    // --- CultosActivity ---

    @Test
    fun servicesListEachRecurrenceAndDate() {
        val activity = start<CultosActivity>("titulo" to "Cultos")
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerCultos)
        TestBackend.waitUntil { lista.adapter != null }
        lay(activity)
        assertEquals(listOf(1, 1, 2, 3, 4), (lista.adapter as ProximosAoVivoAdapter).cultos.map { it.id })
        assertEquals("Culto de Natal", lista.texts(R.id.titulo)[3])
        assertEquals("24/12/2026 às 22:00", lista.texts(R.id.dataHora)[3])
        assertTrue(lista.texts(R.id.dataHora)[2].startsWith("Quarta-feira às "))
    }

    // --- SobreIgrejaActivity ---

    @Test
    fun churchPageShowsEverySectionAndNextService() {
        igreja()
        store.add("cultos", json("""[
            {"id":8,"titulo":"Antigo","flagRecorrente":false,"data":"2000-01-02T19:00:00Z","recorrencias":[]},
            {"id":9,"titulo":"Futuro","flagRecorrente":false,"data":"2099-03-15T19:00:00Z","dataTermino":"2099-03-15T21:00:00Z","recorrencias":[]}]"""))
        val activity = start<SobreIgrejaActivity>("titulo" to "Sobre a igreja")
        assertTrue(activity.text(R.id.historia).startsWith("A Comunidade da Graça nasceu em 1998"))
        assertEquals("Rua das Flores, 120 - Centro, Curitiba - PR", activity.text(R.id.endereco))
        assertEquals("https://www.comunidadedagraca.org.br", activity.text(R.id.site))
        assertEquals("+55 41 3333-4444", activity.text(R.id.telefone))
        assertEquals(3, activity.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)

        TestBackend.waitUntil { activity.text(R.id.diaSemanaInicio).isNotEmpty() }
        assertEquals("Domingo", activity.text(R.id.diaSemanaInicio))
        assertEquals("15/03/2099", activity.text(R.id.dataCultoInicio))
        assertEquals("19:00 - 21:00", activity.text(R.id.horarioInicioCulto))

        activity.findViewById<View>(R.id.videoThumb).performClick()
        assertEquals("aBcDeFgHiJk", shadowOf(activity).nextStartedActivity.getStringExtra("video"))
        activity.findViewById<View>(R.id.cardInstagram).performClick()
        assertEquals("https://www.instagram.com/comunidadedagraca", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun churchPageHidesSectionsWithoutData() {
        igreja {
            listOf("historia", "urlVideoYoutube", "latitude", "longitude", "endereco", "site", "telefone", "imagens", "facebook", "instagram")
                .forEach { add(it, JsonNull.INSTANCE) }
        }
        val activity = start<SobreIgrejaActivity>()
        listOf(R.id.historiaLabel, R.id.historiaCard, R.id.videoIgreja, R.id.localCard, R.id.localLabel, R.id.viewPager,
            R.id.indicator, R.id.redesSociaisLabel, R.id.cardInstagram, R.id.cardFacebook)
            .forEach { assertEquals(View.GONE, activity.findViewById<View>(it).visibility) }
    }

    // --- rules ---

    private fun culto(id: Int, vararg dias: Int) =
        Culto(id, "Culto $id", null, false, dias.isNotEmpty(), null, null, dias.map { Culto.Recorrencia(it, null) })

    @Test
    fun upcomingListPutsOneOffServicesFirstThenWeekdaysFromToday() {
        val activity = Robolectric.buildActivity(AoVivoActivity::class.java).create().get()
        val hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        val ontem = (hoje + 6) % 7
        val amanha = (hoje + 1) % 7

        activity.separaCultosDiasSemana(listOf(culto(1, ontem, amanha), culto(2), culto(3, hoje)))

        val lista = (activity.findViewById<RecyclerView>(R.id.recyclerProximas).adapter as ProximosAoVivoAdapter).cultos
        assertEquals(listOf(2, 3, 1, 1), lista.map { it.id })
        assertEquals(listOf(null, hoje, amanha, ontem), lista.map { it.recorrenciaShow?.diaSemana })
    }

    @Test
    fun horaStringIs24HoursInPtBrAnd12HoursElsewhere() {
        val padrao = Locale.getDefault()
        val recorrencia = Culto.Recorrencia(0, Date((14 * 60 + 5) * 60_000L))
        try {
            Locale.setDefault(Locale("pt", "BR"))
            assertEquals("14:05", recorrencia.horaString)
            Locale.setDefault(Locale.US)
            assertEquals("02:05 PM", recorrencia.horaString)
        } finally {
            Locale.setDefault(padrao)
        }
    }

    @Test
    fun coverLinkFallsBackToYoutubeThumbnail() {
        val info = InfoCultoAoVivo(true, "abc123", "Culto", null, null, false)
        assertEquals("https://img.youtube.com/vi/abc123/hqdefault.jpg", info.coverLink)
        info.coverLink = ""
        assertEquals("https://img.youtube.com/vi/abc123/hqdefault.jpg", info.coverLink)
        info.coverLink = "http://127.0.0.1/capa.png"
        assertEquals("http://127.0.0.1/capa.png", info.coverLink)
    }

    @Test
    fun pagerTabsFollowChurchSetup() {
        val context = RuntimeEnvironment.getApplication()
        val fm = Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager
        fun adapter(json: String, logado: Boolean, chat: Boolean) =
            AoVivoPagerAdapter(context, Gson().fromJson(json, IgrejaInfo::class.java), logado, "https://chat.example/?channel=c", chat, {}, fm)
        fun abas(json: String, chat: Boolean) = adapter(json, false, chat).let { a -> (0 until a.count).map { a.getPageTitle(it) } }
        val chat = context.getString(R.string.aovivo_tab_chat)
        val biblia = context.getString(R.string.aovivo_tab_biblia)
        val doacoes = context.getString(R.string.aovivo_tab_doacoes)

        assertEquals(listOf<String>(), abas("""{"id":257}""", false))
        assertEquals(listOf(chat), abas("""{"id":257}""", true))
        assertEquals(listOf(biblia), abas("""{"id":257,"urlBibliaExterna":"https://biblia.example"}""", false))
        assertEquals(listOf(doacoes), abas("""{"id":257,"urlGatewayPagamentoExterno":"https://doe.example"}""", false))
        assertEquals(listOf(chat, biblia, doacoes), abas("""{"id":257,"urlBibliaExterna":"https://biblia.example","flagPermitirDoacao":1}""", true))

        // the chat page: the plain web page for a logged-in user, the chat with the name dialog otherwise
        assertTrue(adapter("""{"id":257}""", true, true).getItem(0) is WebViewFragment)
        assertTrue(adapter("""{"id":257}""", false, true).getItem(0) is WebViewFragmentChat)
    }
}
