package br.com.ixnorio.igreja.devocional

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.PdfViewerActivity
import br.com.ixnorio.igreja.utils.Prefs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DevocionaisTest {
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

    private fun lay(v: RecyclerView) = v.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 480, measuredHeight)
    }

    @Test
    fun listaAbreDevocionalComTagsArquivosECompartilhar() {
        val lista = Robolectric.buildActivity(DevocionaisActivity::class.java, Intent().putExtra("titulo", "Devocionais")).setup().get()
        val recycler = lista.findViewById<RecyclerView>(R.id.recyclerDevocionais)
        waitUntil { recycler.adapter?.itemCount == 3 }
        lay(recycler).getChildAt(0).performClick()
        val intent = shadowOf(lista).nextStartedActivity
        assertEquals(DevocionalActivity::class.java.name, intent.component?.className)

        val tela = Robolectric.buildActivity(DevocionalActivity::class.java, intent).setup().get()
        waitUntil { text(tela, R.id.titulo) == "Descanso em meio à correria" }
        assertEquals("17 de Dezembro de 2026 às 06:00", text(tela, R.id.dataDevocional))
        assertTrue(text(tela, R.id.conteudo).contains("Mateus 11:28"))
        val tags = tela.findViewById<ViewGroup>(R.id.layoutTags)
        assertEquals(listOf("FÉ", "DESCANSO"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.textTag).text.toString() })

        lay(tela.findViewById(R.id.recyclerArquivos)).getChildAt(0).performClick()
        val pdf = shadowOf(tela).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component?.className)
        val viewer = Robolectric.buildActivity(PdfViewerActivity::class.java, pdf).setup().get()
        assertEquals("https://www.comunidadedagraca.org.br/estudos/devocional-descanso.pdf",
            shadowOf(viewer.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        tela.findViewById<View>(R.id.contentShare).performClick()
        val envio = shadowOf(tela).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Descanso em meio à correria"))
    }

    @Test
    fun falhaNaBuscaUsaORecebidoComHoraDoMeioDia() {
        Prefs(app).setOnCLickID(99)
        val recebido = Devocional(99, "Recebido", "<p>texto</p>", "2026-12-20T12:30:00-0300", null,
            listOf(CategoriaTag(1, "Fé")), null)
        val tela = Robolectric.buildActivity(DevocionalActivity::class.java, Intent().putExtra("devocional", recebido)).setup().get()
        waitUntil { text(tela, R.id.titulo) == "Recebido" }
        assertEquals("20 de Dezembro de 2026 às 12:30", text(tela, R.id.dataDevocional))
        assertEquals(View.GONE, tela.findViewById<View>(R.id.recyclerArquivos).visibility)
    }
}
