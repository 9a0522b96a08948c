/*
 * Lists news items and opens or shares them. initNoticias shows a non-cancelable progress dialog
 * while noticiaViewModel loads the list. A non-empty result goes to NoticiasAdapter together with
 * the showNoticia and shareNoticia lambdas; a null or empty result shows msgFail instead.
 * showNoticia stores the chosen item's id in prefs and opens NoticiaActivity with the item.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_noticias.*
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class NoticiasActivity : BaseActivity() {
    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_noticias)
        prefs = Prefs(this)
        initDarkToolbar(this, toolbar, intent.getStringExtra("titulo"))
        initNoticias()
    }

    fun initNoticias() {
        val dialog = indeterminateProgressDialog(getString(R.string.noticias_carregando)) {
            setCancelable(false)
        }
        noticiaViewModel.getNoticias(this) {
            // Dismissed first so the dialog closes whether the list loads or not.
            dialog.dismiss()
            if (it != null) {
                if (it.isNotEmpty()) {
                    recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                    // The adapter invokes these lambdas when a row is opened or shared.
                    recycler.adapter = NoticiasAdapter(this, it, showNoticia, shareNoticia)
                } else {
                    msgFail.visibility = View.VISIBLE
                }
            } else {
                msgFail.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Also passes the whole item, which NoticiaActivity falls back to if its fetch fails.
     */
    val showNoticia = { noticia: Noticia ->
        // NoticiaActivity loads the news item by this stored id
        Prefs(this).setOnCLickID(noticia.id)
        startActivity<NoticiaActivity>("noticia" to noticia)
    }

    /**
     * Initialized at construction but reads prefs only when invoked, by which time onCreate has
     * assigned it. Same login check as NoticiaActivity; the message text comes from a formatted
     * string resource with title, app name and link.
     */
    val shareNoticia = { noticia: Noticia ->
        if (prefs.usuario == null || prefs.usuario?.id == 0) {
            showDialogLogin("Login", getString(R.string.noticia_compartilhar_login))
        } else {
            val linkdirect = Intent()
            linkdirect.action = Intent.ACTION_SEND
            val linkNoticia = "${Constants.SITE_URL}/${getString(R.string.site_lang)}/257/compartilhamento/noticia/${noticia.id}/${prefs.usuario!!.id}"
            linkdirect.putExtra(Intent.EXTRA_TEXT, getString(R.string.noticia_compartilhar_link, noticia.descricao, getString(R.string.app_name), linkNoticia))
            linkdirect.type = "text/plain"
            startActivity(linkdirect)
        }
    }
}
