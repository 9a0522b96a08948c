/*
 * Devotional list screen. It titles the toolbar from the "titulo" extra or termoDevocionais,
 * blocks with a progress dialog, then asks devocionalViewModel for the list. On success it fills
 * recyclerDevocionais; otherwise it reveals msgFail.
 */
package br.com.ixnorio.igreja.devocional

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import kotlinx.android.synthetic.main.activity_devocionais.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity

class DevocionaisActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devocionais)
        initDarkToolbar(this, toolbar, intent.getStringExtra("titulo") ?: termoDevocionais)
        initDevocionais()
    }

    private fun initDevocionais() {
        // Not cancelable, so the user waits for the response before using the screen.
        val dialog = indeterminateProgressDialog(getString(R.string.devocionais_carregando)) {
            setCancelable(false)
        }
        devocionalViewModel.getDevocionais {
            dialog.dismiss()
            // A null list (failed request) and an empty list both end in msgFail.
            if (!it.isNullOrEmpty()) {
                recyclerDevocionais.layoutManager = LinearLayoutManager(this)
                // Before opening DevocionalActivity with the Serializable item as the "devocional"
                // extra, the tapped id is saved through Prefs.setOnCLickID.
                recyclerDevocionais.adapter = DevocionaisAdapter(this, it) { devocional ->
                    Prefs(this).setOnCLickID(devocional.id)
                    startActivity<DevocionalActivity>("devocional" to devocional)
                }
            } else {
                msgFail.visibility = View.VISIBLE
            }
        }
    }
}
