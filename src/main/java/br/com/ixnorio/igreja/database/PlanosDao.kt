/*
 * Room access to plano rows: read one by id, null if absent, or insert, replacing any row with
 * that id.
 */
package br.com.ixnorio.igreja.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PlanosDao {
    @Query("SELECT * FROM plano WHERE id = :id")
    fun getPlano(id: Int): Plano?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun salvarPlano(plano: Plano)
}
