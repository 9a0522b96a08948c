/*
 * Edits one stored prayer plan, fixed at id 1: a time set on a 24-hour TimePicker plus one
 * checkbox per weekday. The stored plan is loaded asynchronously into the widgets. Save then
 * builds a new Plano from the widgets and passes it to planosViewModel.salvarPlano, which also
 * reschedules the alarms.
 */
package br.com.ixnorio.igreja.plano

import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.database.Plano
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar

class PlanoOracaoActivity : BaseActivity() {

    private val ID_PLANO = 1

    /**
     * Index 0 is the Sunday box and 6 the Saturday box. The same index order is used when the plan
     * is rebuilt on save and when plano.dias() is applied back to the boxes.
     */
    private val idsDias = listOf(R.id.domingo, R.id.segunda, R.id.terca, R.id.quarta, R.id.quinta, R.id.sexta, R.id.sabado)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plano_oracao)
        val titulo = if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else getString(R.string.plano_titulo)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), titulo)

        val horario = findViewById<TimePicker>(R.id.horario)
        horario.setIs24HourView(true)
        val dias = idsDias.map { findViewById<CheckBox>(it) }

        val btnSalvar = findViewById<Button>(R.id.btnSalvar)
        // Saving waits for the stored plan to be shown, so it cannot be overwritten unseen.
        planosViewModel.getPlano(ID_PLANO) { plano ->
            plano?.horario?.split(":")?.let {
                horario.currentHour = it[0].toInt()
                horario.currentMinute = it[1].toInt()
            }
            plano?.dias()?.forEachIndexed { i, escolhido -> dias[i].isChecked = escolhido }
            btnSalvar.isEnabled = true
        }

        btnSalvar.setOnClickListener {
            // The time is stored zero-padded, so 7:05 becomes "07:05", the form read back when the
            // plan loads.
            val plano = Plano(
                ID_PLANO,
                String.format("%02d:%02d", horario.currentHour, horario.currentMinute),
                dias[0].isChecked, dias[1].isChecked, dias[2].isChecked, dias[3].isChecked,
                dias[4].isChecked, dias[5].isChecked, dias[6].isChecked
            )
            planosViewModel.salvarPlano(plano) {
                Toast.makeText(this, R.string.plano_salvo, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
