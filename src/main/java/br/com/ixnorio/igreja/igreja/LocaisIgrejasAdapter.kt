/*
 * Binds each church location's name, address and phone into an item_local_igreja row. The list is
 * fixed when the adapter is built, so showing a new list takes a new adapter.
 */
package br.com.ixnorio.igreja.igreja

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

class LocaisIgrejasAdapter(
    val context: Context,
    val locais: List<LocalIgreja>
) : RecyclerView.Adapter<LocaisIgrejasAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome = itemView.findViewById<TextView>(R.id.nome)
        val endereco = itemView.findViewById<TextView>(R.id.endereco)
        val telefone = itemView.findViewById<TextView>(R.id.telefone)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_local_igreja, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = locais.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val local = locais[position]
        // These fields are nullable; setting a TextView's text to null shows it empty.
        holder.nome.text = local.nome
        holder.endereco.text = local.endereco
        holder.telefone.text = local.telefone
    }
}
