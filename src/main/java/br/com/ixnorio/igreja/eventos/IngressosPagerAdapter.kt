/*
 * Builds one ticket page per Ingresso for a ViewPager. instantiateItem inflates a ticket layout
 * and fills it from the shared Evento and that ticket. A page shows the name, start date and time,
 * place, holder names, an "n/total" counter, an optional edit button and a QR code loaded with
 * Glide. setNomeUtilizador changes a ticket's holder name. Because getItemPosition always returns
 * POSITION_NONE, the pager then rebuilds its pages so the new name shows.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Prefs
import com.bumptech.glide.Glide
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class IngressosPagerAdapter(
    val context: Context,
    val evento: Evento,
    val ingressos: List<Ingresso>,
    val showEditUser: Boolean,
    val onUserEditClicked: (position: Int) -> Unit = {}
) : PagerAdapter(), AnkoLogger {
    // instantiateItem returns the page view itself as the key, so a page matches only its own
    // view.
    override fun isViewFromObject(view: View, `object`: Any) = view == `object`

    override fun getCount() = ingressos.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        info("instanitate Item")
        val ingresso = ingressos[position]
        val view = LayoutInflater.from(context).inflate(R.layout.ticket_ingresso, container, false)
        // The ticket number passed on is one-based, so the first page is ticket 1.
        initEventoInfo(view, ingresso, position + 1)

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    private fun initEventoInfo(v: View, ingresso: Ingresso, numIngresso: Int) {
        v.findViewById<TextView>(R.id.nomeEvento).text = evento.nome

        setData(v)

        v.findViewById<ImageView>(R.id.bgIngresso)
            .setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary))

        v.findViewById<TextView>(R.id.tipoIngresso).text = ingresso.tipoIngresso?.descricao

        // Same rule as the activity's calendar address, except that an event with neither place
        // nor address shows "-".
        val endereco = if ((evento.local == null) && evento.enderecos.isNullOrEmpty()) {
            "-"
        } else {
            val primeiroEndereco = if (!evento.enderecos.isNullOrEmpty()) {
                evento.enderecos[0].toString()
            } else {
                null
            }
            listOf(evento.local, primeiroEndereco)
                .filterNotNull()
                .joinToString(", ")
        }
        v.findViewById<TextView>(R.id.endereco).text = endereco

        v.findViewById<TextView>(R.id.nomeInscrito).text = Prefs(context).usuario?.nome
        // Only the first ticket falls back to the signed-in user's name when none is set.
        if (numIngresso > 1) {
            v.findViewById<TextView>(R.id.nomeUtilizador).text = ingresso.utilizador ?: ""
        } else {
            v.findViewById<TextView>(R.id.nomeUtilizador).text = ingresso.utilizador
                ?: Prefs(context).usuario?.nome
        }

        if (showEditUser) {
            v.findViewById<ImageButton>(R.id.btnEditarUtilizador).visibility = View.VISIBLE
            v.findViewById<ImageButton>(R.id.btnEditarUtilizador).setOnClickListener {
                // Converts the one-based number back to the list index that the activity's
                // callback uses with ingressos[i].
                onUserEditClicked(numIngresso - 1)
            }
        } else {
            v.findViewById<ImageButton>(R.id.btnEditarUtilizador).visibility = View.GONE
        }

        // For the second of three tickets this reads "2/3".
        v.findViewById<TextView>(R.id.numeroIngresso).text = "$numIngresso/${ingressos.size}"

        if (ingresso.qrCodeUrl != null) {
            v.findViewById<ImageView>(R.id.qrCode).visibility = View.VISIBLE
            Glide.with(context).load(ingresso.qrCodeUrl)
                .into(v.findViewById(R.id.qrCode))
        } else {
            v.findViewById<ImageView>(R.id.qrCode).visibility = View.GONE
        }
    }

    // Parses the event start and formats it in UTC with a pattern that separates every field by
    // "/", then splits the result. Parts 0 to 2 are day, month and year for the data string, and
    // part 3 is the time. For pt_BR the time is 24-hour; any other locale gets 12-hour time with
    // an AM/PM marker, which holds no "/" and stays in part 3.
    private fun setData(v: View) {
        val dataInicio = SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ"
        )
            .parse(evento.dataInicio)
        val outDateFormat = SimpleDateFormat(dateFormatLocale())

        outDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        val dataFormatada = outDateFormat
            .format(dataInicio)
        val parts = dataFormatada.split("/")

        v.findViewById<TextView>(R.id.data).text =
            context.getString(R.string.data, parts[0], parts[1], parts[2])
        v.findViewById<TextView>(R.id.horario).text = parts[3]
    }

    fun setNomeUtilizador(nome: String, position: Int) {
        // This is the list the activity passed in, so the activity's Ingresso objects carry the
        // new name as well.
        ingressos[position].utilizador = nome
        notifyDataSetChanged()
        info("setNomeUtilizador $ingressos")
    }

    override fun getPageTitle(position: Int): CharSequence {
        return "\u2022"
    }

    private fun dateFormatLocale() = when (Locale.getDefault().toString()) {
        "pt_BR" -> "dd/MM/yyyy/HH:mm"
        else -> "dd/MM/yyyy/hh:mm a"
    }

    /** Override getItemPosition so notifyDataSetChanged works **/
    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
