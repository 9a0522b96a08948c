/*
 * Keeps the prayer plan in the local IgrejaDatabase and mirrors it into AlarmManager. Database
 * reads and writes run on a background thread via doAsync. Callbacks, and alarm scheduling, run
 * back on the UI thread, and alarms are scheduled only after the save finishes.
 */
package br.com.ixnorio.igreja.plano

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.database.Plano
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import java.util.Calendar

class PlanosViewModel(application: Application) : AndroidViewModel(application) {

    val app = application

    fun getPlano(id: Int, callback: (Plano?) -> Unit) {
        app.doAsync {
            val plano = IgrejaDatabase.getDatabase(app).planosDao().getPlano(id)
            app.runOnUiThread { callback(plano) }
        }
    }

    // Saves the plan, then one weekly alarm per chosen day; the other days' alarms are cancelled.
    fun salvarPlano(plano: Plano, callback: () -> Unit) {
        app.doAsync {
            IgrejaDatabase.getDatabase(app).planosDao().salvarPlano(plano)
            app.runOnUiThread {
                agendarAlarmes(plano)
                callback()
            }
        }
    }

    private fun agendarAlarmes(plano: Plano) {
        val alarmManager = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A null time schedules at 00:00; otherwise "HH:mm" is expected.
        val horario = plano.horario?.split(":")?.map { it.toInt() } ?: listOf(0, 0)

        plano.dias().forEachIndexed { dia, escolhido ->
            val intent = Intent(app, AlarmPlanoReceiver::class.java)
                .putExtra("idPlano", plano.id)
                .putExtra("dia", dia)
            // The weekday index is the request code, so each day owns one PendingIntent. Reusing
            // the same code and intent lets the cancel below find that day's earlier alarm, and
            // FLAG_UPDATE_CURRENT refreshes its extras.
            val pendingIntent = PendingIntent.getBroadcast(app, dia, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            if (escolhido) {
                // Index 0 maps to Calendar.SUNDAY (1). Setting DAY_OF_WEEK stays in the current
                // calendar week, so a moment already past is pushed one week ahead. Example: index
                // 3 at 07:30, with now Wednesday 08:00, gives a first alarm next Wednesday at
                // 07:30.
                val inicio = Calendar.getInstance().apply {
                    set(Calendar.DAY_OF_WEEK, dia + 1)
                    set(Calendar.HOUR_OF_DAY, horario[0])
                    set(Calendar.MINUTE, horario[1])
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    if (timeInMillis <= System.currentTimeMillis()) add(Calendar.WEEK_OF_YEAR, 1)
                }
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, inicio.timeInMillis,
                    AlarmManager.INTERVAL_DAY * 7, pendingIntent)
            } else {
                alarmManager.cancel(pendingIntent)
            }
        }
    }
}
