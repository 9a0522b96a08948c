/*
 * Room database for the plano table, exposed as one process-wide instance through getDatabase.
 */
package br.com.ixnorio.igreja.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Plano::class], version = 1, exportSchema = false)
abstract class IgrejaDatabase : RoomDatabase() {

    abstract fun planosDao(): PlanosDao

    companion object {
        @Volatile
        private var INSTANCE: IgrejaDatabase? = null

        /**
         * Double-checked lock: the volatile read skips synchronization once the instance exists.
         * The second check stops two threads from building two instances. Using applicationContext
         * keeps no Activity alive.
         */
        fun getDatabase(context: Context): IgrejaDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, IgrejaDatabase::class.java, "igreja_database")
                    .build().also { INSTANCE = it }
            }
    }
}
