/*
 * Drives the devotional list, detail, PDF and share screens under Robolectric against TestBackend,
 * with locale and time zone pinned so that formatted dates come out the same on any machine. Each
 * step builds an activity, waits for its asynchronous load with waitUntil, clicks a row and then
 * builds the next activity from the intent the previous one started, so screens are checked in the
 * order a user reaches them. The second test covers a failed fetch by id, where the screen shows
 * the devotional passed in its intent.
 */
package br.com.ixnorio.igreja.devocional

import android.content.Intent
import android.view.View
import android.widget.TextView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.PdfViewerActivity
import br.com.ixnorio.igreja.utils.Prefs
import kotlinx.android.synthetic.main.activity_devocionais.*
import kotlinx.android.synthetic.main.activity_devocional.*
import kotlinx.android.synthetic.main.activity_pdf_viewer.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DevocionaisTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The JVM defaults are captured when the test instance is created, so tearDown can put them
     * back and later tests are not left running in the pinned locale and zone.
     */
    private val locale = Locale.getDefault()
    private val zona = TimeZone.getDefault()

    @Before
    fun setUp() {
        // The backend is reset before login, so every test starts from the same seeded data with a
        // logged-in user.
        TestBackend.reset()
        TestBackend.login(app)
        // The month names, the "de … às" wording and the hour in the asserted date text all depend
        // on this locale and zone.
        Locale.setDefault(Locale("pt", "BR"))
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TimeZone.setDefault(zona)
    }

    @Test
    fun listaAbreDevocionalComTagsArquivosECompartilhar() {
        val lista = buildActivity(DevocionaisActivity::class.java, Intent().putExtra("titulo", "Devocionais")).setup().get()
        // Loading is asynchronous, so the test polls until all three seeded rows are bound before
        // it clicks.
        waitUntil { lista.recyclerDevocionais.adapter?.itemCount == 3 }
        lista.recyclerDevocionais.linhas()[0].performClick()
        // The detail screen is built from the exact intent the list started, so whatever extras
        // the row click sets are the ones the screen reads.
        val tela = buildActivity(DevocionalActivity::class.java, shadowOf(lista).nextStartedActivity).setup().get()
        waitUntil { tela.titulo.text == "Descanso em meio à correria" }
        assertEquals("17 de Dezembro de 2026 às 06:00", tela.dataDevocional.text)
        assertTrue(tela.conteudo.text.contains("Mateus 11:28"))
        // Only the first two tag views are read; the assertion shows they come out in upper case
        // and in backend order.
        assertEquals(listOf("FÉ", "DESCANSO"), (0..1).map { tela.layoutTags.getChildAt(it).findViewById<TextView>(R.id.textTag).text })

        tela.recyclerArquivos.linhas()[0].performClick()
        val pdf = buildActivity(PdfViewerActivity::class.java, shadowOf(tela).nextStartedActivity).setup().get()
        assertEquals("https://www.comunidadedagraca.org.br/estudos/devocional-descanso.pdf", shadowOf(pdf.webview).lastLoadedUrl)
        tela.contentShare.performClick()
        // Sharing goes through a chooser, so the real send intent is the one wrapped in
        // EXTRA_INTENT, and its text must begin with the title.
        val envio = shadowOf(tela).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Descanso em meio à correria"))
    }

    @Test
    fun falhaNaBuscaUsaORecebidoComHoraDoMeioDia() {
        // Id 99 is what makes the fetch fail, which sends the screen down the path that uses the
        // Devocional from the intent.
        Prefs(app).setOnCLickID(99)
        val recebido = Devocional(99, "Recebido", "<p>x</p>", "2026-12-20T12:30:00-0300", null, listOf(CategoriaTag(1, "Fé")), null)
        val tela = buildActivity(DevocionalActivity::class.java, Intent().putExtra("devocional", recebido)).setup().get()
        waitUntil { tela.titulo.text == "Recebido" }
        // The timestamp's −0300 offset matches the pinned zone at that date, so 12:30 is shown
        // unchanged. Because the devotional has no files, the file list is hidden.
        assertEquals("20 de Dezembro de 2026 às 12:30", tela.dataDevocional.text)
        assertEquals(View.GONE, tela.recyclerArquivos.visibility)
    }
}
