/*
 * Turns a prayer-plan alarm broadcast into a reminder notification. onReceive reads the plan id
 * and weekday from the intent, loads the plan from IgrejaDatabase on a background thread and
 * builds the reminder text. It then posts the text through showNotification on the UI thread.
 * showNotification registers the notification channel first, then builds and posts the
 * notification.
 */
package br.com.ixnorio.igreja.plano

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.utils.mapIntToDia
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.runOnUiThread

class AlarmPlanoReceiver: BroadcastReceiver(), AnkoLogger {

    /**
     * The channel and the builder both use this id, and they must match for the notification to
     * appear on Android O and later.
     */
    private val CHANNEL_ID_PLANOS = "ComunidadeCristaLar.channelplanosdeoracao"

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            // A missing idPlano extra gives 0. The -1 default is reached only when the extra
            // exists but holds no int.
            val id = when {
                intent != null && intent.hasExtra("idPlano") -> intent.getIntExtra("idPlano", -1)
                else -> 0
            }

            val dia = when {
                intent != null && intent.hasExtra("dia") -> intent.getIntExtra("dia", -1)
                else -> -1
            }

            // The database lookup runs off the main thread, and the notification is posted back on
            // the UI thread. goAsync keeps the broadcast alive until the notification is posted.
            val pendingResult: PendingResult? = goAsync()
            context.doAsync {
                val plano = IgrejaDatabase.getDatabase(context).planosDao().getPlano(id)

                info {
                    "receiver plano $plano / id $id / dia $dia"
                }

                // Shortens the plan time for display, so "07:30" becomes "07h30". If no plan
                // matches the id, plano is null and the time argument is null as well.
                val message = context.getString(R.string.plano_lembrete, mapIntToDia(dia, context), plano?.horario?.replace(":", "h"))

                context.runOnUiThread {
                    showNotification(context, message)
                    pendingResult?.finish()
                }
            }
        }
    }

    internal fun showNotification(context: Context, message: String) {

        createNotificationChannel(context)

        // Tapping the notification opens PlanoOracaoActivity. Because the request code is 0 and
        // FLAG_UPDATE_CURRENT is set, every reminder reuses the same PendingIntent.
        var builder = NotificationCompat.Builder(context, CHANNEL_ID_PLANOS)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setSmallIcon(R.drawable.ic_notificacao)
            .setAutoCancel(true)
            .setContentTitle(context.getString(R.string.plano_notificacao_titulo))
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setContentIntent(PendingIntent.getActivity(context, 0,
                Intent(context, PlanoOracaoActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The fixed notification id 0 means each new reminder replaces the previous one instead of
        // adding another.
        notificationManager.notify(0, builder.build())
    }

    private fun createNotificationChannel(context: Context) {
        // Channels exist only from API 26 onward. Creating a channel whose id is already
        // registered does not make a duplicate, so calling this before every notification has no
        // extra effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val title = context.getString(R.string.canal_notificacao_plano_titulo)
            val description = context.getString(R.string.canal_notificacao_plano_descricao)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID_PLANOS, title, importance).apply {
                this.description = description
            }
            // Register the channel with the system
            val notificationManager: NotificationManager? = context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
