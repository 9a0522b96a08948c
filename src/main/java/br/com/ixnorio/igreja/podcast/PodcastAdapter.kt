/*
 * RecyclerView adapter that shows each podcast's title and description from item_podcast. A tap
 * reports the bound Podcast to clickListener.
 */
package br.com.ixnorio.igreja.podcast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

class PodcastAdapter(
    val context: Context,
    val podcasts: List<Podcast>,
    private val clickListener: (Podcast) -> Unit
) : RecyclerView.Adapter<PodcastAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are looked up once per holder and reused on every bind.
         */
        val titulo = itemView.findViewById<TextView>(R.id.titulo)
        val descricao = itemView.findViewById<TextView>(R.id.descricao)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_podcast, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = podcasts.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val podcast = podcasts[position]
        holder.titulo.text = podcast.titulo
        holder.descricao.text = podcast.descricao
        // The listener is replaced on every bind, so a recycled row reports its current episode,
        // not an earlier one.
        holder.itemView.setOnClickListener { clickListener.invoke(podcast) }
    }
}
