/*
 * Shows the church's current or most recent live broadcast and the list of upcoming services.
 * onCreate sets the toolbar title from the optional "titulo" extra and calls getAoVivo. getAoVivo
 * shows a progress dialog, asks cultosViewModel for the data and fills the screen in the callback.
 * Tapping the cover opens either CultoAoVivoActivity or a plain player, depending on the church
 * info stored in Prefs. The share button builds a link only for a logged-in user.
 * separaCultosDiasSemana groups the services, using posicaoDoDiaSemana to order recurring ones
 * from today onward.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.videos.VideoExternoActivity
import br.com.ixnorio.igreja.videos.YoutubeFullscreenActivity
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_ao_vivo.*
import java.util.ArrayList
import java.util.Calendar
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class AoVivoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ao_vivo)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(this, toolbar, if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else "")

        getAoVivo()
    }

    private fun getAoVivo() {
        var loading = indeterminateProgressDialog(R.string.videos_carregando)
        cultosViewModel.getAoVivo {
            // The callback can arrive after the user has left, and skipping it while finishing
            // avoids updating views of a closing activity.
            if (!isFinishing) {
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "aovivo is finishing $isFinishing")
                }
                loading.dismiss()
                // A null result is treated as a load failure: a short toast is shown and the
                // screen closes, so mainLayout is never made visible.
                if (it != null) {
                    mainLayout.visibility = View.VISIBLE
                    val aovivo = it.cultoAoVivo
                    if (aovivo != null) {
                        // The live flag picks both the tag color and its label, telling a
                        // broadcast in progress apart from the last one recorded.
                        if (aovivo.live) {
                            tag.background.setColorFilter(
                                PorterDuffColorFilter(
                                    resources.getColor(R.color.colorTagAoVivo),
                                    PorterDuff.Mode.SRC_IN
                                )
                            )
                            tag.text = getString(R.string.aovivo_tag_aovivo)
                        } else {
                            tag.background.setColorFilter(
                                PorterDuffColorFilter(
                                    resources.getColor(R.color.colorTagAoVivoUltimo),
                                    PorterDuff.Mode.SRC_IN
                                )
                            )
                            tag.text = getString(R.string.aovivo_tag_ultima)
                        }
                        tituloAoVivo.text = aovivo.titulo

                        Glide.with(this)
                            .load(aovivo.coverLink)
                            .into(imagem)

                        imagem.setOnClickListener {
                            val infoIgreja = Prefs(this).getInfoIgreja()
                            // && binds tighter than ||, so this is true when donations are allowed
                            // (flagPermitirDoacao == 1) or an external payment or Bible URL
                            // exists. These are the same conditions AoVivoPagerAdapter uses for
                            // its donation and Bible tabs. Otherwise the video opens in a bare
                            // player.
                            if (infoIgreja != null && infoIgreja.flagPermitirDoacao == 1 || infoIgreja?.urlGatewayPagamentoExterno != null || infoIgreja?.urlBibliaExterna != null) {
                                val intent = Intent(this, CultoAoVivoActivity::class.java)
                                // A non-empty Twitch channel takes precedence over the YouTube id,
                                // and the aovivo object is passed in both cases.
                                if (!aovivo.canalTwitch.isNullOrEmpty()) {

                                    intent.putExtra(
                                        "twitchUrl",
                                        "https://player.twitch.tv/?channel=${aovivo.canalTwitch}&muted=false"
                                    )
                                    intent.putExtra("aovivo", aovivo)

                                } else {
                                    intent.putExtra("idYoutube", aovivo.id)
                                    intent.putExtra("aovivo", aovivo)
                                }
                                intent.putExtra("titulo", toolbar.title?.toString())
                                startActivity(intent)
                            } else {

                                if (!aovivo.canalTwitch.isNullOrEmpty()) {
                                    startActivity<VideoExternoActivity>(
                                        "urlExterno" to "https://player.twitch.tv/?channel=${aovivo.canalTwitch}&autoplay=true&muted=false"
                                    )
                                } else {
                                    startActivity<YoutubeFullscreenActivity>("video" to aovivo.id)
                                }
                            }
                        }

                        btnCompartilhar.setOnClickListener {
                            // A null video id is shared as an empty string rather than skipping
                            // the share.
                            compartilharVideo(aovivo.id ?: "")
                        }
                    } else {
                        // Without a current broadcast only the live block is hidden, and the
                        // upcoming services below are still filled.
                        layoutAoVivo.visibility = View.GONE
                    }

                    val cultos = it.cultos
                    if (cultos != null && cultos.isNotEmpty()) {
                        separaCultosDiasSemana(cultos)
                    } else {
                        proximasEmpty.visibility = View.VISIBLE
                    }
                } else {
                    val toast = Toast.makeText(this, R.string.aovivo_erro, Toast.LENGTH_SHORT)
                    toast.show()
                    finish()
                }
            }
        }
    }

    // Days from today until the given weekday (0 = Sunday)
    fun posicaoDoDiaSemana(diaSemana: Int): Int {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one aligns it with the
        // 0-based diaSemana. Example: on a Wednesday hoje is 4, so for Monday (1) posicao is 1 - 3
        // = -2, wrapped to 5, and for Friday (5) it is 2. The result stays within 0..6 only for
        // diaSemana in 0..6, which separaCultosDiasSemana needs as a list index.
        val hoje = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val primeiroDiaDaSemana = hoje - 1
        var posicao = diaSemana - primeiroDiaDaSemana
        if (posicao < 0) {
            posicao += 7
        }
        return posicao
    }

    fun separaCultosDiasSemana(cultos: List<Culto>) {

        // Seven buckets indexed by days from today, so bucket 0 holds today's services.
        val diasSemana = arrayListOf(
            ArrayList<Culto>(), ArrayList<Culto>(), ArrayList<Culto>(), ArrayList<Culto>(),
            ArrayList<Culto>(), ArrayList<Culto>(), ArrayList<Culto>()
        )
        val naoRecorrente = ArrayList<Culto>()

        cultos.forEach { culto ->
            if (culto.flagRecorrente && !culto.recorrencias.isNullOrEmpty()) {
                culto.recorrencias.forEach { recorrencia ->
                    val cultoForDiaDaSemana = culto.copy()
                    cultoForDiaDaSemana.recorrenciaShow = recorrencia
                    diasSemana[posicaoDoDiaSemana(recorrencia.diaSemana)].add(
                        cultoForDiaDaSemana
                    )
                }
            } else {
                naoRecorrente.add(culto)
            }
        }
        // Non-recurring services come first in their original order, followed by recurring ones
        // from today through six days ahead.
        val arrayListFinal = ArrayList<Culto>()
        arrayListFinal.addAll(naoRecorrente)
        diasSemana.forEach {
            arrayListFinal.addAll(it)
        }

        if (arrayListFinal.isNotEmpty()) {
            recyclerProximas.layoutManager = LinearLayoutManager(this)
            recyclerProximas.adapter = ProximosAoVivoAdapter(this, arrayListFinal)
        } else {
            proximasEmpty.visibility = View.VISIBLE
        }
    }

    fun compartilharVideo(idVideoYoutube: String) {
        // A missing user and a user id of 0 both count as logged out and get the login dialog.
        if (usuarioViewModel.usuario == null || usuarioViewModel.usuario?.id == 0) {
            val message: String = getString(R.string.video_compartilhar_login)
            showDialogLogin("Login", message)
        } else {
            val share = Intent()
            share.action = Intent.ACTION_SEND
            // The link carries the video id and the sharer's user id, and the !! relies on the
            // check above.
            share.putExtra(
                Intent.EXTRA_TEXT,
                "${Constants.SITE_URL}/${getString(R.string.site_lang)}/257/compartilhamento/video/$idVideoYoutube/${usuarioViewModel.usuario!!.id}"
            )
            share.type = "text/plain"
            startActivity(share)
        }
    }
}
