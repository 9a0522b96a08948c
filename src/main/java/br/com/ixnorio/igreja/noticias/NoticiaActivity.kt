/*
 * Shows one news item in detail. onCreate creates prefs before initNoticia, which reads the stored
 * click id from it along with an optional serialized Noticia from the intent. initNoticia then
 * blocks the screen with a progress dialog while noticiaViewModel fetches the item. The callback
 * passes the result to setInfoNoticia, which fills the image pager, the HTML body and summary, the
 * localized date and the share button.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.SlidingImageAdapter
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_noticia.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Locale

class NoticiaActivity : BaseActivity() {
    /**
     * Assigned in onCreate before initNoticia runs; initNoticia and shareNoticia both read it.
     */
    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noticia)
        prefs = Prefs(this)
        initDarkToolbar(this, toolbar, getString(R.string.noticia_titulo))
        initNoticia()
    }

    private fun initNoticia() {
        var noticia: Noticia? = null
        if (intent.hasExtra("noticia")) {
            // The copy from the intent is only used when the fetch returns null.
            noticia = intent.getSerializableExtra("noticia") as Noticia
        }
        val id = prefs.getOnCLickID()
        // Not cancelable, so the screen stays blocked until the fetch callback dismisses the
        // dialog.
        val dialog = indeterminateProgressDialog(getString(R.string.noticia_carregando)) {
            setCancelable(false)
        }
        // Falls back to the news item passed in the intent when the fetch fails
        noticiaViewModel.getNoticia(this, id) {
            // Dismissed before branching so the dialog also closes on the error path that calls
            // finish.
            dialog.dismiss()
            if (it != null) {
                setInfoNoticia(it)
            } else if (noticia != null) {
                setInfoNoticia(noticia)
            } else {
                toast(getString(R.string.noticia_erro))
                finish()
            }
        }
    }

    private fun setInfoNoticia(noticia: Noticia) {
        // Uses each image's url, else its imageName, else an empty string; a null or empty imagens
        // list becomes a single-item list from imagemPrincipal. For example, one image with url
        // null and imageName "a.jpg" gives ["a.jpg"].
        setImages(noticia.imagens?.takeIf { it.isNotEmpty() }?.map { it.url ?: it.imageName ?: "" } ?: listOf(noticia.imagemPrincipal ?: ""))
        // API 24 and above need the flags overload; older versions only have the deprecated one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            conteudo.text = Html.fromHtml(noticia.conteudo, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            conteudo.text = Html.fromHtml(noticia.conteudo)
        }
        titulo.text = noticia.descricao
        // Elvis binds tighter than the comparison, so a null or empty summary hides the view.
        resumo.visibility = if (noticia.resumo?.length ?: 0 > 0) View.VISIBLE else View.GONE
        resumo.text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(noticia.resumo ?: "", Html.FROM_HTML_MODE_LEGACY)
        else {
            @Suppress("DEPRECATION")
            Html.fromHtml(noticia.resumo ?: "")
        }
        conteudo.linksClickable = true
        // Without LinkMovementMethod, links in the HTML body would not respond to taps.
        conteudo.movementMethod = LinkMovementMethod.getInstance()
        val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault())
        // parse throws ParseException when dataCadastro does not match this pattern, including its
        // numeric zone offset.
        val date = dateFormat.parse(noticia.dataCadastro)
        val data = SimpleDateFormat(dateFormatLocale(), Locale.getDefault()).format(date)
        Log.d("data", data)
        val meses = resources.getStringArray(R.array.mesesCompletos)
        // data is "dd/MM/yyyy/<time>": day, month name, year and time
        val dataCompleta = getString(R.string.noticia_data,
                data.substring(0, 2), meses[data.substring(3, 5).toInt() - 1], data.substring(6, 10), data.split("/")[3])
        this.data.text = dataCompleta
        // The button is wired only when usuarioViewModel has a user, and shareNoticia still checks
        // prefs.usuario separately.
        if (usuarioViewModel.usuario != null) {
            contentShare.setOnClickListener {
                shareNoticia(noticia)
            }
        } else {
            findViewById<LinearLayout>(R.id.contentShare).visibility = View.GONE
        }
    }

    private fun setImages(imagens: List<String>) {
        if (imagens.isNotEmpty()) {
            pager.adapter = SlidingImageAdapter(this, imagens)
            indicator.setViewPager(pager)
            val density = resources.displayMetrics.density
            // Radius of 3 dp in pixels; a density of 2.0 gives 6 px.
            indicator.radius = 3 * density
        } else {
            pager.visibility = View.GONE
            indicator.visibility = View.GONE
        }
    }

    private fun shareNoticia(noticia: Noticia) {
        // A missing stored user or a user id of 0 means not logged in.
        if (prefs.usuario == null || prefs.usuario?.id == 0) {
            showDialogLogin("Login", getString(R.string.noticia_compartilhar_login))
        } else {
            val linkdirect = Intent()
            linkdirect.action = Intent.ACTION_SEND
            // Path carries the news id and the sharing user's id; the !! follows the null check
            // above.
            val linkNoticia = "${Constants.SITE_URL}/${getString(R.string.site_lang)}/257/compartilhamento/noticia/${noticia.id}/${prefs.usuario!!.id}"
            linkdirect.putExtra(Intent.EXTRA_TEXT, "Not\u00edcia: ${noticia.descricao}\n${getString(R.string.app_name)}\n$linkNoticia")
            linkdirect.type = "text/plain"
            startActivity(linkdirect)
        }
    }

    /**
     * Only the exact locale string "pt_BR" gets 24-hour time. Others, including "pt_PT", get
     * 12-hour time with an AM/PM marker, which adds a space-separated suffix to the time part.
     */
    fun dateFormatLocale(): String {
        return when (Locale.getDefault().toString()) {
            "pt_BR" -> "dd/MM/yyyy/HH:mm"
            else -> "dd/MM/yyyy/hh:mm a"
        }
    }
}
