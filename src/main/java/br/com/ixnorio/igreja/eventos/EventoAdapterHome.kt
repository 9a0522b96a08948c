/*
 * Binds a list of events into home-screen rows showing the name and the start date as day, full
 * month name and time; the row body and share icon forward taps to the two callbacks passed in.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class EventoAdapterHome(val context : Context, val eventos :List<Evento>, private val clickListener: (Int) -> Unit, private val shareEvento: (Evento) -> Unit) :
    RecyclerView.Adapter<EventoAdapterHome.ViewHolder>() {

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val titulo = itemView.findViewById<TextView>(R.id.titulo)
        val dia = itemView.findViewById<TextView>(R.id.data)
        val share = itemView.findViewById<ImageView>(R.id.share)
        val content = itemView.findViewById<View>(R.id.content)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val evento = eventos[position]
        val meses = context.resources.getStringArray(R.array.mesesCompletos)
        val format = SimpleDateFormat(dateFormatLocale(), Locale.getDefault())

        holder.titulo?.text = evento.nome
        // The Z in the pattern reads the offset carried in dataInicio, so the parsed instant does
        // not depend on the device's time zone.
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault()).parse(evento.dataInicio)

        // Formatting in UTC means the day and time shown are UTC wall-clock values, whatever
        // offset the source string carried.
        format.timeZone = TimeZone.getTimeZone("UTC")
        val dataFormatada = format.format(date)
        Log.d("data",dataFormatada)

        // dataFormatada: "dd/MM/yyyy/hora" -> dia, mês por extenso e hora
        val texto = context.getString(R.string.evento_data, dataFormatada.substring(0,2), meses[dataFormatada.substring(3,5).toInt()-1], dataFormatada.split("/")[3])
        holder.dia?.text = texto


        // Listeners are set again on every bind, so a recycled holder reports the event now at its
        // position.
        holder.content!!.setOnClickListener {
            clickListener.invoke(evento.id)
        }

        holder.share!!.setOnClickListener {
            shareEvento.invoke(evento)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_eventos_home, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = eventos.size

    /**
     * Only the exact "pt_BR" locale gets the 24-hour clock; every other locale gets 12-hour time
     * plus its AM/PM marker.
     */
    fun dateFormatLocale(): String {
        val locale = Locale.getDefault().toString()
        return when (locale) {
            "pt_BR" -> "dd/MM/yyyy/HH:mm"
            else -> "dd/MM/yyyy/hh:mm a"
        }

    }
}
