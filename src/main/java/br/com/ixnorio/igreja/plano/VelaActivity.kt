/*
 * Shows a candle that is lit or out, and toggles it with one button. The state lives only in
 * Prefs: it is read on start and on every click, and the new value is written back before
 * mostraVela redraws the image, caption and button label, so it survives leaving the screen.
 */
package br.com.ixnorio.igreja.plano

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

class VelaActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vela)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), getString(R.string.vela_titulo))

        mostraVela(Prefs(this).getVelaAcesa())

        findViewById<Button>(R.id.btnVela).setOnClickListener {
            val acesa = !Prefs(this).getVelaAcesa()
            Prefs(this).setVelaAcesa(acesa)
            mostraVela(acesa)
        }
    }

    /**
     * Sets all three views on every call, so calling it with the stored value fully restores the
     * screen.
     */
    private fun mostraVela(acesa: Boolean) {
        findViewById<ImageView>(R.id.imagemVela)
            .setImageResource(if (acesa) R.drawable.vela_acesa else R.drawable.vela_apagada)
        findViewById<TextView>(R.id.textoVela)
            .setText(if (acesa) R.string.vela_acesa else R.string.vela_apagada)
        findViewById<Button>(R.id.btnVela)
            .setText(if (acesa) R.string.vela_apagar else R.string.vela_acender)
    }
}
