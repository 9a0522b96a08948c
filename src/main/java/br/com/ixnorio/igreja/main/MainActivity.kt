/*
 * Builds the home screen from three independent requests (church info, menu and verses), whose
 * callbacks may arrive in any order. It then starts push setup, registers the installation and
 * checks for new notifications. onResume reloads notifications and rechecks the card button on
 * every return to the screen.
 */
package br.com.ixnorio.igreja.main

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.carteirinha.CarteirinhaActivity
import br.com.ixnorio.igreja.conta.ConfiguracoesActivity
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import kotlinx.android.synthetic.main.activity_main.*
import org.jetbrains.anko.startActivity

// A tela inicial: o menu da igreja, o versiculo do dia, a marca de notificacoes novas e a carteirinha do membro.
class MainActivity : BaseActivity() {

    /**
     * Kept so a list click position maps back to its item; positions match because the adapter is
     * built from this same list.
     */
    var menu: List<ItemMenu> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        btnConfiguracoes.setOnClickListener { startActivity<ConfiguracoesActivity>() }
        // The card stored in Prefs is passed as the extra as-is.
        btnCarteirinha.setOnClickListener { startActivity<CarteirinhaActivity>("carteirinha" to Prefs(this).getCarteirinha()) }
        listaMenu.setOnItemClickListener { _, _, position, _ -> menuItemClicked(menu[position]) }

        igrejaViewModel.getInfoIgreja { info ->
            if (info != null) {
                // Only a non-null result is saved, so a failed call leaves the stored info
                // untouched.
                Prefs(this).setInfoIgreja(info)
                infoIgreja = info
            }
        }
        igrejaViewModel.getMenu { itens ->
            menu = itens ?: listOf()
            // Items with no title for the current locale show as blank rows rather than being
            // dropped, which keeps positions aligned with menu.
            listaMenu.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, menu.map { localeTitle(it) ?: "" })
        }
        igrejaViewModel.getVersiculos { versiculos ->
            versiculos?.firstOrNull()?.let {
                Prefs(this).setVersiculo(it)
                versiculoTexto.text = it.texto
                versiculoReferencia.text = it.referencia
            }
        }

        sendPrimePush()
        registerDeviceInstallation()
        checaNotificacaoNova { novas ->
            marcaNotificacao.visibility = if (novas) View.VISIBLE else View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // depois de um login as notificacoes do usuario passam a ser carregadas e a carteirinha aparece
        carregaNotificacoes()
        // Rechecked on each resume from what Prefs holds at that moment.
        btnCarteirinha.visibility = if (Prefs(this).getCarteirinha() != null) View.VISIBLE else View.GONE
    }
}
