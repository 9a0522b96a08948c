/*
 * A cell meeting; it is Serializable because DetalheCelulaActivity passes lists of it as an Intent
 * extra.
 */
package br.com.ixnorio.igreja.celula

import java.io.Serializable
import java.util.Date

data class ReuniaoCelula(
    val id:             Int,
    val diaDaSemana:    Int,
    val horarioInicio:  Date?,
    val data:           Date?,
    val tema:           String?,
    val descricao:      String?
) : Serializable
