package br.com.ixnorio.igreja.noticias

import android.app.Activity
import android.content.Intent
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager.widget.ViewPager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.JsonArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NoticiasTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val locale = Locale.getDefault()
    private val zona = TimeZone.getDefault()

    @Before
    fun setUp() {
        // one Application per test: drop the view model factory that keeps the first one
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        TestBackend.reset()
        TestBackend.login(app)
        Locale.setDefault(Locale("pt", "BR"))
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"))
    }

    @After
    fun tearDown() {
        Locale.setDefault(locale)
        TimeZone.setDefault(zona)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun noticia(intent: Intent = Intent()) = Robolectric.buildActivity(NoticiaActivity::class.java, intent).setup().get()

    private fun lista() = Robolectric.buildActivity(NoticiasActivity::class.java, Intent().putExtra("titulo", "Notícias")).setup().get()

    @Test
    fun listaAbreNoticiaComImagensResumoDataLinksECompartilhar() {
        val lista = lista()
        val recycler = lista.findViewById<RecyclerView>(R.id.recycler)
        waitUntil { recycler.adapter?.itemCount == 3 }
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        recycler.layout(0, 0, 480, recycler.measuredHeight)
        recycler.getChildAt(0).performClick()
        val intent = shadowOf(lista).nextStartedActivity
        assertEquals(NoticiaActivity::class.java.name, intent.component?.className)

        val tela = noticia(intent)
        waitUntil { text(tela, R.id.titulo) == "Inscrições abertas para a Conferência de Jovens" }
        assertEquals(2, tela.findViewById<ViewPager>(R.id.pager).adapter?.count)
        assertEquals("Garanta sua vaga no primeiro lote.", text(tela, R.id.resumo))
        assertEquals("15 de Dezembro de 2026 às 10:30", text(tela, R.id.data))
        assertTrue(tela.findViewById<TextView>(R.id.conteudo).movementMethod is LinkMovementMethod)
        tela.findViewById<View>(R.id.contentShare).performClick()
        val envio = shadowOf(tela).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, envio.action)
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("/257/compartilhamento/noticia/1/1"))
    }

    @Test
    fun resumoVazioEscondidoEDataForaDePtBrEmDozeHoras() {
        Locale.setDefault(Locale.US)
        Prefs(app).setOnCLickID(3)
        val tela = noticia()
        waitUntil { text(tela, R.id.titulo) == "Horários dos cultos de fim de ano" }
        assertEquals(View.GONE, tela.findViewById<View>(R.id.resumo).visibility)
        assertEquals("08 de Dezembro de 2026 às 06:45 PM", text(tela, R.id.data))
    }

    @Test
    fun listaVaziaMostraFalha() {
        TestBackend.store.add("noticias", JsonArray())
        val lista = lista()
        waitUntil { lista.findViewById<View>(R.id.msgFail).visibility == View.VISIBLE }
    }

    @Test
    fun falhaNaBuscaUsaANoticiaRecebidaSenaoAvisaEFecha() {
        Prefs(app).setOnCLickID(99)
        val recebida = Noticia(99, "Notícia recebida", null, "<p>texto</p>", null, null, "2026-12-20T12:15:00-0300")
        val tela = noticia(Intent().putExtra("noticia", recebida))
        waitUntil { text(tela, R.id.titulo) == "Notícia recebida" }
        assertEquals("20 de Dezembro de 2026 às 12:15", text(tela, R.id.data))

        val vazia = noticia()
        waitUntil { vazia.isFinishing }
        assertEquals(vazia.getString(R.string.noticia_erro), ShadowToast.getTextOfLatestToast())
    }
}
