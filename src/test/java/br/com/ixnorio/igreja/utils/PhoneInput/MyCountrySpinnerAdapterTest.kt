package br.com.ixnorio.igreja.utils.PhoneInput

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.TestBackend
import net.rimoto.intlphoneinput.Country
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyCountrySpinnerAdapterTest {

    @Before
    fun setUp() {
        TestBackend.start()
    }

    private val app get() = RuntimeEnvironment.getApplication()

    private fun adapter() = MyCountrySpinnerAdapter(app).apply {
        add(Country("Brasil", "BR", 55))
        add(Country("Estados Unidos", "US", 1))
        add(Country("Portugal", "PT", 351))
    }

    @Test
    fun linhaComBandeiraNomeECodigoEFechadoSoABandeira() {
        val adapter = adapter()

        val linha = adapter.getDropDownView(1, null, FrameLayout(app))
        assertEquals("Estados Unidos", linha.findViewById<TextView>(R.id.countryName).text.toString())
        assertEquals("+1", linha.findViewById<TextView>(R.id.countryCode).text.toString())
        assertEquals(R.drawable.country_us, shadowOf(linha.findViewById<ImageView>(R.id.countryImage).drawable).createdFromResId)

        val fechado = adapter.getView(0, null, FrameLayout(app)) as ImageView
        assertEquals(R.drawable.country_br, shadowOf(fechado.drawable).createdFromResId)
    }

    @Test
    fun bandeiraPeloIsoEmMinusculasESemDesenhoSemBandeira() {
        val adapter = adapter()
        val linha = adapter.getDropDownView(0, null, FrameLayout(app))
        assertEquals(R.drawable.country_br, shadowOf(linha.findViewById<ImageView>(R.id.countryImage).drawable).createdFromResId)

        // a recycled row takes the next country; PT has no drawable, so no flag
        val reciclada = adapter.getDropDownView(2, linha, FrameLayout(app))
        assertEquals("+351", reciclada.findViewById<TextView>(R.id.countryCode).text.toString())
        assertNull(reciclada.findViewById<ImageView>(R.id.countryImage).drawable)
    }
}
