/*
 * Exercises the cell screens against the local backend as the logged-in default user. The cell
 * list hands both lists to the search screen, search filters results and opens details, and
 * details either request membership or open meetings. The meeting screens show tags and details.
 * Helpers open activities with typed extras, wait on the paused looper and capture started
 * intents, so each screen can be rebuilt from the intent the previous one sent.
 */
package br.com.ixnorio.igreja.celula

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CelulasTest {
    /**
     * A getter, so each access returns the Application of the test currently running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Resets first, so a membership request written by one test does not make the next test
        // see a duplicate.
        TestBackend.reset()
        TestBackend.login(app)
    }

    /**
     * Int and Boolean values go through their own putExtra overloads so that getIntExtra and
     * getBooleanExtra can read them; any other value must be Serializable or the cast throws.
     */
    private inline fun <reified T : Activity> abre(vararg extras: Pair<String, Any>): T {
        val intent = Intent(app, T::class.java)
        extras.forEach { (k, v) -> if (v is Int) intent.putExtra(k, v) else if (v is Boolean) intent.putExtra(k, v) else intent.putExtra(k, v as java.io.Serializable) }
        return Robolectric.buildActivity(T::class.java, intent).setup().get()
    }

    private fun texto(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun nomes(lista: RecyclerView) = lista.linhas().map { it.findViewById<TextView>(R.id.nome).text.toString() }

    /**
     * nextStartedActivity hands out each started intent only once, so the intent is kept inside
     * the same check that sees it.
     */
    private fun proxima(a: Activity): Intent {
        var intent: Intent? = null
        waitUntil { shadowOf(a).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /**
     * Both lists must load before the click, because the search intent carries all cells and the
     * user's cells as extras.
     */
    private fun buscaIntent(): Intent {
        val a = abre<CelulasActivity>()
        waitUntil { a.findViewById<RecyclerView>(R.id.recyclerMinhasCelulas).adapter != null }
        waitUntil { a.findViewById<RecyclerView>(R.id.recyclerCelulas).adapter != null }
        a.findViewById<View>(R.id.btnBuscar).performClick()
        return proxima(a)
    }

    /**
     * The name text is filled only after the detail load answers, so the returned screen is ready
     * to be clicked.
     */
    private fun detalhe(id: Int, participante: Boolean) = abre<DetalheCelulaActivity>("idCelula" to id, "participante" to participante)
        .also { a -> waitUntil { texto(a, R.id.nome).isNotEmpty() } }

    /**
     * Builds a local cell with id 1, categorias numbered tags and one address holding only a
     * neighborhood and a postal code; 1..0 is an empty range, so there are no tags by default.
     */
    private fun celula(nome: String, categorias: Int = 0) = Celula(1, nome, null, null, null, (1..categorias).map { CategoriaTag(it, "Categoria $it") },
        listOf(Endereco(null, null, null, "Batel", null, null, "80730-000", null, null)), listOf(), null, null, null)

    @Test
    fun celulasDoUsuarioETodasEABuscaComAsDuas() {
        val intent = buscaIntent()
        assertEquals(BuscaCelulasActivity::class.java.name, intent.component?.className)
        // Three cells in all, and only id 1 is among the user's cells.
        assertEquals(3, (intent.getSerializableExtra("celulas") as List<*>).size)
        assertEquals(listOf(1), (intent.getSerializableExtra("celulasParticipantes") as List<*>).map { (it as Celula).id })
    }

    @Test
    fun buscaAbreACelulaECancelaVolta() {
        val busca = Robolectric.buildActivity(BuscaCelulasActivity::class.java, buscaIntent()).setup().get()
        assertEquals("BUSCAR CÉLULA", busca.findViewById<SearchView>(R.id.busca).queryHint.toString())
        // "vida" matches a single row, cell 1, which the user belongs to; hence participante is
        // true.
        busca.findViewById<SearchView>(R.id.busca).setQuery("vida", true)
        busca.findViewById<RecyclerView>(R.id.recyclerResultados).linhas().single().performClick()
        val intent = shadowOf(busca).nextStartedActivity
        assertEquals(DetalheCelulaActivity::class.java.name, intent.component?.className)
        assertEquals(1, intent.getIntExtra("idCelula", 0))
        assertTrue(intent.getBooleanExtra("participante", false))
        busca.findViewById<View>(R.id.btnCancelar).performClick()
        assertTrue(busca.isFinishing)
    }

    @Test
    fun filtroPorNomeOuBairroSemMaiusculasEVazioMostraTodas() {
        val busca = Robolectric.buildActivity(BuscaCelulasActivity::class.java, buscaIntent()).setup().get()
        val campo = busca.findViewById<SearchView>(R.id.busca)
        val lista = busca.findViewById<RecyclerView>(R.id.recyclerResultados)
        // An upper-case query still matches. The second query finds a cell by neighborhood rather
        // than by name, and an empty query restores all three.
        campo.setQuery("FAMÍLIA", false)
        assertEquals(listOf("Célula Família na Rocha"), nomes(lista))
        campo.setQuery("centro", false)
        assertEquals(listOf("Célula Adolescentes em Cristo"), nomes(lista))
        campo.setQuery("", false)
        assertEquals(3, lista.adapter!!.itemCount)
    }

    @Test
    fun semExtrasBuscaEReunioesMostramErroEFecham() {
        // Without the list extras, both screens toast an error and finish during setup.
        assertTrue(abre<BuscaCelulasActivity>().isFinishing)
        assertEquals("Não foi possível carregar as Células.", ShadowToast.getTextOfLatestToast())
        assertTrue(abre<ReunioesActivity>().isFinishing)
        assertEquals("Não foi possível carregar os dados da Célula.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun naoMembroPedeParaParticiparEMembroAbreAsReunioes() {
        val a = detalhe(2, false)
        assertEquals("Líder: Fernanda Lima", texto(a, R.id.lider))
        a.findViewById<View>(R.id.btnParticipar).performClick()
        // The request lands in the backend store as exactly one entry.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Pedido enviado ao líder da célula" }
        assertEquals(1, TestBackend.store.getAsJsonArray("solicitacoesCelula").size())
        // A fresh detail screen that asks again gets the backend's duplicate answer instead.
        detalhe(2, false).findViewById<View>(R.id.btnParticipar).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Você já participa ou já pediu para participar desta célula" }

        val membro = detalhe(1, true)
        // A member has no join button, and the meetings button passes the cell and its two
        // meetings.
        assertEquals(View.GONE, membro.findViewById<View>(R.id.btnParticipar).visibility)
        membro.findViewById<View>(R.id.btnReunioes).performClick()
        val intent = proxima(membro)
        assertEquals("Célula Vida Nova", (intent.getSerializableExtra("celula") as Celula).nome)
        assertEquals(2, (intent.getSerializableExtra("reunioes") as List<*>).size)
    }

    @Test
    fun reunioesMostramCelulaETagsEAbremAReuniao() {
        val reunioes = detalhe(1, true).also { it.findViewById<View>(R.id.btnReunioes).performClick() }
        // Built from the captured intent, so it shows the real cell and its meetings.
        val a = Robolectric.buildActivity(ReunioesActivity::class.java, proxima(reunioes)).setup().get()
        val tags = a.findViewById<TagsLayout>(R.id.layoutTags)
        waitUntil { tags.childCount > 0 }
        assertEquals("Quartas às 20:00", texto(a, R.id.dataHora))
        // Category tags come first and the address tag last.
        assertEquals(listOf("Jovens", "Mista", "Batel"), (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.textTag).text.toString() })
        // The second row is meeting 2 of cell 1.
        a.findViewById<RecyclerView>(R.id.recyclerReunioes).linhas()[1].performClick()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals(listOf(1, 2), listOf(intent.getIntExtra("idCelula", 0), intent.getIntExtra("idReuniao", 0)))
    }

    @Test
    fun reuniaoMostraOsDetalhes() {
        val a = abre<ReuniaoActivity>("idCelula" to 1, "idReuniao" to 2)
        waitUntil { texto(a, R.id.tema) == "Perdão" }
        assertEquals("Quarta-feira às 20:00", texto(a, R.id.dataHora))
    }

    @Test
    fun tagDoEnderecoECepNosEUAEBairroNoBrasil() {
        // infoEnderecoTag reads the church's country from Prefs: the postal code in the US, the
        // neighborhood in Brazil.
        Prefs(app).setInfoIgreja(Gson().fromJson("""{"id":257,"pais":"US"}""", IgrejaInfo::class.java))
        assertEquals("80730-000", celula("A").infoEnderecoTag(app))
        Prefs(app).setInfoIgreja(Gson().fromJson("""{"id":257,"pais":"BR"}""", IgrejaInfo::class.java))
        assertEquals("Batel", celula("A").infoEnderecoTag(app))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tagsEmUmaLinhaComTituloDeDuasSenaoEmDuas() {
        // Opens the meetings screen with 12 category tags plus the address tag, giving 13
        // children. It lays the screen out at 480×800 and counts distinct row tops among the tags
        // that were given a width. Native graphics mode gives the text real widths.
        fun linhasDeTags(nome: String): Int {
            val a = abre<ReunioesActivity>("celula" to celula(nome, 12), "reunioes" to ArrayList<ReuniaoCelula>())
            val tags = a.findViewById<TagsLayout>(R.id.layoutTags)
            waitUntil { tags.childCount == 13 }
            a.window.decorView.run { measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)); layout(0, 0, 480, 800) }
            return (0 until tags.childCount).map { tags.getChildAt(it) }.filter { it.width > 0 }.map { it.top }.distinct().size
        }
        // A short title leaves room for two rows of tags; a title this long leaves room for only
        // one.
        assertEquals(2, linhasDeTags("Vida Nova"))
        assertEquals(1, linhasDeTags("Célula ".repeat(60)))
    }
}
