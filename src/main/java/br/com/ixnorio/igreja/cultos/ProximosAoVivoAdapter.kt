/*
 * Binds a list of Culto items to rows that show a title and a date-and-time line. A service with a
 * recurrence that has an hour shows its weekday and hour. Otherwise the row shows its date
 * formatted in UTC, and the line is hidden when there is no date at all.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.mapIntToDia

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ProximosAoVivoAdapter(
    val context: Context,
    val cultos: List<Culto>
) : RecyclerView.Adapter<ProximosAoVivoAdapter.ProximosAoVivoViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProximosAoVivoViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params, while
        // RecyclerView itself attaches the view.
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.item_proximos_aovivo, parent, false)
        return ProximosAoVivoViewHolder(view)
    }

    override fun getItemCount() = cultos.size

    override fun onBindViewHolder(holder: ProximosAoVivoViewHolder, position: Int) {
        val culto: Culto = cultos[position]

        holder.titulo?.text = culto.titulo
        // The recurrence wins only if horaString is non-empty, producing "<weekday> <separator>
        // <hora>". An empty horaString falls through to the date branch.
        if (culto.recorrenciaShow != null && culto.recorrenciaShow?.horaString != null && culto.recorrenciaShow?.horaString?.isNotEmpty()==true) {
            holder.dataHora?.visibility = View.VISIBLE
            holder.dataHora?.text =
                "${culto.recorrenciaShow?.diaSemana?.mapIntToDia(context)} ${context.getString(R.string.evento_sep_time)} ${culto.recorrenciaShow?.horaString}"
        } else {
            if (culto.data != null){
                // Date and hour are both shown in UTC, so they stay the same day.
                val formatData = SimpleDateFormat(
                    context.getString(R.string.data_format),
                    Locale.getDefault()
                ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(culto.data)
                // The date and hour come from the same instant through two patterns, both read
                // from string resources.
                val formatHora = SimpleDateFormat(
                    context.getString(R.string.hora_format),
                    Locale.getDefault()
                ).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(culto.data)

                holder.dataHora?.visibility = View.VISIBLE
                holder.dataHora?.text = formatData + " " + context.getString(R.string.evento_sep_time) + " " + formatHora
            }else{
                // Rows are recycled, so every branch must set visibility explicitly. Otherwise a
                // row could keep a visible line from an earlier item.
                holder.dataHora?.visibility = View.GONE
            }
        }
    }

    /**
     * Looks the views up once per holder so binding does not repeat findViewById. The adapter
     * accesses them with ?. in case the layout lacks an id.
     */
    class ProximosAoVivoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        val titulo = itemView.findViewById<TextView>(R.id.titulo)
        val dataHora = itemView.findViewById<TextView>(R.id.dataHora)
    }

}
