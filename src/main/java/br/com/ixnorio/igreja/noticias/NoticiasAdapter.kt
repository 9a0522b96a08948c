/*
 * Binds news items into item_noticia rows: a title, a summary rendered from HTML, and a main image
 * loaded with Glide. Two callbacks handle tapping the row and tapping its share icon.
 */
package br.com.ixnorio.igreja.noticias

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide

class NoticiasAdapter(
    val context: Context,
    val noticias: List<Noticia>,
    private val clickListener: (Noticia) -> Unit,
    private val shareListener: (Noticia) -> Unit
) : RecyclerView.Adapter<NoticiasAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titulo: TextView = itemView.findViewById(R.id.titulo)
        val resumo: TextView = itemView.findViewById(R.id.resumo)
        val imagem: ImageView = itemView.findViewById(R.id.imagem)
        val share: ImageView = itemView.findViewById(R.id.share)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_noticia, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val noticia = noticias[position]
        holder.titulo.text = noticia.descricao
        // The summary is parsed as HTML in legacy mode. A null or empty summary becomes empty
        // text, and the view is hidden.
        holder.resumo.text = HtmlCompat.fromHtml(noticia.resumo ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        holder.resumo.visibility = if (noticia.resumo.isNullOrEmpty()) View.GONE else View.VISIBLE
        // The placeholder shows while the image loads; binding a reused row starts a new load into
        // the same view.
        Glide.with(context).load(noticia.imagemPrincipal).placeholder(R.drawable.placeholder_noticias).into(holder.imagem)
        // Listeners are set on every bind because rows are reused for other items, and each one
        // captures the item at this position.
        holder.itemView.setOnClickListener { clickListener(noticia) }
        holder.share.setOnClickListener { shareListener(noticia) }
    }

    override fun getItemCount(): Int = noticias.size
}
