/*
 * Payment error screen. It shows the EXTRA_STATUS text, or empty when absent, inside the error
 * message, and its button closes the screen.
 */
package br.com.ixnorio.igreja.eventos

import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar

class EventoPagamentoErroActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_evento_pagamento_erro)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), getString(R.string.evento_pagamento_titulo))

        findViewById<TextView>(R.id.statusPagamento).text =
            getString(R.string.evento_pagamento_erro_status, intent.getStringExtra(Constants.EXTRA_STATUS) ?: "")
        findViewById<Button>(R.id.btnVoltar).setOnClickListener {
            // Returns RESULT_OK, not a cancel, whenever the user leaves through this button.
            setResult(RESULT_OK)
            finish()
        }
    }
}
