package br.com.ixnorio.igreja.cultos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDia
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CultosViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    var repository: CultosRepository = CultosRepository(app)

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) = repository.getAoVivo(callback)

    fun getListaCultos(callback: (List<Culto>?) -> Unit) = repository.getCultos(callback)

    /**
     * O proximo culto da lista; o callback so e chamado quando ha um.
     */
    fun getCultos(callback: (ProximoCulto) -> Unit) = repository.getCultos { cultos ->
        proximoCulto(cultos ?: listOf(), Date())?.let(callback)
    }

    /**
     * Datas e horas dos cultos sao horarios locais gravados em UTC (como Recorrencia.horaString os
     * mostra), entao "agora" vai para a mesma escala. Um culto avulso conta pela sua data; um
     * recorrente, pela proxima ocorrencia de cada recorrencia.
     */
    fun proximoCulto(cultos: List<Culto>, agora: Date): ProximoCulto? {
        val utc = TimeZone.getTimeZone("UTC")
        val agoraLocal = Date(agora.time + TimeZone.getDefault().getOffset(agora.time))
        val formatData = SimpleDateFormat(app.getString(R.string.data_format), Locale.getDefault()).apply { timeZone = utc }
        val formatHora = SimpleDateFormat(app.getString(R.string.hora_format), Locale.getDefault()).apply { timeZone = utc }

        // (inicio, hora de inicio a mostrar, hora de termino)
        val candidatos = ArrayList<Triple<Date, Date?, Date?>>()
        cultos.forEach { culto ->
            if (culto.flagRecorrente && !culto.recorrencias.isNullOrEmpty()) {
                culto.recorrencias.forEach { recorrencia ->
                    val hora = Calendar.getInstance(utc).apply { time = recorrencia.hora ?: Date(0) }
                    val cal = Calendar.getInstance(utc).apply {
                        time = agoraLocal
                        set(Calendar.HOUR_OF_DAY, hora.get(Calendar.HOUR_OF_DAY))
                        set(Calendar.MINUTE, hora.get(Calendar.MINUTE))
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                        add(Calendar.DAY_OF_MONTH, ((recorrencia.diaSemana - (get(Calendar.DAY_OF_WEEK) - 1)) % 7 + 7) % 7)
                        if (time.before(agoraLocal)) add(Calendar.DAY_OF_MONTH, 7)
                    }
                    candidatos.add(Triple(cal.time, recorrencia.hora, recorrencia.horaTermino))
                }
            } else if (culto.data != null && !culto.data.before(agoraLocal)) {
                candidatos.add(Triple(culto.data, culto.data, culto.dataTermino))
            }
        }

        val proximo = candidatos.minByOrNull { it.first } ?: return null
        val diaSemana = Calendar.getInstance(utc).apply { time = proximo.first }.get(Calendar.DAY_OF_WEEK) - 1
        return ProximoCulto(
            diaSemana.mapIntToDia(app),
            formatData.format(proximo.first),
            proximo.second?.let { formatHora.format(it) },
            proximo.third?.let { formatHora.format(it) }
        )
    }
}
