package br.com.ixnorio.igreja.cultos

/**
 * O proximo culto ja em texto (SobreIgrejaActivity): dia da semana, data e horario de inicio e de
 * termino, este quando houver.
 */
class ProximoCulto(val diaSemana: String, val data: String, private val inicio: String?, private val termino: String?) {
    fun getHorarioInicioTermino(): String? = inicio?.let { if (termino != null) "$it - $termino" else it }
}
