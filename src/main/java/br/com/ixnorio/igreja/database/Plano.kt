/*
 * Room entity for one stored plano: an id key, an optional horario and one flag per weekday.
 */
package br.com.ixnorio.igreja.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "plano")
data class Plano(
    @PrimaryKey val id: Int,
    val horario: String?,
    val domingo: Boolean,
    val segunda: Boolean,
    val terca: Boolean,
    val quarta: Boolean,
    val quinta: Boolean,
    val sexta: Boolean,
    val sabado: Boolean
) {
    // Indexed as mapIntToDia counts: 0 = Sunday ... 6 = Saturday.
    fun dias() = listOf(domingo, segunda, terca, quarta, quinta, sexta, sabado)
}
