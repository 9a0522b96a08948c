/*
 * Shows two donation options as clickable cards. One opens WebViewActivity with a URL and the
 * donations title passed as the "url" and "title" extras. The other starts DoacaoPicPayActivity.
 */
package br.com.ixnorio.igreja.doacao

import android.os.Bundle
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.WebViewActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_doacao_categorias.*
import org.jetbrains.anko.startActivity

class DoacaoCategoriasActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doacao_categorias)

        initDarkToolbar(this, toolbar, getString(R.string.doacoes_categorias_titulo))

        cardInpeace.setOnClickListener { btnInpeaceClicked() }
        cardPicpay.setOnClickListener { btnPicpayClicked() }
    }

    private fun btnInpeaceClicked() {
        // The URL string resource is a format string, and 257 is filled in as its argument.
        startActivity<WebViewActivity>(
            "url" to getString(R.string.doacoes_inpeace_url, 257),
            "title" to getString(R.string.doacoes_titulo)
        )
    }

    private fun btnPicpayClicked() {
        startActivity<DoacaoPicPayActivity>()
    }
}
