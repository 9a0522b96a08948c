/*
 * Covers the ministry list, the ministry detail with its projects and events, the failure message
 * and the adapter's rule for hiding empty contact fields. The detail screen is built with no
 * extras, so the ministry it shows comes from the id stored in Prefs, which the second test sets
 * directly through setOnCLickID. Each step waits for the asynchronous load, clicks a row and
 * checks the class of the next started activity.
 */
package br.com.ixnorio.igreja.ministerios

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.projetos.ProjetoSocialActivity
import br.com.ixnorio.igreja.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlinx.android.synthetic.main.activity_ministerio.*
import kotlinx.android.synthetic.main.activity_ministerios.*

@RunWith(RobolectricTestRunner::class)
class MinisteriosTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
    }

    @Test
    fun listaAbreMinisterioEProjeto() {
        val lista = buildActivity(MinisteriosActivity::class.java, Intent().putExtra("titulo", "Ministérios")).setup().get()
        // Three seeded ministries are expected; row 2 is the one checked below.
        waitUntil { lista.recyclerMinisterios.adapter?.itemCount == 3 }
        val linha = lista.recyclerMinisterios.linhas()[2]
        assertEquals("Responsável: Fernanda Lima", linha.findViewById<TextView>(R.id.responsavel).text.toString())
        linha.performClick()
        assertEquals(MinisterioActivity::class.java.name, shadowOf(lista).nextStartedActivity.component?.className)

        // The screen is built with no extras, so it works from the id left in Prefs.
        val tela = buildActivity(MinisterioActivity::class.java).setup().get()
        waitUntil { tela.titulo.text == "Ministério de Ação Social" }
        // Only the first 16 characters are compared, so the rest of the description can change.
        assertEquals("Levamos alimento", tela.description.text.substring(0, 16))
        // This ministry has no events, so the events label is hidden.
        assertEquals(View.GONE, tela.labelEventos.visibility)
        assertEquals("Fernanda Lima", tela.responsavel.text)
        tela.recyclerProjetos.linhas()[1].performClick()
        assertEquals(ProjetoSocialActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)
        val projeto = buildActivity(ProjetoSocialActivity::class.java).setup().get()
        waitUntil { projeto.findViewById<TextView>(R.id.titulo).text == "Reforço Escolar" }
    }

    @Test
    fun eventosAbremECompartilharPedeLoginEFalhaAvisa() {
        Prefs(app).setOnCLickID(1)
        // The user is cleared before the screen is built, so sharing an event must ask for login.
        Prefs(app).usuario = null
        val tela = buildActivity(MinisterioActivity::class.java).setup().get()
        waitUntil { tela.recyclerEventos.adapter?.itemCount == 2 }
        // The share and content views of the same row are separate click targets: one shows the
        // login dialog, the other opens EventoActivity.
        tela.recyclerEventos.linhas()[0].findViewById<View>(R.id.share).performClick()
        assertEquals(tela.getString(R.string.evento_compartilhar_login), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        tela.recyclerEventos.linhas()[0].findViewById<View>(R.id.content).performClick()
        assertEquals(EventoActivity::class.java.name, shadowOf(tela).nextStartedActivity.component?.className)

        // Id 99 makes the fetch fail, and the screen then shows msgFail.
        Prefs(app).setOnCLickID(99)
        val falha = buildActivity(MinisterioActivity::class.java).setup().get()
        waitUntil { falha.msgFail.visibility == View.VISIBLE }
    }

    @Test
    fun adapterEscondeVazioEspacoETraco() {
        val valores = listOf(null, "", " ", "-", "  ", "Ana")
        // Each value is used for the responsible person, email and phone of its own ministry, so
        // every row tests one input across all three fields.
        val adapter = MinisteriosAdapter(app, valores.map { Ministerio(1, "M", null, null, null, null, it, it, it) }) { }
        val visiveis = valores.indices.map { i ->
            val h = adapter.onCreateViewHolder(FrameLayout(app), 0).also { adapter.onBindViewHolder(it, i) }
            // distinct().single() fails unless the three fields share one visibility, which gives
            // one boolean per row.
            listOf(h.responsavel, h.email, h.telefone).map { it!!.visibility == View.VISIBLE }.distinct().single()
        }
        // null, empty, a single space and "-" are hidden, while two spaces and a real name stay
        // visible.
        assertEquals(listOf(false, false, false, false, true, true), visiveis)
    }
}
