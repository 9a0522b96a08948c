/*
 * Shows a single donate button that, on each tap, reads the church info saved in Prefs and opens
 * its external payment gateway URL in a browser.
 */
package br.com.ixnorio.igreja.doacao

import android.os.Bundle
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_doacao_pic_pay.*
import org.jetbrains.anko.browse

class DoacaoPicPayActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doacao_pic_pay)

        initDarkToolbar(this, toolbar, getString(R.string.doacoes_titulo))

        btnDoar.setOnClickListener {
            val infoIgreja = Prefs(this).getInfoIgreja()
            // A missing info object or a null URL falls back to an empty string, which is still
            // passed to browse.
            val url = infoIgreja?.urlGatewayPagamentoExterno ?: ""
            browse(url)
        }
    }
}
