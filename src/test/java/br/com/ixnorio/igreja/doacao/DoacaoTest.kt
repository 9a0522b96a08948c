package br.com.ixnorio.igreja.doacao

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DoacaoTest {

    private fun info(json: String) = Gson().fromJson(json, IgrejaInfo::class.java)

    private fun next(activity: Activity): Intent = shadowOf(activity).nextStartedActivity

    private fun doacoes() = Robolectric.buildActivity(DoacaoActivity::class.java).setup().get()

    @Test
    fun ownGatewayOpensTheChurchDonationPage() {
        val activity = doacoes()
        activity.doacoesClicked(info("""{"id":257,"flagPermitirDoacao":1}"""), true)
        val intent = next(activity)
        assertEquals(WebViewActivity::class.java.name, intent.component?.className)
        assertEquals("https://portal.example/give/257", intent.getStringExtra("url"))
        assertEquals(activity.getString(R.string.doacoes_titulo), intent.getStringExtra("title"))
    }

    @Test
    fun withoutGatewayTheAccountsAreListedAndOpened() {
        val activity = doacoes()
        activity.doacoesClicked(info("""{"id":257}"""), true)
        assertEquals(DoacaoActivity::class.java.name, next(activity).component?.className)

        val lista = activity.findViewById<RecyclerView>(R.id.recyclerDoacoes)
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 480, 800)
        assertEquals(2, lista.adapter?.itemCount)

        // app nao instalado
        lista.getChildAt(0).performClick()
        assertEquals("O app Banco do Brasil não está instalado", ShadowToast.getTextOfLatestToast())

        // conta so com link: abre no navegador
        lista.getChildAt(1).performClick()
        assertEquals("https://portal.example/give/257", next(activity).dataString)

        // app instalado: e aberto
        val pacote = "br.com.bb.android"
        val pm = shadowOf(activity.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pacote
            applicationInfo = ApplicationInfo().apply { packageName = pacote; enabled = true }
        })
        val inicio = ComponentName(pacote, "$pacote.Inicio")
        pm.addActivityIfNotPresent(inicio)
        pm.addIntentFilterForActivity(inicio, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        lista.getChildAt(0).performClick()
        assertEquals(pacote, next(activity).`package`)
    }

    @Test
    fun externalGatewayOpensInWebViewOrBrowser() {
        val activity = doacoes()
        val gateway = info("""{"id":257,"urlGatewayPagamentoExterno":"https://doe.example/igreja"}""")
        activity.doacoesClicked(gateway, true)
        val web = next(activity)
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://doe.example/igreja", web.getStringExtra("url"))

        activity.doacoesClicked(gateway, false)
        val browser = next(activity)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://doe.example/igreja", browser.dataString)
    }

    @Test
    fun appDonationUrlsCarryUserAndTokenOnlyOnAppHostsUnderGive() {
        val activity = doacoes()
        val prefs = Prefs(activity)
        prefs.setToken("tok123")
        prefs.usuario = Usuario(7, "maria@exemplo.com.br", "Maria", null, null, null, null)
        fun url(url: String): String? {
            activity.doacoesClicked(null, true, url)
            return next(activity).getStringExtra("url")
        }
        assertEquals("https://portal.example/give/257?user=7&token=tok123", url("https://portal.example/give/257"))
        assertEquals("http://a.portal-teste.example/give?user=7&token=tok123", url("http://a.portal-teste.example/give"))
        assertEquals("https://xportal.example/give", url("https://xportal.example/give"))
        assertEquals("https://portal.example/doar", url("https://portal.example/doar"))
        assertEquals("ftp://portal.example/give", url("ftp://portal.example/give"))

        prefs.usuario = null
        assertEquals("https://portal.example/give/257", url("https://portal.example/give/257"))
    }

    @Test
    fun categoriesOpenTheSitePageAndPicPay() {
        val categorias = Robolectric.buildActivity(DoacaoCategoriasActivity::class.java).setup().get()
        categorias.findViewById<View>(R.id.cardInpeace).performClick()
        assertEquals("https://portal.example/give/257", next(categorias).getStringExtra("url"))
        categorias.findViewById<View>(R.id.cardPicpay).performClick()
        assertEquals(DoacaoPicPayActivity::class.java.name, next(categorias).component?.className)

        Prefs(categorias).setInfoIgreja(info("""{"id":257,"urlGatewayPagamentoExterno":"https://picpay.example/igreja"}"""))
        val picpay = Robolectric.buildActivity(DoacaoPicPayActivity::class.java).setup().get()
        picpay.findViewById<View>(R.id.btnDoar).performClick()
        assertEquals("https://picpay.example/igreja", next(picpay).dataString)
    }
}
