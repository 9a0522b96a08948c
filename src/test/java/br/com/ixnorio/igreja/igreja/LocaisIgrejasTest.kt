package br.com.ixnorio.igreja.igreja

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import br.com.ixnorio.igreja.TestBackend.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocaisIgrejasTest {

    @Test
    fun locaisDaIgreja() {
        TestBackend.reset()
        TestBackend.login(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(LocaisIgrejasActivity::class.java).setup().get()
        val lista = activity.findViewById<RecyclerView>(R.id.recyclerLocais)
        waitUntil { lista.adapter != null }
        lista.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        lista.layout(0, 0, 480, 800)

        assertEquals(3, lista.adapter!!.itemCount)
        val primeira = lista.getChildAt(0)
        assertEquals("Sede - Centro", primeira.findViewById<TextView>(R.id.nome).text.toString())
        assertEquals("Rua das Flores, 120 - Centro, Curitiba - PR", primeira.findViewById<TextView>(R.id.endereco).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.msgFail).visibility)
    }
}
