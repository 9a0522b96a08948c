package br.com.ixnorio.igreja.main

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.cultos.CultosActivity
import br.com.ixnorio.igreja.igreja.SobreIgrejaActivity
import br.com.ixnorio.igreja.utils.Prefs
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val locale = Locale.getDefault()

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.reset()
        Locale.setDefault(Locale("pt", "BR"))
    }

    @After
    fun tearDown() = Locale.setDefault(locale)

    private fun main(intent: Intent? = null) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun item(codigo: String, login: Boolean) = ItemMenu(1, codigo, "Cultos", "Services", null, null, login)

    @Test
    fun mainShowsTheMenuAndVerseAndOpensAnItemWithItsTitle() {
        val activity = main()
        val lista = activity.findViewById<ListView>(R.id.listaMenu)
        val menu = TestBackend.store.getAsJsonArray("menu")
        TestBackend.waitUntil { lista.adapter?.count == menu.size() && Prefs(activity).getVersiculo() != null && Prefs(activity).getInfoIgreja() != null }

        val titulos = (0 until lista.adapter.count).map { lista.adapter.getItem(it) }
        assertEquals(menu.map { it.asJsonObject.get("nomePortuguesBrasil").asString }, titulos)
        val versiculo = TestBackend.store.getAsJsonArray("versiculos")[0].asJsonObject
        assertEquals(versiculo.get("texto").asString, activity.findViewById<TextView>(R.id.versiculoTexto).text.toString())
        assertEquals(versiculo.get("referencia").asString, activity.findViewById<TextView>(R.id.versiculoReferencia).text.toString())
        assertEquals(TestBackend.store.getAsJsonObject("igreja").get("nome").asString, Prefs(activity).getInfoIgreja()?.nome)

        val posicao = titulos.indexOf("Sobre a igreja")
        lista.performItemClick(null, posicao, posicao.toLong())
        val aberta = shadowOf(activity).nextStartedActivity
        assertEquals(SobreIgrejaActivity::class.java.name, aberta.component?.className)
        assertEquals("Sobre a igreja", aberta.getStringExtra("titulo"))
    }

    @Test
    fun anItemThatRequiresLoginAsksForItAndSimOpensLogin() {
        val activity = main()
        activity.menuItemClicked(item("culto", true))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        TestBackend.login(activity)
        activity.menuItemClicked(item("culto", true))
        assertEquals(CultosActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun localeTitleIsPortugueseOnlyForPtBR() {
        val activity = main()
        assertEquals("Cultos", activity.localeTitle(item("culto", false)))
        Locale.setDefault(Locale("pt", "PT"))
        assertEquals("Services", activity.localeTitle(item("culto", false)))
        Locale.setDefault(Locale.US)
        assertEquals("Services", activity.localeTitle(item("culto", false)))
    }

    private fun topicos(): List<String> {
        val token = FirebaseInstanceId.getInstance().token
        val device = TestBackend.store.getAsJsonObject("push").getAsJsonObject("devices")?.getAsJsonObject(token)
        return device?.getAsJsonArray("topics")?.map { it.asString } ?: listOf()
    }

    @Test
    fun pushSendsTokenTopicsAndEmailAndMarksNotifications() {
        val app = RuntimeEnvironment.getApplication()
        val usuario = TestBackend.login(app)
        val prefs = Prefs(app)
        prefs.setNotificacaoNoticias(false)
        val activity = main()
        TestBackend.waitUntil { usuario.email in topicos() && TestBackend.store.getAsJsonArray("pushInstallations").size() == 1 }

        assertEquals(setOf("all", "cultos", "eventos", usuario.email), topicos().toSet())
        assertTrue(prefs.getPrimePushEnviouToken() && prefs.getPrimePushTopicoAll() && prefs.getPrimePushTopicoVideos())
        assertTrue(prefs.getPrimePushTopicoEventos() && prefs.getPrimePushTopicoEmail())
        assertFalse(prefs.getPrimePushTopicoNoticias())
        TestBackend.waitUntil { activity.findViewById<View>(R.id.marcaNotificacao).visibility == View.VISIBLE }
    }

    @Test
    fun withoutUserTheStoredEmailIsUnsubscribedAndAnOpenedMessageIsReported() {
        val app = RuntimeEnvironment.getApplication()
        Prefs(app).setPrimePushEmailToUnsubscribe("maria@exemplo.com.br")
        val intent = Intent(app, MainActivity::class.java).putExtra("messageId", "msg-42")
        val activity = main(intent)
        TestBackend.waitUntil { Prefs(app).getPrimePushEmailToUnsubscribe().isEmpty() && "all" in topicos() && TestBackend.store.getAsJsonArray("pushAbertas").size() == 1 }

        assertEquals("msg-42", TestBackend.store.getAsJsonArray("pushAbertas")[0].asJsonObject.get("messageId").asString)
        assertFalse("maria@exemplo.com.br" in topicos())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.marcaNotificacao).visibility)
        assertNull(Prefs(app).usuario)
    }
}
