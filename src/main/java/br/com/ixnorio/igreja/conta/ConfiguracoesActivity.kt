/*
 * Settings screen that binds three notification switches to Prefs and offers links to the about
 * screen, the privacy and service terms pages, and app sharing. onCreate must create prefs before
 * initPrefs runs, because the lateinit field is read there. Sharing is offered only when the
 * stored church info has both store URLs.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_configuracoes.*
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.browse
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

class ConfiguracoesActivity : BaseActivity(), AnkoLogger {

    lateinit var prefs: Prefs

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_configuracoes)

        prefs = Prefs(this)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.conta_configuracoes))

        initPrefs()



        btnSobreInpeace.setOnClickListener {
            startActivity<SobreActivity>()
        }

        btnPrivacidade.setOnClickListener {
            browse(getString(R.string.conta_configuracoes_url_termos_privacidade))
        }

        btnServicos.setOnClickListener {
            browse(getString(R.string.conta_configuracoes_url_termos_servico))
        }

        // If the church info is null or either store URL is null or empty, the share button is
        // hidden; otherwise the message is built from both URLs, read again at tap time.
        if (prefs.getInfoIgreja()?.urlAppleStore.isNullOrEmpty() || prefs.getInfoIgreja()?.urlGooglePlay.isNullOrEmpty())
            btnShare.visibility = View.GONE
        else
            btnShare.setOnClickListener {
                share(getString(R.string.compartilhar_app, getString(R.string.app_name), prefs.getInfoIgreja()?.urlGooglePlay, prefs.getInfoIgreja()?.urlAppleStore))
            }

        versao.text = getString(R.string.conta_configuracoes_versao, "2.27.1")

    }

    /**
     * Each switch is set from its stored value before its listener is attached, so the initial
     * assignment writes nothing back; after that every toggle saves the new state at once.
     */
    fun initPrefs() {
        switchAoVivo.isChecked = prefs.getNotificacaoAoVivo()
        switchEventos.isChecked = prefs.getNotificacaoEventos()
        switchNoticias.isChecked = prefs.getNotificacaoNoticias()

        switchAoVivo.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            prefs.setNotificacaoAoVivo(checked)
        }

        switchEventos.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            prefs.setNotificacaoEventos(checked)
        }

        switchNoticias.setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            prefs.setNotificacaoNoticias(checked)
        }
    }
}
