/*
 * Display fields for the next service, with the start and end joined as one range.
 */
package br.com.ixnorio.igreja.cultos

class ProximoCulto(val diaSemana: String, val data: String, private val inicio: String?, private val termino: String?) {
    fun getHorarioInicioTermino(): String? = inicio?.let { if (termino != null) "$it - $termino" else it }
}
