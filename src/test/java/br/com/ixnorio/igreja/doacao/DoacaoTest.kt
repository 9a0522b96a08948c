/*
 * Checks where each donation entry point sends the user, using the shortClassName and URL of the
 * next started activity as the observable result. doacoesClicked is called directly with
 * IgrejaInfo objects parsed from small JSON fragments, so each branch is chosen by a single field.
 * Further tests cover the query that adds user and token to app donation links, the account rows
 * that launch an installed app or show a toast, and the category screen with its external gateway
 * button. The activity is built lazily, so it is created only after TestBackend.start in setUp has
 * run.
 */
package br.com.ixnorio.igreja.doacao

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.utils.Prefs
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DoacaoTest {
    private val activity by lazy { buildActivity(DoacaoActivity::class.java).setup().get() }
    /**
     * Every parsed info gets id 257, which is why the app donation pages asserted below end in
     * that id.
     */
    private fun info(json: String) = Gson().fromJson("{\"id\":257,$json}", IgrejaInfo::class.java)
    /**
     * Pairs the started component's short class name with the url extra, or the intent data when
     * there is no such extra; a null first element therefore means an implicit intent with no
     * component.
     */
    private fun aberta() = shadowOf(activity).nextStartedActivity.let { it.component?.shortClassName to (it.getStringExtra("url") ?: it.dataString) }

    @Before
    fun setUp() { TestBackend.start() }

    @Test
    fun eachBranchOfDoacoesClicked() {
        activity.doacoesClicked(info("\"flagPermitirDoacao\":1"), true)
        // With donations allowed, the app's give page for the church id opens inside
        // WebViewActivity.
        assertEquals(".utils.WebViewActivity" to "https://portal.example/give/257", aberta())
        activity.doacoesClicked(info("\"flagPermitirDoacao\":0"), true)
        // With the flag at 0, the call restarts DoacaoActivity itself.
        assertEquals(".doacao.DoacaoActivity", aberta().first)
        val externo = info("\"urlGatewayPagamentoExterno\":\"https://doe.example/x\"")
        activity.doacoesClicked(externo, true)
        assertEquals(".utils.WebViewActivity" to "https://doe.example/x", aberta())
        activity.doacoesClicked(externo, false)
        // When the second argument is false, the external gateway URL is opened by an implicit
        // intent, which is why there is no component, instead of inside WebViewActivity.
        assertEquals(null to "https://doe.example/x", aberta())
    }

    @Test
    fun appDonationUrlsCarryUserAndTokenOnlyOnAppHostsUnderGive() {
        val usuario = TestBackend.login(activity)
        val token = Prefs(activity).getToken()
        // Calls the three-argument form with no info and returns only the URL that ended up in the
        // started intent.
        fun url(u: String) = activity.doacoesClicked(null, true, u).let { aberta().second }
        // Both app hosts get user and token appended: the query starts with ? when the URL has
        // none yet, and the path still only needs to start with /give.
        assertEquals("https://portal.example/give/1?user=${usuario.id}&token=$token", url("https://portal.example/give/1"))
        assertEquals("http://a.portal-teste.example/give?user=${usuario.id}&token=$token", url("http://a.portal-teste.example/give"))
        // A different host, a path outside /give and a non-http scheme all leave the URL
        // unchanged.
        for (u in listOf("https://xportal.example/give", "https://portal.example/doar", "ftp://portal.example/give")) assertEquals(u, url(u))
        Prefs(activity).usuario = null
        // Without a stored user, nothing is appended, even on an app host.
        assertEquals("https://portal.example/give/1", url("https://portal.example/give/1"))
    }

    @Test
    fun accountsOpenTheAppTheLinkOrSayNotInstalled() {
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerDoacoes).linhas()
        lista[0].performClick()
        // Row 0 names an app package; until it is installed, clicking only shows this toast.
        assertEquals("O app Banco do Brasil não está instalado", ShadowToast.getTextOfLatestToast())
        lista[1].performClick()
        assertEquals("https://portal.example/give/257", aberta().second)
        val pm = shadowOf(activity.packageManager)
        val app = ComponentName("br.com.bb.android", "br.com.bb.android.Inicio")
        // Installs the package and registers a MAIN/LAUNCHER activity, so a launch intent for the
        // package can be resolved and row 0 starts that app.
        pm.installPackage(PackageInfo().apply { packageName = app.packageName; applicationInfo = ApplicationInfo().apply { packageName = app.packageName; enabled = true } })
        pm.addActivityIfNotPresent(app)
        pm.addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        lista[0].performClick()
        assertEquals(app.packageName, shadowOf(activity).nextStartedActivity.`package`)
    }

    @Test
    fun categoriesOpenTheSitePageAndPicPay() {
        val categorias = buildActivity(DoacaoCategoriasActivity::class.java).setup().get()
        // Each card is clicked and its started intent collected at once, so abertas lines up with
        // the order of the ids.
        val abertas = listOf(R.id.cardInpeace, R.id.cardPicpay).map { categorias.findViewById<View>(it).performClick(); shadowOf(categorias).nextStartedActivity }
        assertEquals("https://portal.example/give/257", abertas[0].getStringExtra("url"))
        assertEquals(DoacaoPicPayActivity::class.java.name, abertas[1].component?.className)
        // The gateway URL is stored in Prefs before the button activity is built, which is why
        // that screen can read it at click time.
        Prefs(categorias).setInfoIgreja(info("\"urlGatewayPagamentoExterno\":\"https://picpay.example/x\""))
        val picpay = buildActivity(DoacaoPicPayActivity::class.java).setup().get()
        picpay.findViewById<View>(R.id.btnDoar).performClick()
        assertEquals("https://picpay.example/x", shadowOf(picpay).nextStartedActivity.dataString)
    }
}
