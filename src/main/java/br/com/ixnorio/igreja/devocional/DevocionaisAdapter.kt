/*
 * Adapter for the devotional list. Each row shows descricao as its title and loads the image url
 * with Glide, and a tap hands the Devocional to the caller's clickListener. Rows inflate
 * item_devocional, and the list is fixed when the adapter is built.
 */
package br.com.ixnorio.igreja.devocional

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class DevocionaisAdapter(
    val context: Context,
    val devocionais: List<Devocional>,
    private val clickListener: (Devocional) -> Unit
) : RecyclerView.Adapter<DevocionaisAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo: TextView = itemView.findViewById(R.id.titulo)
        val imagem: ImageView = itemView.findViewById(R.id.imagem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_devocional, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val devocional = devocionais[position]
        holder.titulo.text = devocional.descricao
        // With no image or url, Glide gets a null model and the placeholder stays in view. A
        // recycled row gets a new request each bind, so an old picture does not linger.
        Glide.with(context).load(devocional.image?.url)
            .apply(RequestOptions.placeholderOf(R.drawable.placeholder_devocionais)).into(holder.imagem)
        holder.itemView.setOnClickListener { clickListener(devocional) }
    }

    override fun getItemCount(): Int = devocionais.size
}
