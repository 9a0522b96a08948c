/*
 * Exercises the prayer wall, a single prayer page and the new-request form against TestBackend's
 * "oracoes" JSON array. Each test asserts both what the screens show and what the store holds
 * afterwards. The prayer page picks which prayer to load from Prefs' click id, so pagina stores
 * the id before building OracaoActivity. pagina then waits until the motivo text matches. Server
 * writes finish asynchronously, so every check of the store goes through waitUntil instead of
 * reading it right after a click.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
import br.com.ixnorio.igreja.TestBackend.waitUntil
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OracoesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
    }

    /**
     * Reads the store fresh on each call and returns null for a missing id, which is how a
     * deletion is detected.
     */
    private fun oracao(id: Int) = TestBackend.store.getAsJsonArray("oracoes").map { it.asJsonObject }.firstOrNull { it["id"].asInt == id }

    private fun mural(): RecyclerView {
        val mural = buildActivity(OracoesActivity::class.java, Intent().putExtra("titulo", "Mural")).setup().get()
        val recycler = mural.findViewById<RecyclerView>(R.id.recyclerOracoes)
        // The seeded wall holds three prayers; waiting for that count ensures rows 0 to 2 exist
        // before callers index them.
        waitUntil { recycler.adapter?.itemCount == 3 }
        // The list from linhas() is discarded; apply returns the recycler itself so callers can
        // use getChildAt.
        return recycler.apply { linhas() }
    }

    private fun pagina(id: Int, motivo: String): OracaoActivity {
        Prefs(app).setOnCLickID(id)
        // Waiting on the motivo text doubles as waiting for the asynchronous load of the chosen
        // prayer.
        return buildActivity(OracaoActivity::class.java).setup().get().also { t -> waitUntil { t.findViewById<TextView>(R.id.motivo).text == motivo } }
    }

    private fun View.clicar(id: Int) = findViewById<View>(id).performClick()

    private fun View.texto(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun muralAbrePedidosEOAutorExclui() {
        val lista = mural()
        val activity = lista.context as OracoesActivity
        // Row 0 keeps its options button INVISIBLE, while row 1's is used below to delete that
        // prayer.
        assertEquals(View.INVISIBLE, lista.getChildAt(0).findViewById<View>(R.id.btnOpcoes).visibility)
        lista.getChildAt(0).clicar(R.id.content)
        assertEquals(OracaoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Opening a row also records its prayer id in Prefs, which is what OracaoActivity reads to
        // know what to load.
        assertEquals(1, Prefs(app).getOnCLickID())
        // The message shortcut on the third row records id 3 the same way without the row body
        // being tapped.
        lista.getChildAt(2).clicar(R.id.envie_mensagem)
        assertEquals(3, Prefs(app).getOnCLickID())
        lista.getChildAt(1).clicar(R.id.btnOpcoes)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitUntil { lista.adapter?.itemCount == 2 && oracao(2) == null }
    }

    @Test
    fun paginaMostraPedidoEnviaMensagemECompartilha() {
        val tela = pagina(1, "Saúde")
        val raiz = tela.window.decorView
        assertEquals("João Pereira", raiz.texto(R.id.nome))
        assertEquals(View.GONE, raiz.findViewById<View>(R.id.imagemOracao).visibility)
        tela.findViewById<EditText>(R.id.comentarioEnviar).setText("Seguimos orando!")
        raiz.clicar(R.id.btnEnviarComentario)
        waitUntil { ShadowToast.getTextOfLatestToast() == tela.getString(R.string.oracao_msg_sucesso) }
        val mensagens = tela.findViewById<RecyclerView>(R.id.recyclerMensagens).linhas()
        // The message just sent is listed first, ahead of the one already seeded.
        assertEquals(listOf("Seguimos orando!", "Estamos orando por vocês, João!"), (0..1).map { mensagens[it].texto(R.id.mensagem) })
        // The store now holds two messages for prayer 1: the seeded one plus the new one.
        assertEquals(2, oracao(1)!!.getAsJsonArray("mensagens").size())
        raiz.clicar(R.id.btnCompartilhar)
        // Sharing goes through a chooser, so the shared text lives in the wrapped EXTRA_INTENT.
        val envio = shadowOf(tela).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The 17 characters are "Saúde" (5), the newline (1) and "Peço oração" (11), so the motivo
        // comes first, followed by the request text.
        assertEquals("Saúde\nPeço oração", envio.getStringExtra(Intent.EXTRA_TEXT)!!.substring(0, 17))
    }

    @Test
    fun mensagemComFalhaAvisaESemLoginPedeEntrar() {
        val tela = pagina(3, "Trabalho")
        // Removing prayer 3 after the page has loaded makes the send fail on the backend, which
        // must produce the error toast.
        TestBackend.store.getAsJsonArray("oracoes").remove(oracao(3))
        tela.window.decorView.clicar(R.id.btnEnviarComentario)
        waitUntil { ShadowToast.getTextOfLatestToast() == tela.getString(R.string.oracao_msg_erro) }
        // With no user, the next send must show the login dialog; the message is read at once,
        // without waiting on the backend.
        Prefs(app).usuario = null
        tela.window.decorView.clicar(R.id.btnEnviarComentario)
        assertEquals(tela.getString(R.string.oracao_msg_login), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        tela.window.decorView.clicar(R.id.orando)
        // While logged out, tapping orando leaves the counter text empty.
        assertEquals("", tela.window.decorView.texto(R.id.pessoasOrando))
    }

    @Test
    fun orarSobeEDesceAContagemNaPaginaENoMural() {
        val tela = pagina(3, "Trabalho")
        val raiz = tela.window.decorView
        val coracao = tela.findViewById<ImageView>(R.id.curtiOracao)
        // Two taps toggle the state: 0 to 1 with the filled heart, then back to 0 with the other
        // icon, so prayer 3 starts with nobody praying.
        for ((texto, icone) in listOf("1" to R.drawable.ic_coracaopreenchido, "0" to R.drawable.ic_contribua)) {
            raiz.clicar(R.id.orando)
            assertEquals(texto, raiz.texto(R.id.pessoasOrando))
            // createdFromResId tells which drawable resource was set, since Drawable objects
            // cannot be compared directly.
            assertEquals(icone, shadowOf(coracao.drawable).createdFromResId)
            // The screen updates at once; the stored count catches up asynchronously.
            waitUntil { oracao(3)!!["totalOrando"].asInt == texto.toInt() }
        }

        val linha = mural().getChildAt(0)
        // On the wall, prayer 1 goes from 1 to 0 and back to 1, so its orando array starts with
        // one entry.
        for (texto in listOf("0", "1")) {
            linha.clicar(R.id.curti_orando)
            assertEquals(texto, linha.texto(R.id.pessoas_orando))
            waitUntil { oracao(1)!!.getAsJsonArray("orando").size() == texto.toInt() }
        }
    }

    @Test
    fun pedidoApontaOPrimeiroCampoVazioEEnviaOCompleto() {
        val tela = buildActivity(PedidoOracaoActivity::class.java).setup().get()
        val campos = listOf(R.id.nome to R.string.pedido_oracao_nome_empty, R.id.cidade to R.string.pedido_oracao_cidade_empty,
            R.id.estado to R.string.pedido_oracao_estado_empty, R.id.motivo to R.string.pedido_oracao_motivo_empty,
            R.id.descricao to R.string.pedido_oracao_descricao_empty)
        // Each pass taps send while the current field is still blank, expects that field's
        // warning, then fills the field. The fields are therefore checked in this order, and the
        // first blank one is the one reported.
        for ((campo, aviso) in campos) {
            tela.findViewById<View>(R.id.btnEnviar).performClick()
            assertEquals(tela.getString(aviso), ShadowToast.getTextOfLatestToast())
            // Each value is "Pedido " plus the numeric view id, so every field gets a distinct
            // text.
            tela.findViewById<EditText>(campo).setText("Pedido $campo")
        }
        tela.findViewById<View>(R.id.btnEnviar).performClick()
        // The new request is expected under id 5, and its mensagem must be the text typed into
        // descricao.
        waitUntil { oracao(5)?.get("mensagem")?.asString == "Pedido ${R.id.descricao}" }
    }
}
