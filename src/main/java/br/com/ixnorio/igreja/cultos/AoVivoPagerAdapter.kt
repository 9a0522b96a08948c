/*
 * Builds the tabs shown beside a live broadcast: an optional chat, an optional external Bible page
 * and an optional donations page, in that order. The init block decides which tabs exist from the
 * constructor flags and the church info. getItem maps each position back to a fragment by
 * comparing its title with the same string resources.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.utils.WebViewFragment
import br.com.ixnorio.igreja.utils.WebViewFragmentChat

class AoVivoPagerAdapter(
    val context: Context,
    val infoIgreja: IgrejaInfo,
    val usuarioLogado : Boolean,
    val urlChat: String,
    val flagChat: Boolean,
    var callbackAbriuAlertChat: () -> Unit,
    fm: FragmentManager
) :
    FragmentStatePagerAdapter(fm) {

    val titles: MutableList<String> = ArrayList()

    /**
     * Tabs are decided once, here, so getCount and getPageTitle only read titles afterwards.
     */
    init {
        if(flagChat){
            titles.add(context.getString(R.string.aovivo_tab_chat))
        }
        if(infoIgreja.urlBibliaExterna != null){
            titles.add(context.getString(R.string.aovivo_tab_biblia))
        }
        if(infoIgreja.flagPermitirDoacao == 1 || infoIgreja.urlGatewayPagamentoExterno != null){
            titles.add(context.getString(R.string.aovivo_tab_doacoes))
        }
    }

    override fun getItem(position: Int): Fragment {
        var titulo = titles[position]
        // Matching by title means the three tab strings must differ, and the else branch falls
        // back to the Bible page.
        return when {
            titulo == context.getString(R.string.aovivo_tab_biblia) -> {
                WebViewFragment.getInstance(infoIgreja.urlBibliaExterna ?: "")
            }
            titulo == context.getString(R.string.aovivo_tab_doacoes) -> {
                var urlFinal = ""
                // The internal donation page wins when flagPermitirDoacao is 1, even if an
                // external gateway URL is also set.
                if (infoIgreja.flagPermitirDoacao == 1) {
                    urlFinal = context.getString(R.string.doacoes_inpeace_url, 257)
                } else {
                    urlFinal = infoIgreja.urlGatewayPagamentoExterno ?: ""
                }
                WebViewFragment.getInstance(urlFinal)
            }
            titulo == context.getString(R.string.aovivo_tab_chat) -> {
                // Logged-out users get WebViewFragmentChat, which also receives
                // callbackAbriuAlertChat, while logged-in users get a plain WebViewFragment.
                if (usuarioLogado) WebViewFragment.getInstance(urlChat) else WebViewFragmentChat.getInstance(urlChat, callbackAbriuAlertChat)
            }
            else -> {
                WebViewFragment.getInstance(infoIgreja.urlBibliaExterna ?: "")
            }
        }
    }


    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
