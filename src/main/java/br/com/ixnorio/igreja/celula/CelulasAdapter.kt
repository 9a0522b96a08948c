/*
 * Binds cells to item_celula rows showing name, address tag and a picture loaded by Glide. It
 * keeps the full list and shows a subset of it. filter replaces the shown subset and redraws
 * everything. A tap reports the Celula bound to that row.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide

class CelulasAdapter(
    val context: Context,
    val celulas: List<Celula>,
    private val clickListener: (Celula) -> Unit
) : RecyclerView.Adapter<CelulasAdapter.ViewHolder>() {

    /**
     * Starts as the full list; only filter changes it, and the celulas list itself is never
     * modified.
     */
    private var celulasFiltradas: List<Celula> = celulas

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imagem = itemView.findViewById<ImageView>(R.id.imagem)
        val nome = itemView.findViewById<TextView>(R.id.nome)
        val endereco = itemView.findViewById<TextView>(R.id.endereco)
    }

    // Cells whose name or address tag contains the query, ignoring case; empty keeps all.
    fun filter(query: String) {
        val termo = query.trim()
        // Example: the query "  Rua " becomes "Rua" and matches a cell whose tag contains "rua
        // azul", even when its name is null.
        celulasFiltradas = celulas.filter {
            termo.isEmpty() || it.nome?.contains(termo, true) == true ||
                    it.infoEnderecoTag(context)?.contains(termo, true) == true
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_celula, parent, false)
        return ViewHolder(view)
    }

    /**
     * Counts the filtered cells, not all of celulas.
     */
    override fun getItemCount(): Int = celulasFiltradas.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val celula = celulasFiltradas[position]

        holder.nome.text = celula.nome
        holder.endereco.text = celula.infoEnderecoTag(context)
        Glide.with(context)
            .load(celula.image?.url)
            .placeholder(R.drawable.placeholder_celula)
            .into(holder.imagem)

        // The listener is set again on each bind, so a recycled row reports the cell it now shows.
        holder.itemView.setOnClickListener { clickListener.invoke(celula) }
    }
}
