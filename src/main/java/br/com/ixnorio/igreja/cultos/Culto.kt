/*
 * Models one church service, with an optional list of weekly recurrences; the nested Recorrencia
 * turns each recurrence's start time into display text. recorrenciaShow is declared in the body,
 * not the constructor, so equals, hashCode and copy ignore it.
 */
package br.com.ixnorio.igreja.cultos

import br.com.ixnorio.igreja.utils.ImagemModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class Culto(val id: Int,
                 val titulo: String?,
                 val descricao: String?,
                 val flagAoVivo: Boolean,
                 val flagRecorrente: Boolean,
                 val image: ImagemModel?,
                 val data: Date?,
                 val recorrencias: List<Recorrencia>?,
                 val dataTermino: Date? = null){
    var recorrenciaShow : Recorrencia? = null

    data class Recorrencia(val diaSemana: Int, val hora : Date?, val horaTermino: Date? = null) {
        // Always formatted from hora; the stored value is only kept for the setter
        var horaString : String = ""
            get() {
                val sdf = SimpleDateFormat(dateFormatLocale())
               // Formatting in UTC prints the Date's UTC hour and minute, whatever the device's
               // time zone is.
               sdf.timeZone = TimeZone.getTimeZone("UTC")
                return hora?.let { sdf.format(it) } ?: ""
            }

        private fun dateFormatLocale(): String {
            // Only the exact locale string pt_BR gets the 24-hour "19:30" style. Any other, plain
            // "pt" included, gets "07:30 PM".
            return when(Locale.getDefault().toString()) {
                "pt_BR" -> "HH:mm"
                else -> "hh:mm a"
            }
        }
    }
}
