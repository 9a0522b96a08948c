/*
 * Drives the login, card and settings screens against the local backend, entering credentials
 * through the real login form rather than TestBackend.login. It then checks what lands in Prefs,
 * logs, toasts, dialogs and started intents.
 */
package br.com.ixnorio.igreja.conta

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.carteirinha.CarteirinhaActivity
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.main.MainActivity
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContaTest {
    @Before
    fun setUp() { TestBackend.start(); TestBackend.reset() }

    /**
     * Fills both fields and clicks the given button; the answer arrives later, so callers wait on
     * the looper.
     */
    private fun login(email: String, senha: String, botao: Int = R.id.btnEntrar) = buildActivity(LoginActivity::class.java).setup().get().apply {
        findViewById<EditText>(R.id.email).setText(email)
        findViewById<EditText>(R.id.senha).setText(senha)
        findViewById<View>(botao).performClick()
    }

    @Test
    fun loginKeepsTokenAndUserForEveryScreenAndReturnsOk() {
        val activity = login("maria@exemplo.com.br", "123456")
        // Finishing marks a successful answer, while a refused login keeps the screen open.
        TestBackend.waitUntil { activity.isFinishing }
        val log = ShadowLog.getLogs().joinToString("\n") { it.msg }
        // The request path may appear in the log, but neither the password nor the stored token
        // may.
        assertTrue(log.contains("security/login") && !log.contains("123456") && !log.contains(Prefs(activity).getToken()))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(Prefs(activity).getToken().isNotEmpty())
        // A screen opened later reads the user back from Prefs through its view model.
        assertEquals("maria@exemplo.com.br", buildActivity(SobreActivity::class.java).setup().get().usuarioViewModel.usuario?.email)
    }

    @Test
    fun loginKeepsTheCardThatTheMainScreenOpens() {
        val activity = login("maria@exemplo.com.br", "123456")
        TestBackend.waitUntil { activity.isFinishing }
        val main = buildActivity(MainActivity::class.java).setup().get()
        // The card button is visible once a user is stored, and the intent it starts opens the
        // card showing that user's name.
        main.findViewById<View>(R.id.btnCarteirinha).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val cartao = buildActivity(CarteirinhaActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        assertEquals("MARIA SOUZA", cartao.findViewById<TextView>(R.id.nome).text.toString())
    }

    @Test
    fun loginRefusesEmptyFieldsAndShowsWrongCredentials() {
        // Empty fields are refused locally, so the toast appears at once without waiting.
        login("", "123456")
        assertEquals("Informe o e-mail", ShadowToast.getTextOfLatestToast())
        login("maria@exemplo.com.br", "")
        assertEquals("Informe a senha", ShadowToast.getTextOfLatestToast())
        // A wrong password reaches the backend; the screen stays open and no user is kept.
        val errada = login("maria@exemplo.com.br", "errada")
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() == "E-mail ou senha incorretos" }
        assertEquals(false to null, errada.isFinishing to errada.usuarioViewModel.usuario)
    }

    @Test
    fun forgotPasswordShowsTheAnswer() {
        // Only the e-mail is filled in, and the backend's answer comes back in a dialog that names
        // it.
        login("maria@exemplo.com.br", "", R.id.btnEsqueciSenha)
        TestBackend.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        val mensagem = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertTrue(mensagem.contains("maria@exemplo.com.br"))
    }

    @Test
    fun settingsSwitchesLinksShareAboutAndVersion() {
        // Church info comes straight from the backend store, and news notifications are turned off
        // before the screen opens.
        val igreja = Gson().fromJson(TestBackend.store.getAsJsonObject("igreja"), IgrejaInfo::class.java)
        val prefs = Prefs(org.robolectric.RuntimeEnvironment.getApplication())
        prefs.setInfoIgreja(igreja)
        prefs.setNotificacaoNoticias(false)
        val activity = buildActivity(ConfiguracoesActivity::class.java).setup().get()
        // Clicks, then returns the intent that the click started.
        fun clica(id: Int) = activity.findViewById<View>(id).performClick().let { shadowOf(activity).nextStartedActivity }
        val switches = listOf(R.id.switchAoVivo, R.id.switchNoticias).map { activity.findViewById<CompoundButton>(it) }
        // The switches mirror Prefs, and toggling each one writes its inverse back.
        assertEquals(listOf(true, false), switches.map { it.isChecked })
        switches.forEach { it.toggle() }
        assertEquals(false to true, prefs.getNotificacaoAoVivo() to prefs.getNotificacaoNoticias())
        assertEquals("https://portal.example/privacidade", clica(R.id.btnPrivacidade).dataString)
        assertEquals("https://portal.example/termos", clica(R.id.btnServicos).dataString)
        // Sharing goes through a chooser, so the text sits inside the wrapped EXTRA_INTENT.
        val texto = clica(R.id.btnShare).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(texto.contains(igreja.urlGooglePlay!!) && texto.contains(igreja.urlAppleStore!!))
        assertEquals(SobreActivity::class.java.name, clica(R.id.btnSobreInpeace).component?.className)
        val sobre = buildActivity(SobreActivity::class.java).setup().get()
        val textos = listOf(activity.findViewById<TextView>(R.id.versao), sobre.findViewById(R.id.nome), sobre.findViewById(R.id.versao)).map { it.text.toString() }
        // Settings and the about screen show the same version string.
        assertEquals(listOf("Versão 2.27.1", "Igreja", "Versão 2.27.1"), textos)
        // Without an Apple Store link, the share button is hidden.
        prefs.setInfoIgreja(igreja.copy(urlAppleStore = null))
        assertEquals(View.GONE, buildActivity(ConfiguracoesActivity::class.java).setup().get().findViewById<View>(R.id.btnShare).visibility)
    }
}
