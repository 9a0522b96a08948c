/*
 * Shows one devotional entry: it loads the entry by the id stored in Prefs, and if that load gives
 * nothing it falls back to a copy passed in the launching intent. When either source yields an
 * entry, setInfoDevocional fills the screen with its files, image, HTML body, formatted date,
 * category tags and share action. Prefs must be assigned in onCreate before initDevocional runs.
 */
package br.com.ixnorio.igreja.devocional

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.PdfViewerActivity
import br.com.ixnorio.igreja.utils.Prefs

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.android.synthetic.main.activity_devocional.*
import kotlinx.android.synthetic.main.item_tag_devocional.view.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class DevocionalActivity : BaseActivity() {

    /**
     * Assigned in onCreate before initDevocional, which reads the clicked id from it; touching it
     * earlier throws.
     */
    lateinit var prefs: Prefs


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devocional)
        initDarkToolbar(toolbar, termoDevocional)

        prefs = Prefs(this)

        initDevocional()
    }
    private fun initDevocional() {

        // The intent copy is only a fallback, used when the fetch below returns null.
        val devocionalTemp: Devocional? = if (intent.hasExtra("devocional")) intent.getSerializableExtra("devocional") as Devocional else null
        val devocionalId = prefs.getOnCLickID()

        val loading = indeterminateProgressDialog(getString(R.string.noticia_carregando))
        {
        }

        // The dialog is dismissed first in every branch; with neither a fetched nor a passed
        // entry, the screen shows an error toast and closes.
        devocionalViewModel.getDevocional(devocionalId) {
            loading.dismiss()

            if (it != null) {
                setInfoDevocional(it)
            } else if (devocionalTemp != null) {
                setInfoDevocional(devocionalTemp)
            } else {
                toast(getString(R.string.noticia_erro))
                finish()
            }
        }
    }

    private fun setInfoDevocional(devocional: Devocional) {
        if (!devocional.arquivos.isNullOrEmpty()) {
            recyclerArquivos.layoutManager = LinearLayoutManager(this)
            // Tapping a file opens its url in PdfViewerActivity.
            recyclerArquivos.adapter = ArquivosDevocionalAdapter(this, devocional.arquivos) {
                startActivity<PdfViewerActivity>("url" to it.url)
            }
        } else
            recyclerArquivos.visibility = View.GONE

        Glide.with(this).load(devocional.image?.url).apply(RequestOptions.placeholderOf(R.drawable.placeholder_devocionais)).into(pager)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            // API 24 and later need the flags argument; older versions only have the
            // single-argument form.
            conteudo.text = Html.fromHtml(devocional.conteudo, 0) // for 24 api and more
        else
            conteudo.text = Html.fromHtml(devocional.conteudo)

        titulo.text = devocional.descricao
        conteudo.linksClickable = true
        // Without this movement method, links in the HTML body would show but not respond to taps.
        conteudo.movementMethod = LinkMovementMethod.getInstance()

        var dataShow: String

        val formatTime = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ",
            Locale.getDefault()
        )

        // dataCadastro must match this ISO-style pattern with a numeric zone offset such as +0000,
        // or parse throws.
        val convertDate = formatTime.parse(devocional.dataCadastro)
        dataShow = SimpleDateFormat(dateFormatLocale(), Locale.getDefault()).format(convertDate)

        Log.d("data",dataShow)
        val meses = resources.getStringArray(R.array.mesesCompletos)
        // The slicing relies on the fixed layout from dateFormatLocale. For "05/03/2021/14:30" it
        // takes day "05", month "03" (giving meses[2]), year "2021" and time "14:30", which is the
        // fourth slash-separated part.
        dataShow = getString(R.string.noticia_data,
            dataShow.substring(0,2), // day
            meses[dataShow.substring(3,5).toInt() - 1], // month
            dataShow.substring(6,10), // year
            dataShow.split("/")[3])
        dataDevocional.text = dataShow

        if (!(devocional.categorias.isNullOrEmpty())) {
            val tags = devocional.categorias.map { it.nome }

            for (s in tags) {
                val item = LayoutInflater.from(this).inflate(R.layout.item_tag_devocional, layoutTags, false)
                item.textTag.background.alpha = 0x27
                // Tag names are shown in upper case; a null name leaves the tag blank.
                item.textTag.text = s?.toUpperCase()
                layoutTags.addView(item)
            }

        } else layoutTags.visibility = View.GONE

        contentShare.setOnClickListener {
            // The share text uses the store links from infoIgreja, which may be null.
            val body = getString(R.string.devocional_share, devocional.descricao, getString(R.string.app_name), infoIgreja?.urlAppleStore, infoIgreja?.urlGooglePlay)
            share(body)
        }

    }


    /**
     * Both patterns keep day, month and year at the same character positions that
     * setInfoDevocional slices. Only the time part differs: 24-hour for pt_BR, 12-hour with a
     * marker elsewhere.
     */
    fun dateFormatLocale() : String {
        return when(Locale.getDefault().toString()) {
            "pt_BR" -> "dd/MM/yyyy/HH:mm"
            else -> "dd/MM/yyyy/hh:mm a"
        }
    }

}
