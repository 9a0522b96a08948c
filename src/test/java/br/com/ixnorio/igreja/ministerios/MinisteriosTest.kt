package br.com.ixnorio.igreja.ministerios

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.projetos.ProjetoSocialActivity
import br.com.ixnorio.igreja.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MinisteriosTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // one Application per test: drop the view model factory that keeps the first one
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        TestBackend.reset()
        TestBackend.login(app)
    }

    private fun lay(v: View): View = v.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 480, measuredHeight)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun <T : Activity> abrir(c: Class<T>): T = Robolectric.buildActivity(c, Intent()).setup().get()

    @Test
    fun listaAbreMinisterioComProjetosEResponsavel() {
        val lista = Robolectric.buildActivity(MinisteriosActivity::class.java, Intent().putExtra("titulo", "Ministérios")).setup().get()
        val recycler = lista.findViewById<RecyclerView>(R.id.recyclerMinisterios)
        waitUntil { recycler.adapter?.itemCount == 3 }
        val linha = (lay(recycler) as RecyclerView).getChildAt(2)
        assertEquals("Ministério de Ação Social", linha.findViewById<TextView>(R.id.nome).text.toString())
        assertEquals("Responsável: Fernanda Lima", linha.findViewById<TextView>(R.id.responsavel).text.toString())
        linha.performClick()
        assertEquals(MinisterioActivity::class.java.name, shadowOf(lista).nextStartedActivity.component?.className)

        val tela = abrir(MinisterioActivity::class.java)
        waitUntil { text(tela, R.id.titulo) == "Ministério de Ação Social" }
        assertTrue(text(tela, R.id.description).startsWith("Levamos alimento"))
        assertEquals(View.GONE, tela.findViewById<View>(R.id.labelEventos).visibility)
        assertEquals("Fernanda Lima", text(tela, R.id.responsavel))
        val projetos = lay(tela.findViewById(R.id.recyclerProjetos)) as RecyclerView
        assertEquals(2, projetos.adapter?.itemCount)
        projetos.getChildAt(1).performClick()
        assertEquals(ProjetoSocialActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)

        val projeto = abrir(ProjetoSocialActivity::class.java)
        waitUntil { text(projeto, R.id.titulo) == "Reforço Escolar" }
    }

    @Test
    fun eventosDoMinisterioAbremECompartilharPedeLogin() {
        Prefs(app).setOnCLickID(1)
        Prefs(app).usuario = null
        val tela = abrir(MinisterioActivity::class.java)
        waitUntil { text(tela, R.id.titulo) == "Ministério de Famílias" }
        val eventos = lay(tela.findViewById(R.id.recyclerEventos)) as RecyclerView
        assertEquals(2, eventos.adapter?.itemCount)
        eventos.getChildAt(0).findViewById<View>(R.id.share).performClick()
        assertEquals(tela.getString(R.string.evento_compartilhar_login), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
        eventos.getChildAt(0).findViewById<View>(R.id.content).performClick()
        assertEquals(EventoActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)
    }

    @Test
    fun falhaAoCarregarMostraMensagem() {
        Prefs(app).setOnCLickID(99)
        val tela = abrir(MinisterioActivity::class.java)
        waitUntil { tela.findViewById<View>(R.id.msgFail).visibility == View.VISIBLE }
        assertEquals(View.GONE, tela.findViewById<View>(R.id.progress).visibility)
    }

    @Test
    fun adapterEscondeCamposVaziosEspacoOuTraco() {
        val valores = listOf(null, "", " ", "-", "  ", "Ana")
        val adapter = MinisteriosAdapter(app, valores.map { Ministerio(1, "M", null, null, null, null, it, it, it) }) { }
        val parent = FrameLayout(app)
        val visiveis = valores.indices.map { i ->
            val holder = adapter.onCreateViewHolder(parent, 0)
            adapter.onBindViewHolder(holder, i)
            listOf(holder.responsavel, holder.email, holder.telefone).map { it!!.visibility == View.VISIBLE }.distinct().single()
        }
        assertEquals(listOf(false, false, false, false, true, true), visiveis)
    }
}
