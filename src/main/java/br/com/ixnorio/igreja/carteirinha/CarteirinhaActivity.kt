/*
 * Displays the fields of a Carteirinha received in the launching Intent. onCreate inflates the
 * layout and sets up the toolbar, then reads the "carteirinha" extra. If the extra is absent, it
 * shows an error toast and closes the screen. Otherwise, setInfoCarteirinha passes each text field
 * through textToCarteirinha into its TextView. Glide then loads urlFoto into the photo view.
 */
package br.com.ixnorio.igreja.carteirinha

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.textToCarteirinha

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions

class CarteirinhaActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_carteirinha)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The toolbar lookup has to come after setContentView, because findViewById only searches
        // the inflated layout.
        initDarkToolbar(this, toolbar, getString(R.string.carteirinha_titulo))

        // Called last in onCreate, since setInfoCarteirinha looks up views that exist only after
        // the layout is set.
        getCarteirinhaExtra()
    }

    private fun getCarteirinhaExtra() {
        if (intent.hasExtra("carteirinha")) {
            // hasExtra only guards against a missing key. The cast still requires the stored value
            // to be a non-null Carteirinha, or it throws.
            setInfoCarteirinha(intent.getSerializableExtra("carteirinha") as Carteirinha)
        } else {
            Toast.makeText(this, R.string.carteirinha_error, Toast.LENGTH_SHORT).show()
            // Finishing right after the toast keeps the user from seeing an empty card. The toast
            // is still shown after the activity closes.
            finish()
        }
    }

    private fun setInfoCarteirinha(carteirinha: Carteirinha) {
        // Every text field goes through the same textToCarteirinha conversion before display.
        findViewById<TextView>(R.id.nome)
            .text = carteirinha.nome.textToCarteirinha()
        findViewById<TextView>(R.id.matricula)
            .text = carteirinha.matricula.textToCarteirinha()
        findViewById<TextView>(R.id.cargo)
            .text = carteirinha.cargo.textToCarteirinha()
        findViewById<TextView>(R.id.dataBatismo)
            .text = carteirinha.dataBatismo.textToCarteirinha()
        findViewById<TextView>(R.id.identidade)
            .text = carteirinha.identidade.textToCarteirinha()
        findViewById<TextView>(R.id.cpf)
            .text = carteirinha.cpf.textToCarteirinha()
        findViewById<TextView>(R.id.nomeMae)
            .text = carteirinha.nomeMae.textToCarteirinha()
        findViewById<TextView>(R.id.nomePai)
            .text = carteirinha.nomePai.textToCarteirinha()
        findViewById<TextView>(R.id.congregacao)
            .text = carteirinha.congregacao.textToCarteirinha()
        findViewById<TextView>(R.id.validade)
            .text = carteirinha.dataValidade.textToCarteirinha()

        // Glide.with(this) ties the request to this activity's lifecycle. The profile placeholder
        // is shown until the cropped photo is ready.
        Glide.with(this)
            .load(carteirinha.urlFoto)
            .apply(RequestOptions.bitmapTransform(CenterCrop()))
            .placeholder(R.drawable.ic_perfil)
            .into(findViewById<ImageView>(R.id.foto))
    }
}
