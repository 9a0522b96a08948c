package br.com.ixnorio.igreja.oracoes

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OracoesTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // one Application per test: drop the view model factory that keeps the first one
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        TestBackend.reset()
        TestBackend.login(app)
    }

    private fun lay(v: RecyclerView) = v.apply {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 480, measuredHeight)
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun oracao(id: Int): JsonObject? =
        TestBackend.store.getAsJsonArray("oracoes").map { it.asJsonObject }.firstOrNull { it.get("id").asInt == id }

    private fun pagina(id: Int, motivo: String): OracaoActivity {
        Prefs(app).setOnCLickID(id)
        val tela = Robolectric.buildActivity(OracaoActivity::class.java, Intent()).setup().get()
        waitUntil { text(tela, R.id.motivo) == motivo }
        return tela
    }

    @Test
    fun muralAbrePedidosEOAutorExclui() {
        val mural = Robolectric.buildActivity(OracoesActivity::class.java, Intent().putExtra("titulo", "Mural")).setup().get()
        val recycler = mural.findViewById<RecyclerView>(R.id.recyclerOracoes)
        waitUntil { recycler.adapter?.itemCount == 3 }
        lay(recycler)
        assertEquals("João Pereira", recycler.getChildAt(0).findViewById<TextView>(R.id.nome).text.toString())
        assertEquals(View.INVISIBLE, recycler.getChildAt(0).findViewById<View>(R.id.btnOpcoes).visibility)

        recycler.getChildAt(0).findViewById<View>(R.id.content).performClick()
        assertEquals(OracaoActivity::class.java.name, shadowOf(mural).nextStartedActivity.component?.className)
        assertEquals(1, Prefs(app).getOnCLickID())
        recycler.getChildAt(2).findViewById<View>(R.id.envie_mensagem).performClick()
        assertEquals(OracaoActivity::class.java.name, shadowOf(mural).nextStartedActivity.component?.className)
        assertEquals(3, Prefs(app).getOnCLickID())

        recycler.getChildAt(1).findViewById<View>(R.id.btnOpcoes).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitUntil { recycler.adapter?.itemCount == 2 }
        assertEquals(null, oracao(2))
    }

    @Test
    fun paginaMostraPedidoEMensagensEnviaMensagemECompartilha() {
        val tela = pagina(1, "Saúde")
        assertTrue(text(tela, R.id.msgOracao).startsWith("Peço oração"))
        assertEquals("João Pereira", text(tela, R.id.nome))
        assertEquals(View.GONE, tela.findViewById<View>(R.id.imagemOracao).visibility)
        val mensagens = tela.findViewById<RecyclerView>(R.id.recyclerMensagens)
        assertEquals(1, mensagens.adapter?.itemCount)

        tela.findViewById<EditText>(R.id.comentarioEnviar).setText("Seguimos orando!")
        tela.findViewById<View>(R.id.btnEnviarComentario).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == tela.getString(R.string.oracao_msg_sucesso) }
        assertEquals("Seguimos orando!", lay(mensagens).getChildAt(0).findViewById<TextView>(R.id.mensagem).text.toString())
        assertEquals("", text(tela, R.id.comentarioEnviar))
        assertEquals(2, oracao(1)!!.getAsJsonArray("mensagens").size())

        tela.findViewById<View>(R.id.btnCompartilhar).performClick()
        val envio = shadowOf(tela).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Saúde\nPeço oração"))
    }

    @Test
    fun mensagemComFalhaAvisaESemLoginPedeEntrar() {
        val tela = pagina(3, "Trabalho")
        TestBackend.store.getAsJsonArray("oracoes").remove(oracao(3))
        tela.findViewById<View>(R.id.btnEnviarComentario).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == tela.getString(R.string.oracao_msg_erro) }

        Prefs(app).usuario = null
        tela.findViewById<View>(R.id.btnEnviarComentario).performClick()
        assertEquals(tela.getString(R.string.oracao_msg_login),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun orarSobeEDesceAContagemNaPaginaENoBackend() {
        val tela = pagina(3, "Trabalho")
        val coracao = tela.findViewById<ImageView>(R.id.curtiOracao)
        assertEquals("", text(tela, R.id.pessoasOrando))
        tela.findViewById<View>(R.id.orando).performClick()
        assertEquals("1", text(tela, R.id.pessoasOrando))
        assertEquals(R.drawable.ic_coracaopreenchido, shadowOf(coracao.drawable).createdFromResId)
        waitUntil { oracao(3)!!.get("totalOrando").asInt == 1 }

        tela.findViewById<View>(R.id.orando).performClick()
        assertEquals("0", text(tela, R.id.pessoasOrando))
        assertEquals(R.drawable.ic_contribua, shadowOf(coracao.drawable).createdFromResId)
        waitUntil { oracao(3)!!.get("totalOrando").asInt == 0 }
    }

    @Test
    fun orarNoMuralSobeEDesceAContagemDaLinha() {
        val mural = Robolectric.buildActivity(OracoesActivity::class.java, Intent()).setup().get()
        val recycler = mural.findViewById<RecyclerView>(R.id.recyclerOracoes)
        waitUntil { recycler.adapter?.itemCount == 3 }
        val linha = lay(recycler).getChildAt(0)
        val contagem = linha.findViewById<TextView>(R.id.pessoas_orando)
        val coracao = linha.findViewById<ImageView>(R.id.curti_orando)
        assertEquals("1", contagem.text.toString())
        assertEquals(2, coracao.tag)
        coracao.performClick()
        assertEquals("0", contagem.text.toString())
        assertEquals(1, coracao.tag)
        waitUntil { oracao(1)!!.getAsJsonArray("orando").size() == 0 }
        coracao.performClick()
        assertEquals("1", contagem.text.toString())
        waitUntil { oracao(1)!!.getAsJsonArray("orando").size() == 1 }
    }

    @Test
    fun pedidoApontaOPrimeiroCampoVazioNaOrdem() {
        val tela = Robolectric.buildActivity(PedidoOracaoActivity::class.java, Intent()).setup().get()
        val campos = listOf(R.id.nome to R.string.pedido_oracao_nome_empty, R.id.cidade to R.string.pedido_oracao_cidade_empty,
            R.id.estado to R.string.pedido_oracao_estado_empty, R.id.motivo to R.string.pedido_oracao_motivo_empty,
            R.id.descricao to R.string.pedido_oracao_descricao_empty)
        for ((campo, aviso) in campos) {
            tela.findViewById<View>(R.id.btnEnviar).performClick()
            assertEquals(tela.getString(aviso), ShadowToast.getTextOfLatestToast())
            tela.findViewById<EditText>(campo).setText("x")
        }
    }

    @Test
    fun pedidoCompletoEGuardadoPeloBackend() {
        val tela = Robolectric.buildActivity(PedidoOracaoActivity::class.java, Intent().putExtra("titulo", "Pedido")).setup().get()
        listOf(R.id.nome to "Carlos Lima", R.id.cidade to "Curitiba", R.id.estado to "PR", R.id.motivo to "Saúde",
            R.id.descricao to "Pela saúde da minha avó").forEach { (campo, valor) -> tela.findViewById<EditText>(campo).setText(valor) }
        tela.findViewById<View>(R.id.btnEnviar).performClick()
        waitUntil { oracao(5) != null }
        val guardado = oracao(5)!!
        assertEquals(listOf("Carlos Lima", "Curitiba", "PR", "Saúde", "Pela saúde da minha avó"),
            listOf("nome", "cidade", "estado", "motivo", "mensagem").map { guardado.get(it).asString })
    }
}
