/*
 * Drives the news list and the single-news screen under Robolectric against TestBackend's seeded
 * store. The tests check that a tapped row opens the full item, how the date is formatted per
 * locale, and how the summary and share link behave. They also check how an empty list and a
 * missing item are reported. setUp resets the backend and logs in before each test, then forces
 * the pt-BR locale and the São Paulo time zone so formatted dates are stable. tearDown puts back
 * the values captured when the test instance was built.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.JsonArray
import kotlinx.android.synthetic.main.activity_noticia.*
import kotlinx.android.synthetic.main.activity_noticias.*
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
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NoticiasTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Captured when the test instance is built, before setUp changes them, so tearDown can restore
     * the JVM-wide defaults.
     */
    private val locale = Locale.getDefault()
    private val zona = TimeZone.getDefault()

    @Before
    fun setUp() {
        TestBackend.reset()
        // Runs after reset so the login lands in a fresh store.
        TestBackend.login(app)
        Locale.setDefault(Locale("pt", "BR"))
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TimeZone.setDefault(zona)
    }

    /**
     * The default empty Intent carries no news extra, so callers set Prefs' click id first when
     * they rely on it.
     */
    private fun noticia(intent: Intent = Intent()) = buildActivity(NoticiaActivity::class.java, intent).setup().get()

    @Test
    fun listaAbreNoticiaCompleta() {
        val lista = buildActivity(NoticiasActivity::class.java, Intent().putExtra("titulo", "Notícias")).setup().get()
        // Loading is asynchronous; the wait holds until all three seeded news rows are in the
        // adapter.
        waitUntil { lista.recycler.adapter?.itemCount == 3 }
        lista.recycler.linhas()[0].performClick()
        // Reuses the intent the list actually fired, so the detail screen gets exactly the extras
        // the click put in.
        val tela = noticia(shadowOf(lista).nextStartedActivity)
        waitUntil { tela.titulo.text == "Inscrições abertas para a Conferência de Jovens" }
        assertEquals(2, tela.pager.adapter?.count)
        assertEquals("Garanta sua vaga no primeiro lote.", tela.resumo.text.toString())
        // Under pt-BR the hour is in 24-hour form; compare the US case below, where 18:45 becomes
        // "06:45 PM".
        assertEquals("15 de Dezembro de 2026 às 10:30", tela.data.text)
        assertTrue(tela.conteudo.movementMethod is LinkMovementMethod)
        tela.contentShare.performClick()
        // Only the path tail is checked, so the host part of the share link is not pinned by this
        // test.
        assertTrue(shadowOf(tela).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/257/compartilhamento/noticia/1/1"))
    }

    @Test
    fun resumoVazioEscondidoEHoraDozeForaDePtBr() {
        // Overrides setUp's pt-BR for this test only; tearDown still restores the original
        // default.
        Locale.setDefault(Locale.US)
        Prefs(app).setOnCLickID(3)
        val tela = noticia()
        waitUntil { tela.titulo.text == "Horários dos cultos de fim de ano" }
        assertEquals(View.GONE, tela.resumo.visibility)
        // The month name stays Portuguese while the time switches to 12-hour with an AM/PM marker,
        // so only the time part follows the default locale.
        assertEquals("08 de Dezembro de 2026 às 06:45 PM", tela.data.text)
    }

    @Test
    fun falhasMostramMensagemItemRecebidoOuAvisoEFecha() {
        // Replacing "noticias" with an empty array leaves the list with nothing to show, which
        // must make msgFail visible.
        TestBackend.store.add("noticias", JsonArray())
        val lista = buildActivity(NoticiasActivity::class.java).setup().get()
        waitUntil { lista.msgFail.visibility == View.VISIBLE }

        Prefs(app).setOnCLickID(99)
        // The date carries an explicit -0300 offset, which matches the São Paulo zone set in
        // setUp, so it renders as 12:15 unchanged.
        val recebida = Noticia(99, "Recebida", null, "<p>x</p>", null, null, "2026-12-20T12:15:00-0300")
        val tela = noticia(Intent().putExtra("noticia", recebida))
        waitUntil { tela.titulo.text == "Recebida" }
        assertEquals("20 de Dezembro de 2026 às 12:15", tela.data.text)
        // No extra this time, and "noticias" was emptied above, so stored id 99 cannot be found;
        // the screen must toast noticia_erro and finish.
        val vazia = noticia()
        waitUntil { vazia.isFinishing }
        assertEquals(vazia.getString(R.string.noticia_erro), ShadowToast.getTextOfLatestToast())
    }
}
