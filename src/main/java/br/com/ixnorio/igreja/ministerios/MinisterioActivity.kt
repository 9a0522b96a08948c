/*
 * Shows the detail screen for one ministry. It reads the ministry id that the previous screen
 * stored in Prefs, asks ministeriosViewModel for that record, and fills the layout in the
 * callback, hiding each section whose data is missing. The event and social-project lists use
 * click handlers that store the tapped id in Prefs before opening the next activity, which reads
 * it back the same way. Sharing an event needs a logged-in user with a non-zero id, because that
 * id goes into the share link; otherwise a login dialog is shown.
 */
package br.com.ixnorio.igreja.ministerios

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View.GONE
import android.view.View.VISIBLE

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.eventos.Evento
import br.com.ixnorio.igreja.eventos.EventoActivity
import br.com.ixnorio.igreja.eventos.EventoAdapterHome
import br.com.ixnorio.igreja.projetos.ProjetoSocialActivity
import br.com.ixnorio.igreja.projetos.ProjetoSocialAdapter
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_ministerio.*

import org.jetbrains.anko.internals.AnkoInternals

class MinisterioActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ministerio)
        val prefs = Prefs(this)
        initDarkToolbar(findViewById(R.id.toolbar), getString(R.string.ministerio_titulo))
        // The id comes from Prefs rather than from the intent, so it is whatever id the last list
        // click stored.
        initMinisterio(prefs.getOnCLickID())
    }

    private fun initMinisterio(ministerioID: Int) {
        // The spinner stays visible until the callback runs, and the callback hides it whether or
        // not a ministry came back.
        progress.visibility = VISIBLE
        ministeriosViewModel.getMinisterio(this, ministerioID) { ministerio ->
            progress.visibility = GONE
            if (ministerio != null) {
                layoutInfo.visibility = VISIBLE
                titulo.text = ministerio.nome

                // Android N (API 24) and later take a flags argument, while older versions only
                // have the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description.text = Html.fromHtml(ministerio.detalhes, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    description.text = Html.fromHtml(ministerio.detalhes)
                }


                // Without an image name the image view is hidden rather than left blank.
                if (ministerio.imageName != null) {
                    Glide.with(this).load(ministerio.imageName).into(imagem)
                } else {
                    imagem.visibility = GONE
                }

                // A null or empty event list hides only the label, and the recycler gets no
                // adapter.
                if (!ministerio.eventos.isNullOrEmpty()) {
                    recyclerEventos.layoutManager = LinearLayoutManager(this)
                    recyclerEventos.adapter =
                        EventoAdapterHome(this, ministerio.eventos, showEvento, shareEvento)
                } else {
                    labelEventos.visibility = GONE
                }

                if (!ministerio.projetosSociais.isNullOrEmpty()) {
                    recyclerProjetos.layoutManager = LinearLayoutManager(this)
                    recyclerProjetos.adapter = ProjetoSocialAdapter(this, ministerio.projetosSociais) { projetoId ->
                        Prefs(this).setOnCLickID(projetoId)
                        AnkoInternals.internalStartActivity(this, ProjetoSocialActivity::class.java, arrayOf())
                    }
                } else {
                    layoutProjetos.visibility = GONE
                }

                // Only responsavel decides this branch; telefone and email are copied as they are,
                // even when null. When responsavel is absent, the location card is hidden along
                // with the contact card.
                if (ministerio.responsavel != null) {
                    responsavel.text = ministerio.responsavel
                    telefoneResponsavel.text = ministerio.telefone
                    emailResponsavel.text = ministerio.email
                    labelResponsavel.text = "Responsável"
                } else {
                    cardResponsavel.visibility = GONE
                    labelResponsavel.visibility = GONE
                    localCard.visibility = GONE
                }
            } else {
                // A null ministry leaves layoutInfo hidden and shows only the failure message.
                msgFail.visibility = VISIBLE
            }
        }
    }

    /**
     * Passed to EventoAdapterHome, it stores the tapped event id in Prefs for EventoActivity to
     * read.
     */
    val showEvento: (eventoId: Int) -> Unit = { eventoId ->
        Prefs(this).setOnCLickID(eventoId)
        AnkoInternals.internalStartActivity(this, EventoActivity::class.java, arrayOf())
    }

    val shareEvento: (evento: Evento) -> Unit = { evento ->
        if (usuarioViewModel.usuario != null && usuarioViewModel.usuario!!.id != 0) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            // The link carries both the event id and the sharing user's id, so event 12 shared by
            // user 5 ends in /evento/12/5.
            val shareLink =
                "${Constants.SITE_URL}/${getString(R.string.site_lang)}/257/compartilhamento/evento/${evento.id}/${usuarioViewModel.usuario!!.id}"

            intent.putExtra(
                Intent.EXTRA_TEXT,
                getString(R.string.evento_compartilhar_link, evento.nome, getString(R.string.app_name), shareLink)
            )
            intent.type = "text/plain"
            startActivity(intent)
        } else {
            showDialogLogin("Login", getString(R.string.evento_compartilhar_login))
        }
    }
}
