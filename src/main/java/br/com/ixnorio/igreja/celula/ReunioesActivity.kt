/*
 * Shows a cell's details and the list of its meeting records, reading both from the launching
 * intent. onCreate sets up the toolbar and calls getInfoExtra, which either closes the screen with
 * a toast or hands the cell and records to initInfoCelula. That method fills the image, title and
 * schedule line, builds the tags only after the title has been laid out, and binds the records to
 * a list whose item taps open ReuniaoActivity.
 */
package br.com.ixnorio.igreja.celula

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.mapIntToDia
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.android.synthetic.main.activity_reunioes.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.TimeZone

class ReunioesActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reunioes)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.celula_reuniao_titulo))

        getInfoExtra()
    }

    /**
     * Both extras are required; if either is missing the screen shows an error toast and closes
     * instead of rendering partial data.
     */
    private fun getInfoExtra() {
        if (intent.hasExtra("celula") && intent.hasExtra("reunioes")) {
            val celula = intent.getSerializableExtra("celula") as Celula
            val reunioes = intent.getSerializableExtra("reunioes") as List<ReuniaoCelula>
            initInfoCelula(celula, reunioes)
        } else {
            Toast.makeText(this, getString(R.string.celula_detalhe_erro, termoCelula), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun initInfoCelula(celula: Celula, reunioes: List<ReuniaoCelula>) {
        Glide.with(this)
                .load(celula.image?.url)
                .placeholder(R.drawable.placeholder_celula)
                .apply(
                        RequestOptions.bitmapTransform(RoundedCorners(10))
                )
                .into(findViewById<ImageView>(R.id.imagemCelula))
        val titulo: TextView = findViewById(R.id.titulo)
        titulo.text = celula.nome

        val dataHoraView: TextView = findViewById(R.id.dataHora)
        val reunioesCelula = celula.reunioes
        // The schedule text comes from the first entry of the cell's own meeting list, not from
        // the records extra; a null or empty list leaves the field blank.
        val dataHoraCelula = if (reunioesCelula.isNullOrEmpty()) {
            ""
        } else reunioesCelula[0].let {
            // Keeps the day name up to its first hyphen and appends "s", so a name such as
            // "Segunda-feira" becomes "Segundas".
            val dia = it.diaDaSemana.mapIntToDia(this).split("-")[0] + "s"

            if (it.horarioInicio != null) {
                val format = SimpleDateFormat(getString(R.string.hora_format))
                // Formatting in UTC keeps the start time from being shifted by the device's time
                // zone; with no start time only the day is shown.
                format.timeZone = TimeZone.getTimeZone("UTC")
                "$dia ${resources.getString(R.string.evento_sep_time)} ${format.format(it.horarioInicio)}"
            } else dia
        }
        dataHoraView.text = dataHoraCelula

        // Posting waits for the title's layout, since lineCount is 0 before then; a title of
        // exactly two lines limits the tags to one line, and any other count allows two.
        titulo.post {
            val maxLines = if (titulo.lineCount == 2) 1 else 2
            layoutTags.setMaxLines(maxLines)

            val categorias = celula.categorias?.map { it.nome } ?: listOf()

            for (nome in categorias) {
                val tagView = layoutInflater.inflate(R.layout.item_tag_celula, layoutTags, false)
                val textTag = tagView.findViewById<TextView>(R.id.textTag)
                textTag.background.alpha = 39
                textTag.text = nome
                layoutTags.addView(tagView)
            }

            // After the categories, the first address's neighbourhood is added as one more tag if
            // it is present and non-empty.
            celula.enderecos?.getOrNull(0)?.bairro?.let {
                if (it.isNotEmpty()) {
                    val tagView = layoutInflater.inflate(R.layout.item_tag_celula, layoutTags, false)
                    val textTag = tagView.findViewById<TextView>(R.id.textTag)
                    textTag.background.alpha = 39
                    textTag.text = it
                    layoutTags.addView(tagView)
                }
            }
        }

        val recyclerReunioes: RecyclerView = findViewById(R.id.recyclerReunioes)
        recyclerReunioes.layoutManager = LinearLayoutManager(this)
        // Tapping a record opens ReuniaoActivity with the cell id and that record's id.
        val itemAdapter = ReuniaoRegistroAdapter(this, reunioes, { reuniao ->
            startActivity<ReuniaoActivity>(
                    "idCelula" to celula.id,
                    "idReuniao" to reuniao.id
            )
        })
        recyclerReunioes.adapter = itemAdapter
    }
}
