package br.com.ixnorio.igreja.utils

import android.content.Intent
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.carteirinha.Carteirinha
import br.com.ixnorio.igreja.carteirinha.CarteirinhaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    @Test
    fun webViewLoadsUrlWithTitleAndBackStepsThroughHistory() {
        val intent = Intent(Intent.ACTION_VIEW).putExtra("url", "https://portal.example/biblia").putExtra("title", "Bíblia")
            .setClassName("br.com.ixnorio.igreja", WebViewActivity::class.java.name)
        val activity = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webview)
        assertEquals("https://portal.example/biblia", shadowOf(webView).lastLoadedUrl)
        assertEquals("Bíblia", activity.findViewById<Toolbar>(R.id.toolbar).title)

        shadowOf(webView).pushEntryToHistory("https://portal.example/biblia/gn/1")
        activity.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun webViewWithoutUrlClosesWithToast() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.doacoes_webview_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun carteirinhaShowsEveryFieldAndPhoto() {
        val carteirinha = Carteirinha("Maria Souza", "2024-0153", "Diaconisa", "12/03/2015", "12.345.678-9",
            "529.982.247-25", "Ana Souza", "José Souza", "Sede", "31/12/2027", "http://127.0.0.1/img/maria.png")
        val intent = Intent().setClassName("br.com.ixnorio.igreja", CarteirinhaActivity::class.java.name)
            .putExtra("carteirinha", carteirinha)
        val activity = Robolectric.buildActivity(CarteirinhaActivity::class.java, intent).setup().get()
        fun texto(id: Int) = activity.findViewById<TextView>(id).text.toString()
        assertEquals("MARIA SOUZA", texto(R.id.nome))
        assertEquals("2024-0153", texto(R.id.matricula))
        assertEquals("DIACONISA", texto(R.id.cargo))
        assertEquals("12/03/2015", texto(R.id.dataBatismo))
        assertEquals("12.345.678-9", texto(R.id.identidade))
        assertEquals("529.982.247-25", texto(R.id.cpf))
        assertEquals("ANA SOUZA", texto(R.id.nomeMae))
        assertEquals("JOSÉ SOUZA", texto(R.id.nomePai))
        assertEquals("SEDE", texto(R.id.congregacao))
        assertEquals("31/12/2027", texto(R.id.validade))
        // a foto comeca pelo placeholder ic_perfil
        assertNotNull(activity.findViewById<ImageView>(R.id.foto).drawable)
    }

    @Test
    fun carteirinhaWithoutExtraClosesWithToast() {
        val activity = Robolectric.buildActivity(CarteirinhaActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals(activity.getString(R.string.carteirinha_error), ShadowToast.getTextOfLatestToast())
    }
}
