/*
 * Fetches one meeting using the idCelula and idReuniao extras and shows its topic, date, weekday
 * with start time, and description. If the load fails, it shows a toast and closes.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.mapIntToDia

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ReuniaoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reuniao)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), getString(R.string.celula_reuniao_titulo))

        val idCelula = intent.getIntExtra("idCelula", 0)
        val idReuniao = intent.getIntExtra("idReuniao", 0)
        celulasViewModel.getDetalhesReuniaoCelula(idCelula, idReuniao) { reuniao ->
            if (reuniao == null) {
                Toast.makeText(this, getString(R.string.celula_detalhe_erro, termoCelula), Toast.LENGTH_SHORT).show()
                finish()
            } else {
                initReuniao(reuniao)
            }
        }
    }

    private fun initReuniao(reuniao: ReuniaoCelula) {
        findViewById<TextView>(R.id.tema).text = reuniao.tema
        // The date is formatted in the device's time zone; a null date leaves the field empty.
        findViewById<TextView>(R.id.data).text = reuniao.data?.let {
            SimpleDateFormat(getString(R.string.data_format), Locale.getDefault()).format(it)
        }
        val hora = reuniao.horarioInicio?.let {
            val format = SimpleDateFormat(getString(R.string.hora_format), Locale.getDefault())
            // Only the start time is formatted in UTC, so a start of 19:30 UTC reads 19:30 in any
            // device zone.
            format.timeZone = TimeZone.getTimeZone("UTC")
            " ${getString(R.string.evento_sep_time)} ${format.format(it)}"
        } ?: ""
        // Without a start time, this line shows only the weekday text from mapIntToDia.
        findViewById<TextView>(R.id.dataHora).text = reuniao.diaDaSemana.mapIntToDia(this) + hora
        findViewById<TextView>(R.id.descricao).text = reuniao.descricao
    }
}
