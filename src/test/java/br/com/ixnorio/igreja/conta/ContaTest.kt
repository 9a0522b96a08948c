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
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.Gson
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContaTest {

    @Before
    fun setUp() {
        TestBackend.start()
        TestBackend.reset()
    }

    private fun login(email: String, senha: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.email).setText(email)
        activity.findViewById<EditText>(R.id.senha).setText(senha)
        return activity
    }

    @Test
    fun loginKeepsTokenAndUserAndReturnsOk() {
        val activity = login("maria@exemplo.com.br", "123456")
        activity.findViewById<View>(R.id.btnEntrar).performClick()
        TestBackend.waitUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(Prefs(activity).getToken().isNotEmpty())
        val outraTela = Robolectric.buildActivity(SobreActivity::class.java).setup().get()
        assertEquals("maria@exemplo.com.br", outraTela.usuarioViewModel.usuario?.email)
    }

    @Test
    fun wrongCredentialsShowAnError() {
        val activity = login("maria@exemplo.com.br", "errada")
        activity.findViewById<View>(R.id.btnEntrar).performClick()
        TestBackend.waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.login_erro), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        assertNull(activity.usuarioViewModel.usuario)
    }

    @Test
    fun emptyEmailOrSenhaIsRefused() {
        val activity = login("", "123456")
        activity.findViewById<View>(R.id.btnEntrar).performClick()
        assertEquals(activity.getString(R.string.login_email_empty), ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.email).setText("maria@exemplo.com.br")
        activity.findViewById<EditText>(R.id.senha).setText("")
        activity.findViewById<View>(R.id.btnEntrar).performClick()
        assertEquals(activity.getString(R.string.login_senha_empty), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun forgotPasswordShowsTheAnswer() {
        val activity = login("maria@exemplo.com.br", "")
        activity.findViewById<View>(R.id.btnEsqueciSenha).performClick()
        TestBackend.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }

        val mensagem = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(mensagem, mensagem.contains("maria@exemplo.com.br"))
        assertEquals(1, TestBackend.store.getAsJsonArray("recuperacoesSenha").size())
    }

    @Test
    fun settingsShowAndChangeSwitchesOpenLinksShareAboutAndVersion() {
        val prefs = Prefs(RuntimeEnvironment.getApplication())
        val igreja = Gson().fromJson(TestBackend.store.getAsJsonObject("igreja"), IgrejaInfo::class.java)
        prefs.setInfoIgreja(igreja)
        prefs.setNotificacaoNoticias(false)
        val activity = Robolectric.buildActivity(ConfiguracoesActivity::class.java).setup().get()
        fun clica(id: Int): Intent {
            activity.findViewById<View>(id).performClick()
            return shadowOf(activity).nextStartedActivity
        }

        assertTrue(activity.findViewById<CompoundButton>(R.id.switchAoVivo).isChecked)
        assertFalse(activity.findViewById<CompoundButton>(R.id.switchNoticias).isChecked)
        activity.findViewById<CompoundButton>(R.id.switchAoVivo).isChecked = false
        activity.findViewById<CompoundButton>(R.id.switchNoticias).isChecked = true
        assertFalse(prefs.getNotificacaoAoVivo())
        assertTrue(prefs.getNotificacaoNoticias())

        assertEquals("https://portal.example/privacidade", clica(R.id.btnPrivacidade).dataString)
        assertEquals("https://portal.example/termos", clica(R.id.btnServicos).dataString)
        val texto = clica(R.id.btnShare).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(texto.contains(igreja.urlGooglePlay!!) && texto.contains(igreja.urlAppleStore!!))
        assertEquals(SobreActivity::class.java.name, clica(R.id.btnSobreInpeace).component?.className)
        assertEquals("Versão 2.27.1", activity.findViewById<TextView>(R.id.versao).text.toString())

        val sobre = Robolectric.buildActivity(SobreActivity::class.java).setup().get()
        assertEquals(sobre.getString(R.string.app_name), sobre.findViewById<TextView>(R.id.nome).text.toString())
        assertEquals("Versão 2.27.1", sobre.findViewById<TextView>(R.id.versao).text.toString())

        prefs.setInfoIgreja(igreja.copy(urlAppleStore = null))
        val semLoja = Robolectric.buildActivity(ConfiguracoesActivity::class.java).setup().get()
        assertEquals(View.GONE, semLoja.findViewById<View>(R.id.btnShare).visibility)
    }
}
