/*
 * Checks WebViewActivity, CarteirinhaActivity and the CPF and mask helpers. setUp only starts
 * TestBackend, with no reset or login, since none of these tests reads seeded data. Each activity
 * is built once with its extras, where it must show the content, and once without them, where it
 * must toast a message and finish.
 */
package br.com.ixnorio.igreja.utils

import android.content.Intent
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.carteirinha.Carteirinha
import br.com.ixnorio.igreja.carteirinha.CarteirinhaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsTest {
    @Before
    fun setUp() { TestBackend.start() }

    @Test
    fun webViewLoadsUrlWithTitleAndBackStepsThroughHistory() {
        val intent = Intent().putExtra("url", "https://portal.example/biblia").putExtra("title", "Bíblia")
        val activity = buildActivity(WebViewActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.webview))
        // URL and title are paired so one assert compares both.
        assertEquals("https://portal.example/biblia" to "Bíblia", web.lastLoadedUrl to activity.title)
        // Two history entries give the shadow WebView exactly one step back.
        web.pushEntryToHistory("https://portal.example/biblia")
        web.pushEntryToHistory("https://portal.example/biblia/gn")
        activity.onBackPressed()
        // The first back press steps back in history (one goBack call) instead of finishing; the
        // second has no history left and finishes.
        assertEquals(1 to false, web.goBackInvocations to activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        val semUrl = buildActivity(WebViewActivity::class.java).setup().get()
        assertEquals(true to "Não foi possível abrir a página", semUrl.isFinishing to ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun carteirinhaShowsEveryFieldAndPhotoOrClosesWithoutIt() {
        val campos = listOf("Maria", "2024-1", "Diaconisa", "12/03/2015", "12.345", "529.982.247-25", "Ana", "José", "Sede", "31/12/2027")
        // The assert on foto only checks that some drawable is set, not which image the URL holds.
        val c = Carteirinha(campos[0], campos[1], campos[2], campos[3], campos[4], campos[5], campos[6], campos[7], campos[8], campos[9], "http://127.0.0.1/f.png")
        val activity = buildActivity(CarteirinhaActivity::class.java, Intent().putExtra("carteirinha", c)).setup().get()
        val ids = listOf(R.id.nome, R.id.matricula, R.id.cargo, R.id.dataBatismo, R.id.identidade, R.id.cpf, R.id.nomeMae, R.id.nomePai, R.id.congregacao, R.id.validade)
        // Every field is shown upper-cased; digits and punctuation are unchanged by toUpperCase.
        assertEquals(campos.map { it.toUpperCase() }, ids.map { activity.findViewById<TextView>(it).text.toString() })
        assertNotNull(activity.findViewById<ImageView>(R.id.foto).drawable)
        val sem = buildActivity(CarteirinhaActivity::class.java).setup().get()
        assertEquals(true to "Carteirinha não encontrada", sem.isFinishing to ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cpfCheckDigitsAndMasks() {
        // For 111.444.777, sum 162 gives 1620 mod 11 = 3 and sum 204 gives 2040 mod 11 = 5, so
        // only "-35" is valid. 111.111.111-11 passes that arithmetic yet is rejected, and ten
        // digits are rejected too.
        assertEquals(listOf(true, false, false, false), listOf("111.444.777-35", "111.444.777-36", "111.111.111-11", "1114447773").map { isValidCPF(it) })
        // Input longer than the pattern is cut to the pattern's length ("12/28"), and shorter
        // input stops at its last character, so "4111" gets no trailing space.
        assertEquals(listOf("111.444.777-35", "12/28", "4111"), listOf(Mask.mask("###.###.###-##", "11144477735"), Mask.mask("##/##", "12/289"), Mask.mask("#### ####", "4111")))
        assertEquals("11144477735", Mask.unmask("111.444.777-35"))
    }
}
