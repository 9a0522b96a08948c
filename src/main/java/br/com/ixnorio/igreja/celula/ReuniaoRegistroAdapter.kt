/*
 * Lists meetings in item_reuniao_registro rows with the formatted date and the topic, and reports
 * a tap with the bound meeting.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import java.text.SimpleDateFormat
import java.util.Locale

class ReuniaoRegistroAdapter(
    val context: Context,
    val reunioes: List<ReuniaoCelula>,
    private val clickListener: (ReuniaoCelula) -> Unit
) : RecyclerView.Adapter<ReuniaoRegistroAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val data = itemView.findViewById<TextView>(R.id.data)
        val tema = itemView.findViewById<TextView>(R.id.tema)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_reuniao_registro, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = reunioes.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val reuniao = reunioes[position]

        // A null date leaves the row's date blank; otherwise the date is formatted in the device's
        // time zone.
        holder.data.text = reuniao.data?.let {
            SimpleDateFormat(context.getString(R.string.data_format), Locale.getDefault()).format(it)
        }
        holder.tema.text = reuniao.tema

        // The listener is reset on each bind, so a recycled row reports its current meeting.
        holder.itemView.setOnClickListener { clickListener.invoke(reuniao) }
    }
}
