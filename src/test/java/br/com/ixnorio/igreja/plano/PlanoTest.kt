/*
 * Covers the prayer plan screen with its weekly alarms and the reminder notification. It also
 * covers the candle, podcast, radio and church-location screens and the country picker adapter.
 * Plans are saved through the UI, then read back from IgrejaDatabase on a background thread.
 * Alarms are inspected through the shadow AlarmManager's scheduled list. Day indices run from 0 =
 * domingo to 6 = sábado, following the dias list. Each checked day gets its own weekly alarm
 * carrying that index as "dia".
 */
package br.com.ixnorio.igreja.plano

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.linhas
import br.com.ixnorio.igreja.TestBackend.waitUntil
import br.com.ixnorio.igreja.database.IgrejaDatabase
import br.com.ixnorio.igreja.database.Plano
import br.com.ixnorio.igreja.igreja.LocaisIgrejasActivity
import br.com.ixnorio.igreja.podcast.PodcastActivity
import br.com.ixnorio.igreja.streaming.RadioActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.PhoneInput.MyCountrySpinnerAdapter
import net.rimoto.intlphoneinput.Country
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.util.Calendar
import java.util.concurrent.Callable
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class PlanoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Position in this list is the day index: salva checks boxes by it, and the plan's dias() and
     * the alarms' "dia" extra use the same order.
     */
    private val dias = listOf(R.id.domingo, R.id.segunda, R.id.terca, R.id.quarta, R.id.quinta, R.id.sexta, R.id.sabado)

    @Before
    fun setUp() {
        TestBackend.reset()
        TestBackend.login(app)
    }

    /**
     * Runs the database call on a new single-thread executor and blocks for the result, keeping
     * database access off the test thread; get() rethrows a failure wrapped in ExecutionException.
     */
    private fun <T> noBanco(tarefa: () -> T): T = Executors.newSingleThreadExecutor().submit(Callable { tarefa() }).get()

    /**
     * Pairs each scheduled alarm with the intent saved in its PendingIntent, so tests can read the
     * "dia" and "idPlano" extras.
     */
    private fun alarmes() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.map { it to shadowOf(it.operation).savedIntent }

    private fun abrePlano() = Robolectric.buildActivity(PlanoOracaoActivity::class.java).setup().get()
        .also { a -> waitUntil { a.findViewById<View>(R.id.btnSalvar).isEnabled } }

    private fun salva(a: PlanoOracaoActivity, hora: Int, vararg escolhidos: Int) {
        // The minute is always 30, so a saved plan is at hora:30, e.g. 7 gives 07:30.
        a.findViewById<TimePicker>(R.id.horario).run { currentHour = hora; currentMinute = 30 }
        // Checks exactly the days whose index is in escolhidos and clears the rest, e.g.
        // escolhidos 1, 3 checks segunda and quarta only.
        dias.forEachIndexed { dia, id -> a.findViewById<CheckBox>(id).isChecked = dia in escolhidos }
        // Cleared so the wait below cannot be satisfied by a toast left over from an earlier save.
        ShadowToast.reset()
        a.findViewById<View>(R.id.btnSalvar).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Plano de oração salvo." }
    }

    private fun texto(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun planoGuardaHorarioEDiasComUmAlarmePorDia() {
        salva(abrePlano(), 7, 1, 3)
        // Plan id 1 read back; its seven flags follow the same domingo-first order as the
        // checkboxes.
        assertEquals(listOf(false, true, false, true, false, false, false), noBanco { IgrejaDatabase.getDatabase(app).planosDao().getPlano(1) }!!.dias())
        val alarmes = alarmes()
        assertEquals(setOf(1, 3), alarmes.map { it.second.getIntExtra("dia", -1) }.toSet())
        alarmes.forEach { (alarme, intent) ->
            assertEquals(AlarmPlanoReceiver::class.java.name, intent.component?.className)
            assertEquals(1, intent.getIntExtra("idPlano", 0))
            // Each alarm repeats weekly, every 7 * INTERVAL_DAY.
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarme.intervalMs)
            val c = Calendar.getInstance().apply { timeInMillis = alarme.triggerAtMs }
            // Calendar.DAY_OF_WEEK counts from 1 = Sunday, hence dia + 1: dia 1 (segunda) must
            // fire on Calendar.MONDAY (2) at 07:30.
            assertEquals(listOf(intent.getIntExtra("dia", -1) + 1, 7, 30), listOf(c.get(Calendar.DAY_OF_WEEK), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)))
        }
    }

    @Test
    fun reabertoMostraOPlanoEDiaDesmarcadoPerdeOAlarme() {
        salva(abrePlano(), 7, 1, 3)
        val a = abrePlano()
        // Reopening loads the stored plan back into the checkboxes.
        assertEquals(listOf(false, true, false, true, false, false, false), dias.map { a.findViewById<CheckBox>(it).isChecked })
        salva(a, 21, 5)
        // Saving again with only sexta at 21:30 must cancel the alarms for days 1 and 3, leaving a
        // single alarm.
        assertEquals(listOf(5), alarmes().map { it.second.getIntExtra("dia", -1) })
    }

    @Test
    fun alarmePostaOLembreteQueAbreOPlano() {
        // Stores plan 1 at "07:30" with only the second day flag, segunda, set.
        noBanco { IgrejaDatabase.getDatabase(app).planosDao().salvarPlano(Plano(1, "07:30", false, true, false, false, false, false, false)) }
        val manager = app.getSystemService(NotificationManager::class.java)
        // Calls the receiver directly, as the alarm would; dia 1 becomes "Segunda-feira" and
        // "07:30" is written "07h30" in the text.
        AlarmPlanoReceiver().onReceive(app, Intent().putExtra("idPlano", 1).putExtra("dia", 1))
        waitUntil { shadowOf(manager).allNotifications.isNotEmpty() }
        val n = shadowOf(manager).allNotifications[0]
        assertEquals("Hora de orar! Segunda-feira, às 07h30.", shadowOf(n).contentText)
        assertEquals("Plano de oração", manager.getNotificationChannel(n.channelId).name)
        assertEquals(PlanoOracaoActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component?.className)
        // The immutable flag is tested by bit mask, since other flags may be set as well.
        assertTrue(shadowOf(n.contentIntent).flags and PendingIntent.FLAG_IMMUTABLE != 0)
    }

    @Test
    fun velaAcesaEApagadaGuardadaEntreAberturas() {
        // One tap on a fresh VelaActivity lights the candle and stores it in Prefs; the next
        // activity reads it from there.
        Robolectric.buildActivity(VelaActivity::class.java).setup().get().findViewById<View>(R.id.btnVela).performClick()
        assertTrue(Prefs(app).getVelaAcesa())
        val a = Robolectric.buildActivity(VelaActivity::class.java).setup().get()
        assertEquals("Sua vela está acesa.", texto(a.window.decorView, R.id.textoVela))
        a.findViewById<View>(R.id.btnVela).performClick()
        assertEquals("Sua vela está apagada.", texto(a.window.decorView, R.id.textoVela))
        assertEquals(false, Prefs(app).getVelaAcesa())
    }

    @Test
    fun podcastListaEpisodiosOuOsDoAnchorETocaOTocado() {
        val url = "https://podcast.comunidadedagraca.org.br/episodios/familia-projeto-de-deus.mp3"
        // Registers a 60000 ms clip for this URL; without registered info the shadow player has no
        // media to prepare for the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60000, 0))
        val a = Robolectric.buildActivity(PodcastActivity::class.java).setup().get()
        val linhas = a.findViewById<RecyclerView>(R.id.recyclerPodcasts).linhas()
        assertEquals(listOf("A graça que transforma", "Família, projeto de Deus"), linhas.map { texto(it, R.id.titulo) })
        linhas[1].performClick()
        // Idles the main looper so the queued prepare and start steps run before the state is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DataSource.toDataSource(url), shadowOf(a.mediaPlayer).dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(a.mediaPlayer).state)

        // With the "anchor" extra the screen lists a different feed, whose titles run from the
        // highest number down.
        val anchor = Robolectric.buildActivity(PodcastActivity::class.java, Intent(app, PodcastActivity::class.java).putExtra("anchor", "palavra-da-semana")).setup().get()
        assertEquals(listOf("Palavra da semana #12", "Palavra da semana #11"), anchor.findViewById<RecyclerView>(R.id.recyclerPodcasts).linhas().map { texto(it, R.id.titulo) })
    }

    @Test
    fun radioTocaAUrlEPara() {
        val url = "http://radio.example/ao-vivo.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(3_600_000, 0))
        val a = Robolectric.buildActivity(RadioActivity::class.java, Intent(app, RadioActivity::class.java).putExtra("url", url)).setup().get()
        a.findViewById<View>(R.id.btnPlay).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val player = shadowOf(a.mediaPlayer)
        assertEquals(DataSource.toDataSource(url), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)
        a.findViewById<View>(R.id.btnStop).performClick()
        // Stop releases the player, leaving it in END, and clears the activity's reference.
        assertEquals(ShadowMediaPlayer.State.END, player.state)
        assertNull(a.mediaPlayer)
    }

    @Test
    fun locaisDaIgreja() {
        val a = Robolectric.buildActivity(LocaisIgrejasActivity::class.java).setup().get()
        val linhas = a.findViewById<RecyclerView>(R.id.recyclerLocais).linhas()
        assertEquals(listOf("Sede - Centro", "Congregação Boqueirão", "Congregação Pinhais"), linhas.map { texto(it, R.id.nome) })
        assertEquals("Rua das Flores, 120 - Centro, Curitiba - PR", texto(linhas[0], R.id.endereco))
    }

    @Test
    fun paisComBandeiraPeloIsoNomeECodigoEFechadoSoABandeira() {
        // Two countries are added in order, so position 0 is Brasil and position 1 is Portugal.
        val adapter = MyCountrySpinnerAdapter(app).apply { add(Country("Brasil", "BR", 55)); add(Country("Portugal", "PT", 351)) }
        val linha = adapter.getDropDownView(0, null, FrameLayout(app))
        assertEquals(listOf("Brasil", "+55"), listOf(texto(linha, R.id.countryName), texto(linha, R.id.countryCode)))
        assertEquals(R.drawable.country_br, shadowOf(linha.findViewById<ImageView>(R.id.countryImage).drawable).createdFromResId)
        // getView, the closed spinner, returns only an ImageView with the flag, with no name or
        // code.
        assertEquals(R.drawable.country_br, shadowOf((adapter.getView(0, null, FrameLayout(app)) as ImageView).drawable).createdFromResId)
        // Reusing Brasil's row as convertView for Portugal yields no flag image, so Brasil's flag
        // does not carry over into the recycled row.
        assertNull(adapter.getDropDownView(1, linha, FrameLayout(app)).findViewById<ImageView>(R.id.countryImage).drawable)
    }
}
