/*
 * Holds the service-schedule logic on top of CultosRepository. Most calls pass results straight
 * through. getCultos treats a failed fetch as an empty list, so on error its callback never runs.
 * proximoCulto builds candidate start times for every culto, picks the earliest and formats it as
 * a ProximoCulto.
 */
package br.com.ixnorio.igreja.cultos

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDia
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class CultosViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    var repository: CultosRepository = CultosRepository(app)

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) = repository.getAoVivo(callback)

    fun getListaCultos(callback: (List<Culto>?) -> Unit) = repository.getCultos(callback)

    // so chama o callback quando ha um proximo culto
    fun getCultos(callback: (ProximoCulto) -> Unit) = repository.getCultos { cultos ->
        proximoCulto(cultos ?: listOf(), Date())?.let(callback)
    }

    // horarios dos cultos sao horas locais gravadas em UTC (como em Recorrencia.horaString); 1/1/1970 foi quinta (4)
    fun proximoCulto(cultos: List<Culto>, agora: Date): ProximoCulto? {
        val dia = 86_400_000L
        // Adds the device zone offset so that now shares the same frame as the stored hours.
        val agoraLocal = agora.time + TimeZone.getDefault().getOffset(agora.time)
        // Midnight of today in that shifted frame.
        val hoje = agoraLocal - agoraLocal % dia
        // (inicio, inicio a mostrar, termino)
        val candidatos = cultos.flatMap { culto ->
            if (culto.flagRecorrente && !culto.recorrencias.isNullOrEmpty()) {
                // The day offset to the target weekday is kept in the range 0 to 6, because
                // Kotlin's % can return a negative value. The stored hour of the day is then
                // added. For example, today is weekday 5 and the target is 1: ((1-5)%7+7)%7 = 3
                // days ahead.
                culto.recorrencias.map { recorrencia ->
                    val inicio = hoje + ((recorrencia.diaSemana - (hoje / dia + 4)) % 7 + 7) % 7 * dia + (recorrencia.hora?.time ?: 0L) % dia
                    // A slot earlier today has already passed, so it moves one week on. For
                    // example, at 20:00 a 19:00 service on today's weekday lands seven days later.
                    Triple(if (inicio < agoraLocal) inicio + 7 * dia else inicio, recorrencia.hora, recorrencia.horaTermino)
                }
            } else listOfNotNull(culto.data?.takeIf { it.time >= agoraLocal }?.let { Triple(it.time, it, culto.dataTermino) })
        }
        // One-off services enter only if culto.data, compared as is against agoraLocal, has not
        // yet started. The earliest start wins, and no candidates gives null.
        val proximo = candidatos.minByOrNull { it.first } ?: return null
        // Hours are formatted in UTC because the stored values already hold local clock time.
        val formatHora = SimpleDateFormat(app.getString(R.string.hora_format), Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // The weekday comes from the chosen start with the same 0 = Sunday count. The date is also
        // formatted in UTC to avoid shifting it a second time.
        return ProximoCulto(
            ((proximo.first / dia + 4) % 7).toInt().mapIntToDia(app),
            SimpleDateFormat(app.getString(R.string.data_format), Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(proximo.first)),
            proximo.second?.let { formatHora.format(it) },
            proximo.third?.let { formatHora.format(it) }
        )
    }
}
