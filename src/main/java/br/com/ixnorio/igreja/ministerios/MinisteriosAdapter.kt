/*
 * Binds ministry records to item_ministerios rows in a RecyclerView. Each row shows the name,
 * hides contact fields whose values are blank placeholders, and loads the image with rounded
 * corners. Taps are reported by ministry id through clickListener, which the activity uses to open
 * the detail screen.
 */
package br.com.ixnorio.igreja.ministerios

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class MinisteriosAdapter(
    val context: Context,
    val ministerios: List<Ministerio>,
    private val clickListener: (ministerioId: Int) -> Unit
) : RecyclerView.Adapter<MinisteriosAdapter.MinisteriosViewHolder>() {
    override fun onBindViewHolder(holder: MinisteriosViewHolder, position: Int) {
        val ministerio = ministerios[position]
        Log.d("ministerio", ministerio.nome)
        // The listener is set again on every bind, so a recycled row reports the id of its current
        // item.
        holder.itemView.setOnClickListener { clickListener.invoke(ministerio.id) }
        holder.nome?.text = ministerio.nome
        val responsavel = ministerio.responsavel
        val email = ministerio.email
        val telefone = ministerio.telefone
        // Null, "", " " and "-" all count as no value: responsavel "-" hides the row, while two
        // spaces would still be shown. Each branch sets visibility both ways because recycled
        // holders keep the state left by earlier items.
        if (responsavel != null && responsavel.isNotEmpty() && responsavel != " " && responsavel != "-") {
            holder.responsavel?.visibility = VISIBLE
            // The string resource formats the name into a labelled line.
            holder.responsavel?.text = context.getString(R.string.ministerio_responsavel_label, responsavel)
        } else {
            holder.responsavel?.visibility = GONE
        }

        if (email != null && email.isNotEmpty() && email != " " && email != "-") {
            holder.email?.visibility = VISIBLE
            holder.email?.text = email
        } else {
            holder.email?.visibility = GONE
        }

        if (telefone != null && telefone.isNotEmpty() && telefone != " " && telefone != "-") {
            holder.telefone?.visibility = VISIBLE
            holder.telefone?.text = telefone
        } else {
            holder.telefone?.visibility = GONE
        }

        // The image is loaded only when the row layout has an imagem view.
        if(holder.imagem != null) {
            Glide
                .with(context)
                .load(ministerio.imageName)
                .apply(
                    RequestOptions()
                        .transform(CenterCrop(), RoundedCorners(15))
                        .placeholder(R.drawable.placeholder_ministerios)
                )
                .into(holder.imagem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MinisteriosViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_ministerios, parent, false)
        return MinisteriosViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ministerios.size
    }

    /**
     * Each lookup is nullable because findViewById returns null when the layout has no view with
     * that id, and onBindViewHolder skips such views through safe calls.
     */
    class MinisteriosViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome: TextView? = itemView.findViewById(R.id.nome)
        val responsavel: TextView? = itemView.findViewById(R.id.responsavel)
        val email: TextView? = itemView.findViewById(R.id.email)
        val telefone: TextView? = itemView.findViewById(R.id.telefone)
        val imagem: ImageView? = itemView.findViewById(R.id.imagem)
    }
}
