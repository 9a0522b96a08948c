/*
 * Lists all ministries. It shows a progress dialog that cannot be cancelled, requests the list
 * from ministeriosViewModel, and in the callback dismisses the dialog and binds
 * MinisteriosAdapter. A tap stores the ministry id in Prefs and opens MinisterioActivity, which
 * reads that id back.
 */
package br.com.ixnorio.igreja.ministerios

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import kotlinx.android.synthetic.main.activity_ministerios.*

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.internals.AnkoInternals

class MinisteriosActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ministerios)
        // The toolbar title comes from the "titulo" extra supplied by whichever code starts this
        // activity.
        initDarkToolbar(findViewById(R.id.toolbar), intent.getStringExtra("titulo"))
        initMinisterios()
    }

    fun initMinisterios() {
        val dialog = indeterminateProgressDialog(
            message = getString(R.string.ministerios_carregando),
            init = { setCancelable(false) }
        )
        ministeriosViewModel.getMinisterios(this) { ministerios ->
            dialog.dismiss()
            // A null list leaves the screen empty with no message; the dialog is still dismissed
            // above.
            if (ministerios != null) {
                recyclerMinisterios.layoutManager = LinearLayoutManager(this)
                recyclerMinisterios.adapter = MinisteriosAdapter(this, ministerios) { ministerioId ->
                    Prefs(this).setOnCLickID(ministerioId)
                    AnkoInternals.internalStartActivity(this, MinisterioActivity::class.java, arrayOf())
                }
            }
        }
    }
}
