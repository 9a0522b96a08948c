package br.com.ixnorio.igreja.plano

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.TimePicker
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.database.Plano
import br.com.ixnorio.igreja.utils.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class PlanoTest {

    @Before
    fun setUp() {
        TestBackend.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun alarmes() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Opens the plan screen and waits until the stored plan (if any) is shown. */
    private fun abre(): PlanoOracaoActivity {
        val activity = Robolectric.buildActivity(PlanoOracaoActivity::class.java).setup().get()
        waitUntil { activity.findViewById<View>(R.id.btnSalvar).isEnabled }
        return activity
    }

    /** Chooses the time and days on the screen and saves, as the user does. */
    private fun salva(activity: PlanoOracaoActivity, hora: Int, minuto: Int, vararg dias: Int) {
        val horario = activity.findViewById<TimePicker>(R.id.horario)
        horario.currentHour = hora
        horario.currentMinute = minuto
        ids.forEachIndexed { dia, id -> activity.findViewById<CheckBox>(id).isChecked = dia in dias }
        ShadowToast.reset()
        activity.findViewById<View>(R.id.btnSalvar).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Plano de oração salvo." }
    }

    private val ids = listOf(R.id.domingo, R.id.segunda, R.id.terca, R.id.quarta, R.id.quinta, R.id.sexta, R.id.sabado)

    @Test
    fun planoGuardaHorarioEDiasComUmAlarmePorDia() {
        salva(abre(), 7, 30, 1, 3)

        val plano = IgrejaDatabase.getDatabase(app).planosDao().getPlano(1)!!
        assertEquals("07:30", plano.horario)
        assertEquals(listOf(false, true, false, true, false, false, false), plano.dias())

        val porDia = alarmes().associateBy { shadowOf(it.operation).savedIntent.getIntExtra("dia", -1) }
        assertEquals(setOf(1, 3), porDia.keys)
        porDia.forEach { (dia, alarme) ->
            assertEquals(1, shadowOf(alarme.operation).savedIntent.getIntExtra("idPlano", 0))
            assertEquals(AlarmPlanoReceiver::class.java.name, shadowOf(alarme.operation).savedIntent.component?.className)
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarme.intervalMs)
            val quando = Calendar.getInstance().apply { timeInMillis = alarme.triggerAtMs }
            assertEquals(listOf(dia + 1, 7, 30), listOf(quando.get(Calendar.DAY_OF_WEEK), quando.get(Calendar.HOUR_OF_DAY), quando.get(Calendar.MINUTE)))
        }
    }

    @Test
    fun reabertoMostraOPlanoEDiasDesmarcadosPerdemOAlarme() {
        salva(abre(), 7, 30, 1, 3)

        val reaberta = abre()
        assertEquals(listOf(false, true, false, true, false, false, false), ids.map { reaberta.findViewById<CheckBox>(it).isChecked })
        assertEquals(30, reaberta.findViewById<TimePicker>(R.id.horario).currentMinute)
        salva(reaberta, 21, 0, 5)
        assertEquals(listOf(5), alarmes().map { shadowOf(it.operation).savedIntent.getIntExtra("dia", -1) })
    }

    @Test
    fun alarmePostaOLembreteComODiaEOHorarioAbrindoOPlano() {
        IgrejaDatabase.getDatabase(app).planosDao().salvarPlano(Plano(1, "07:30", false, true, false, false, false, false, false))
        val notificacoes = shadowOf(app.getSystemService(NotificationManager::class.java))

        AlarmPlanoReceiver().onReceive(app, Intent(app, AlarmPlanoReceiver::class.java).putExtra("idPlano", 1).putExtra("dia", 1))
        waitUntil { notificacoes.allNotifications.isNotEmpty() }

        val notificacao = notificacoes.allNotifications[0]
        assertEquals("Hora de orar! Segunda-feira, às 07h30.", shadowOf(notificacao).contentText)
        assertEquals("Plano de oração", notificacoes.getNotificationChannel(notificacao.channelId).name)
        val abrir = shadowOf(notificacao.contentIntent)
        assertEquals(PlanoOracaoActivity::class.java.name, abrir.savedIntent.component?.className)
        assertTrue(abrir.isActivityIntent && abrir.flags and PendingIntent.FLAG_IMMUTABLE != 0)
    }

    @Test
    fun velaAcesaEApagadaGuardadaEntreAberturas() {
        val vela = Robolectric.buildActivity(VelaActivity::class.java).setup().get()
        assertEquals("Sua vela está apagada.", vela.findViewById<TextView>(R.id.textoVela).text.toString())

        vela.findViewById<View>(R.id.btnVela).performClick()
        assertTrue(Prefs(app).getVelaAcesa())

        val reaberta = Robolectric.buildActivity(VelaActivity::class.java).setup().get()
        assertEquals("Sua vela está acesa.", reaberta.findViewById<TextView>(R.id.textoVela).text.toString())
        assertEquals("Apagar a vela", reaberta.findViewById<TextView>(R.id.btnVela).text.toString())
        reaberta.findViewById<View>(R.id.btnVela).performClick()
        assertEquals(false, Prefs(app).getVelaAcesa())
        assertEquals("Sua vela está apagada.", reaberta.findViewById<TextView>(R.id.textoVela).text.toString())
    }
}
