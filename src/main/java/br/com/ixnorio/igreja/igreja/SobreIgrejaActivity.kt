/*
 * Fills a church information screen from the IgrejaInfo saved in Prefs, read once when the
 * activity is created. onCreate sets the toolbar title and calls initInfoIgreja, which passes that
 * record to the section initialisers: history and services, location and contacts (which also
 * builds the image carousel), video, and social links. Each section fills its views from its
 * fields and hides them when those fields are null or empty. If Prefs holds no record, no
 * initialiser runs, so the layout keeps its default state and no listeners are attached.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.SlidingImageAdapter
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_sobre_igreja.*
import org.jetbrains.anko.browse
import org.jetbrains.anko.makeCall

class SobreIgrejaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sobre_igreja)

        // The title comes from the "titulo" extra, or is an empty string when the extra is absent.
        initDarkToolbar(this, toolbar, if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else "")

        initInfoIgreja()
    }

    private fun initInfoIgreja() {
        // Nothing is filled or hidden when getInfoIgreja returns null, because every section is
        // set up inside this block.
        Prefs(this).getInfoIgreja()?.let { igrejaInfo ->
            initInfoHistoria(igrejaInfo)
            initInfoLocation(igrejaInfo)
            initVideo(igrejaInfo)
            initRedesSociais(igrejaInfo)
        }
    }

    private fun initVideo(info: IgrejaInfo) {
        // the video id is the "v" parameter of a watch URL, else the URL's last path segment;
        // with neither the video section is hidden
        info.urlVideoYoutube?.let { Uri.parse(it).run { getQueryParameter("v") ?: lastPathSegment } }?.let { videoId ->
            val thumbUrl = "https://img.youtube.com/vi/$videoId/hqdefault.jpg"
            // The thumbnail is center-cropped first and then given corners rounded with a 15 px
            // radius, in that order.
            videoThumb?.let {
                Glide.with(this)
                    .load(thumbUrl)
                    .apply(
                        RequestOptions().transform(
                            CenterCrop(),
                            RoundedCorners(15)
                        )
                    )
                    .into(it)
            }

            videoThumb.setOnClickListener {
                if (Log.isLoggable(loggerTag, Log.INFO))
                    Log.i(loggerTag, "click imagem $videoId")
                val intent = Intent(this, YoutubeFullscreenActivity::class.java)
                // Only the bare video id is passed under the "video" extra, not the full URL.
                intent.putExtra("video", videoId)
                startActivity(intent)
            }

            btnCompartilhar!!.setOnClickListener {
                // Sharing requires a logged-in user with a non-zero id; otherwise a login dialog
                // is shown. For example, video id abc and user 42 give a link ending in
                // /compartilhamento/video/abc/42.
                if (usuarioViewModel.usuario != null && usuarioViewModel.usuario!!.id != 0) {
                    val sendIntent: Intent = Intent(Intent.ACTION_SEND)
                    val url = "${Constants.SITE_URL}/${getString(R.string.site_lang)}/257/compartilhamento/video/$videoId/${usuarioViewModel.usuario!!.id}"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.video_compartilhar, getString(R.string.igreja_video), url))
                    sendIntent.type = "text/plain"
                    startActivity(sendIntent)
                } else {
                    showDialogLogin("Login", getString(R.string.video_compartilhar_login))
                }
            }
        } ?: run {
            // With no video id, the whole video section is hidden and no listeners are set.
            videoIgreja.visibility = View.GONE
        }
    }

    private fun initInfoHistoria(info: IgrejaInfo) {
        info.historia?.let {
            historia.text = info.historia
        } ?: run {
            historiaLabel.visibility = View.GONE
            historiaCard.visibility = View.GONE
        }
        // Every culto delivered to the callback writes to the same views, so if several arrive,
        // the last one stays on screen. The time text is cleared first so that a culto without a
        // start or end time shows no time instead of the previous one.
        cultosViewModel.getCultos { culto ->
            diaSemanaInicio.text = culto.diaSemana
            dataCultoInicio.text = culto.data
            horarioInicioCulto.text = ""
            culto.getHorarioInicioTermino()?.let {
                horarioInicioCulto.text = it
            }
        }
    }

    private fun initInfoLocation(info: IgrejaInfo) {
        // Both coordinates are needed. With either one missing, the directions button is hidden.
        if (info.latitude != null && info.longitude != null) {
            btnComoChegar.setOnClickListener {
                // For example, latitude -23.5 and longitude -46.6 give q=loc:-23.5,-46.6.
                val gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=loc:${info.latitude},${info.longitude}")
                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                // resolveActivity returns null when no installed app handles the Maps package, and
                // then the same URL opens in a browser.
                if (mapIntent.resolveActivity(packageManager) != null) {
                    startActivity(mapIntent)
                } else {
                    browse(gmmIntentUri.toString())
                }
            }
        } else
            btnComoChegar.visibility = View.GONE

        info.endereco?.let {
            endereco.text = info.endereco
        }
            ?: run {
                icMapa.visibility = View.GONE
                endereco.visibility = View.GONE
            }

        info.site?.let {
            site.text = info.site
            site.setOnClickListener {
                browse(info.site)
            }
        } ?: run {
            icSite.visibility = View.GONE
            site.visibility = View.GONE
        }

        info.telefone?.let {
            telefone.text = info.telefone
            telefone.setOnClickListener {
                makeCall(info.telefone)
            }
        }
            ?: run {
                icTelefone.visibility = View.GONE
                telefone.visibility = View.GONE
            }

        // The location card and its label are hidden only when all five fields are null. setImages
        // still runs in either case.
        if (info.latitude == null &&
            info.longitude == null &&
            info.endereco == null &&
            info.site == null &&
            info.telefone == null
        ) {
            localCard.visibility = View.GONE
            localLabel.visibility = View.GONE
        }

        setImages(info)
    }

    private fun setImages(info: IgrejaInfo) {
        if (!info.imagens.isNullOrEmpty()) {
            viewPager.adapter = SlidingImageAdapter(this, info.imagens)
            indicator.setViewPager(viewPager)
            val density = resources.displayMetrics.density
            // The indicator radius is 3 dp converted to pixels; for example, a density of 2.0
            // gives 6 px.
            indicator.radius = 3 * density
        } else {
            viewPager.visibility = View.GONE
            indicator.visibility = View.GONE
        }
    }

    private fun initRedesSociais(info: IgrejaInfo) {
        // The section label is hidden only when both links are empty. Each card is still hidden on
        // its own below.
        if (info.facebook.isNullOrEmpty() && info.instagram.isNullOrEmpty()) {
            redesSociaisLabel.visibility = View.GONE
        }

        cardInstagram.apply {
            if (info.instagram.isNullOrEmpty())
                visibility = View.GONE
            else
                setOnClickListener {
                    // The link is read again at click time. The click listener is only set when
                    // the link is non-empty, so the empty fallback only satisfies the nullable
                    // type.
                    browse(info.instagram ?: "")
                }
        }
        cardFacebook.apply {
            if (info.facebook.isNullOrEmpty())
                visibility = View.GONE
            else
                setOnClickListener {
                    browse(info.facebook ?: "")
                }
        }

    }
}
