package br.com.ixnorio.igreja.celula

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.eventos.Endereco
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CelulasTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
    }

    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    private fun texto(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** Lays the list out so its rows exist, and returns them. */
    private fun linhas(lista: RecyclerView): List<View> {
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 480, 800)
        return (0 until lista.childCount).map { lista.getChildAt(it) }
    }

    /** The intent CelulasActivity's search button gives, with both lists from the backend. */
    private fun buscaIntent(): Intent {
        val celulas = Robolectric.buildActivity(CelulasActivity::class.java).setup().get()
        waitUntil { celulas.findViewById<RecyclerView>(R.id.recyclerCelulas).adapter != null &&
                celulas.findViewById<RecyclerView>(R.id.recyclerMinhasCelulas).adapter != null }
        celulas.findViewById<View>(R.id.btnBuscar).performClick()
        return next(celulas)
    }

    /** Opens a cell's page as the search does, and waits for the cell. */
    private fun detalhe(idCelula: Int, participante: Boolean): DetalheCelulaActivity {
        val intent = Intent(app, DetalheCelulaActivity::class.java).putExtra("idCelula", idCelula).putExtra("participante", participante)
        val activity = Robolectric.buildActivity(DetalheCelulaActivity::class.java, intent).setup().get()
        waitUntil { texto(activity, R.id.nome).isNotEmpty() }
        return activity
    }

    /** The intent the member's "meetings" button gives. */
    private fun reunioesIntent(): Intent {
        val activity = detalhe(1, true)
        activity.findViewById<View>(R.id.btnReunioes).performClick()
        var intent: Intent? = null
        waitUntil { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun celula(nome: String, categorias: Int = 0, bairro: String? = "Batel", cep: String? = "80730-000") = Celula(
        1, nome, null, null, null, (1..categorias).map { CategoriaTag(it, "Categoria $it") },
        listOf(Endereco(null, null, null, bairro, null, null, cep, null, null)), listOf(), null, null, null)

    @Test
    fun celulasDoUsuarioETodasEABuscaRecebeAsDuasListas() {
        val intent = buscaIntent()

        assertEquals(BuscaCelulasActivity::class.java.name, intent.component?.className)
        assertEquals(3, (intent.getSerializableExtra("celulas") as List<*>).size)
        assertEquals(listOf(1), (intent.getSerializableExtra("celulasParticipantes") as List<*>).map { (it as Celula).id })
    }

    @Test
    fun buscaFiltraAbreACelulaECancelaVolta() {
        val busca = Robolectric.buildActivity(BuscaCelulasActivity::class.java, buscaIntent()).setup().get()
        val lista = busca.findViewById<RecyclerView>(R.id.recyclerResultados)
        assertEquals("BUSCAR CÉLULA", busca.findViewById<SearchView>(R.id.busca).queryHint.toString())

        busca.findViewById<SearchView>(R.id.busca).setQuery("vida", true)
        assertEquals(1, lista.adapter!!.itemCount)
        linhas(lista)[0].performClick()
        val intent = next(busca)
        assertEquals(DetalheCelulaActivity::class.java.name, intent.component?.className)
        assertEquals(1, intent.getIntExtra("idCelula", 0))
        assertTrue(intent.getBooleanExtra("participante", false))

        busca.findViewById<View>(R.id.btnCancelar).performClick()
        assertTrue(busca.isFinishing)
    }

    @Test
    fun filtroPorNomeOuBairroSemDiferencaDeMaiusculas() {
        val busca = Robolectric.buildActivity(BuscaCelulasActivity::class.java, buscaIntent()).setup().get()
        val searchView = busca.findViewById<SearchView>(R.id.busca)
        val lista = busca.findViewById<RecyclerView>(R.id.recyclerResultados)

        searchView.setQuery("FAMÍLIA", false)
        assertEquals(listOf("Célula Família na Rocha"), linhas(lista).map { it.findViewById<TextView>(R.id.nome).text.toString() })
        searchView.setQuery("centro", false)
        assertEquals(listOf("Célula Adolescentes em Cristo"), linhas(lista).map { it.findViewById<TextView>(R.id.nome).text.toString() })
        searchView.setQuery("nenhuma", false)
        assertEquals(0, lista.adapter!!.itemCount)
        searchView.setQuery("", false)
        assertEquals(3, lista.adapter!!.itemCount)
    }

    @Test
    fun buscaSemAsListasMostraErroEFecha() {
        val busca = Robolectric.buildActivity(BuscaCelulasActivity::class.java).setup().get()

        assertEquals("Não foi possível carregar as Células.", ShadowToast.getTextOfLatestToast())
        assertTrue(busca.isFinishing)
    }

    @Test
    fun quemNaoParticipaPedeParaParticiparEVeAResposta() {
        val activity = detalhe(2, false)
        assertEquals("Célula Família na Rocha", texto(activity, R.id.nome))
        assertEquals("Líder: Fernanda Lima", texto(activity, R.id.lider))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnReunioes).visibility)

        activity.findViewById<View>(R.id.btnParticipar).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Pedido enviado ao líder da célula" }
        assertEquals(1, TestBackend.store.getAsJsonArray("solicitacoesCelula").size())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnParticipar).visibility)

        // a second request is refused, and the refusal is shown
        detalhe(2, false).findViewById<View>(R.id.btnParticipar).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Você já participa ou já pediu para participar desta célula" }
    }

    @Test
    fun membroAbreAsReunioesDaCelula() {
        val intent = reunioesIntent()

        assertEquals(ReunioesActivity::class.java.name, intent.component?.className)
        assertEquals("Célula Vida Nova", (intent.getSerializableExtra("celula") as Celula).nome)
        assertEquals(listOf(1, 2), (intent.getSerializableExtra("reunioes") as List<*>).map { (it as ReuniaoCelula).id })
    }

    @Test
    fun reunioesMostramCelulaTagsEAbremAReuniao() {
        val activity = Robolectric.buildActivity(ReunioesActivity::class.java, reunioesIntent()).setup().get()
        val tags = activity.findViewById<TagsLayout>(R.id.layoutTags)
        waitUntil { tags.childCount > 0 }

        assertEquals("Célula Vida Nova", texto(activity, R.id.titulo))
        assertEquals("Quartas às 20:00", texto(activity, R.id.dataHora))
        assertEquals(listOf("Jovens", "Mista", "Batel"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.textTag).text.toString() })

        val linhas = linhas(activity.findViewById(R.id.recyclerReunioes))
        assertEquals("O amor de Deus", linhas[0].findViewById<TextView>(R.id.tema).text.toString())
        linhas[1].performClick()
        val intent = next(activity)
        assertEquals(ReuniaoActivity::class.java.name, intent.component?.className)
        assertEquals(1, intent.getIntExtra("idCelula", 0))
        assertEquals(2, intent.getIntExtra("idReuniao", 0))
    }

    @Test
    fun reunioesSemExtrasMostramErroEFecham() {
        val activity = Robolectric.buildActivity(ReunioesActivity::class.java).setup().get()

        assertEquals("Não foi possível carregar os dados da Célula.", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun reuniaoMostraOsDetalhesDoBackend() {
        val intent = Intent(app, ReuniaoActivity::class.java).putExtra("idCelula", 1).putExtra("idReuniao", 2)
        val activity = Robolectric.buildActivity(ReuniaoActivity::class.java, intent).setup().get()
        waitUntil { texto(activity, R.id.tema).isNotEmpty() }

        assertEquals("Perdão", texto(activity, R.id.tema))
        assertEquals("Quarta-feira às 20:00", texto(activity, R.id.dataHora))
        assertEquals("Estudo de Mateus 18.", texto(activity, R.id.descricao))
    }

    @Test
    fun tagDoEnderecoEOCepNosEUAEOBairroNoBrasil() {
        val prefs = Prefs(app)
        prefs.setInfoIgreja(Gson().fromJson("""{"id":257,"pais":"US"}""", IgrejaInfo::class.java))
        assertEquals("80730-000", celula("Vida Nova").infoEnderecoTag(app))

        prefs.setInfoIgreja(Gson().fromJson("""{"id":257,"pais":"BR"}""", IgrejaInfo::class.java))
        assertEquals("Batel", celula("Vida Nova").infoEnderecoTag(app))
    }

    @Test
    fun tagsEmUmaLinhaQuandoOTituloOcupaDuasSenaoEmDuas() {
        fun linhasDeTags(nome: String): Int {
            val intent = Intent(app, ReunioesActivity::class.java)
                .putExtra("celula", celula(nome, categorias = 12)).putExtra("reunioes", ArrayList<ReuniaoCelula>())
            val activity = Robolectric.buildActivity(ReunioesActivity::class.java, intent).setup().get()
            val tags = activity.findViewById<TagsLayout>(R.id.layoutTags)
            waitUntil { tags.childCount == 13 }
            val decor = activity.window.decorView
            decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            decor.layout(0, 0, 480, 800)
            return (0 until tags.childCount).map { tags.getChildAt(it) }.filter { it.width > 0 }.map { it.top }.distinct().size
        }

        assertEquals(2, linhasDeTags("Vida Nova"))
        assertEquals(1, linhasDeTags("Célula ".repeat(60)))
    }
}
