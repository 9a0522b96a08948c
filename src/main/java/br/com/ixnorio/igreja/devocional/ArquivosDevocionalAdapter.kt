/*
 * Adapter listing the files attached to a devotional. Each row inflates item_arquivo_devocional,
 * shows one ArquivoDevocional and passes it to the caller's clickListener when tapped. The list is
 * fixed when the adapter is built.
 */
package br.com.ixnorio.igreja.devocional

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

class ArquivosDevocionalAdapter(
    val context: Context,
    val arquivos: List<ArquivoDevocional>,
    private val clickListener: (ArquivoDevocional) -> Unit
) : RecyclerView.Adapter<ArquivosDevocionalAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome: TextView = itemView.findViewById(R.id.nome)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_arquivo_devocional, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val arquivo = arquivos[position]
        // Falls back to the url when nome is null. If both are null, the row shows no text.
        holder.nome.text = arquivo.nome ?: arquivo.url
        // The listener is reset on every bind, so a recycled row always reports its current item.
        holder.itemView.setOnClickListener { clickListener(arquivo) }
    }

    override fun getItemCount(): Int = arquivos.size
}
