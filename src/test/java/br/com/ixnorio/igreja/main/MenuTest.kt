/*
 * Tests the main screen's menu, verse, login gate, localized titles and push setup against
 * TestBackend. The menu list and the verse load asynchronously, so each test waits until Prefs
 * holds the verse and church info before it asserts. The push tests read what MainActivity
 * registered by looking up the device under the current FirebaseInstanceId token in the backend
 * store, and they check the Prefs flags that record each step. The locale is forced to pt-BR in
 * setUp and restored afterwards, because menu titles depend on it.
 */
package br.com.ixnorio.igreja.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.cultos.AoVivoActivity
import br.com.ixnorio.igreja.utils.Prefs
import com.google.firebase.iid.FirebaseInstanceId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MenuTest {
    private val locale = Locale.getDefault()
    private val prefs by lazy { Prefs(RuntimeEnvironment.getApplication()) }
    private fun main(intent: Intent? = null) = buildActivity(MainActivity::class.java, intent).setup().get()
    /**
     * The same item is used for the login gate and the title checks; its Portuguese and English
     * names are the ones localeTitle picks between.
     */
    private val culto = ItemMenu("culto", "Cultos", "Services", null, null, true)
    /**
     * Returns null when no device has been registered for the current token yet, so the wait below
     * keeps polling instead of failing.
     */
    private fun topicos() = TestBackend.store.getAsJsonObject("push").getAsJsonObject("devices")
        ?.getAsJsonObject(FirebaseInstanceId.getInstance().token)?.getAsJsonArray("topics")?.map { it.asString }?.toSet()

    @Before
    fun setUp() { TestBackend.start(); TestBackend.reset(); Locale.setDefault(Locale("pt", "BR")) }

    @After
    fun tearDown() = Locale.setDefault(locale)

    @Test
    fun mainShowsTheMenuAndVerseAndOpensAnItemWithItsTitle() {
        val activity = main()
        val lista = activity.findViewById<ListView>(R.id.listaMenu)
        val menu = TestBackend.store.getAsJsonArray("menu").map { it.asJsonObject.get("nomePortuguesBrasil").asString }
        TestBackend.waitUntil { lista.adapter?.count == menu.size && prefs.getVersiculo() != null && prefs.getInfoIgreja() != null }
        // The adapter items are the Brazilian Portuguese names, in backend order.
        assertEquals(menu, (0 until menu.size).map { lista.adapter.getItem(it) })
        val texto = activity.findViewById<TextView>(R.id.versiculoTexto).text.toString()
        assertEquals(TestBackend.store.getAsJsonArray("versiculos")[0].asJsonObject.get("texto").asString to "Igreja Comunidade da Graça", texto to prefs.getInfoIgreja()?.nome)
        // Opening an item passes its localized name as the titulo extra of the started screen.
        lista.performItemClick(null, menu.indexOf("Sobre a igreja"), 0)
        val aberta = shadowOf(activity).nextStartedActivity
        assertEquals(".igreja.SobreIgrejaActivity" to "Sobre a igreja", aberta.component?.shortClassName to aberta.getStringExtra("titulo"))
    }

    @Test
    fun visitorOpensLiveFromTheMenu() {
        val activity = main()
        val lista = activity.findViewById<ListView>(R.id.listaMenu)
        // Only a non-empty menu is needed here; the item is found by its label, so the test does
        // not depend on position.
        TestBackend.waitUntil { lista.adapter?.count ?: 0 > 0 && prefs.getInfoIgreja() != null }
        lista.performItemClick(null, (0 until lista.adapter.count).first { lista.adapter.getItem(it) == "Ao vivo" }, 0)
        val aoVivo = buildActivity(AoVivoActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val titulo = aoVivo.findViewById<TextView>(R.id.tituloAoVivo)
        TestBackend.waitUntil { titulo.text.isNotEmpty() }
        assertEquals("Culto de Celebração - ao vivo", titulo.text.toString())
    }

    @Test
    fun loginGateAndLocaleTitle() {
        val activity = main()
        // No user is logged in yet, so this click shows a dialog whose positive button leads to
        // login.
        activity.menuItemClicked(culto)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The main looper is drained so the activity started by the dialog button is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(".conta.LoginActivity", shadowOf(activity).nextStartedActivity.component?.shortClassName)
        TestBackend.login(activity)
        activity.menuItemClicked(culto)
        assertEquals(".cultos.CultosActivity", shadowOf(activity).nextStartedActivity.component?.shortClassName)
        val titulos = listOf(Locale("pt", "BR"), Locale("pt", "PT"), Locale.US).map { Locale.setDefault(it); activity.localeTitle(culto) }
        // Only pt-BR picks the first name; pt-PT falls back to the second name, just like US.
        assertEquals(listOf("Cultos", "Services", "Services"), titulos)
    }

    @Test
    fun pushSendsTokenTopicsAndEmailAndMarksNotifications() {
        val usuario = TestBackend.login(RuntimeEnvironment.getApplication())
        // With news notifications off, the news topic is never subscribed, so four topics are
        // expected and the news flag stays false.
        prefs.setNotificacaoNoticias(false)
        val activity = main()
        val marca = activity.findViewById<View>(R.id.marcaNotificacao)
        val flags = { prefs.run { listOf(getPrimePushEnviouToken(), getPrimePushTopicoAll(), getPrimePushTopicoVideos(), getPrimePushTopicoEventos(), getPrimePushTopicoNoticias(), getPrimePushTopicoEmail()) } }
        // All of these are written asynchronously, so topics, the notification mark and the six
        // Prefs flags are polled together.
        TestBackend.waitUntil { topicos()?.size == 4 && marca.visibility == View.VISIBLE && flags() == listOf(true, true, true, true, false, true) }
        assertEquals(setOf("all", "cultos", "eventos", usuario.email), topicos())
        // Exactly one installation record is created for the device.
        assertEquals(1, TestBackend.store.getAsJsonArray("pushInstallations").size())
    }

    @Test
    fun withoutUserTheStoredEmailIsUnsubscribedAndAnOpenedMessageIsReported() {
        // An email stored for unsubscribing is removed from Prefs once the unsubscribe succeeds,
        // which is why the wait below checks for an empty value.
        prefs.setPrimePushEmailToUnsubscribe("maria@exemplo.com.br")
        // A messageId extra on the launch intent is reported as an opened push.
        val activity = main(Intent().putExtra("messageId", "msg-42"))
        val abertas = TestBackend.store.getAsJsonArray("pushAbertas")
        TestBackend.waitUntil { prefs.getPrimePushEmailToUnsubscribe().isEmpty() && abertas.size() == 1 }
        assertEquals("msg-42", abertas[0].asJsonObject.get("messageId").asString)
        // With no user, the notification mark stays hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.marcaNotificacao).visibility)
    }
}
