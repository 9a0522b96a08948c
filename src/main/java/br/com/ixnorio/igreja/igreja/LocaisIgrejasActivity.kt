/*
 * Shows the church's congregations, titled with the base class's termoCongregacoes, by asking
 * LocaisIgrejasViewModel for the list and binding the result to a RecyclerView.
 */
package br.com.ixnorio.igreja.igreja

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

class LocaisIgrejasActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_locais_igrejas)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), termoCongregacoes)

        ViewModelProviders.of(this).get(LocaisIgrejasViewModel::class.java).getLocaisIgrejas { locais ->
            findViewById<View>(R.id.msgFail).visibility = if (locais.isNullOrEmpty()) View.VISIBLE else View.GONE
            val recycler = findViewById<RecyclerView>(R.id.recyclerLocais)
            recycler.layoutManager = LinearLayoutManager(this)
            recycler.adapter = LocaisIgrejasAdapter(this, locais ?: listOf())
        }
    }
}
