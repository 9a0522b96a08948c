/*
 * RecyclerView adapter for social projects. Each row shows the name and an image loaded by Glide,
 * and a tap passes the project's id, not the object, to clickListener.
 */
package br.com.ixnorio.igreja.projetos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

import com.bumptech.glide.Glide

class ProjetoSocialAdapter(
    val context: Context,
    val projetos: List<ProjetoSocial>,
    private val clickListener: (projetoId: Int) -> Unit
) : RecyclerView.Adapter<ProjetoSocialAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome: TextView = itemView.findViewById(R.id.nome)
        val imagem: ImageView = itemView.findViewById(R.id.imagem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_projeto_social, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val projeto = projetos[position]
        holder.nome.text = projeto.nome
        // Loading into the same ImageView replaces the request from its previous bind, and the
        // placeholder covers the wait.
        Glide.with(context).load(projeto.imageName).placeholder(R.drawable.placeholder_projetos).into(holder.imagem)
        // Set again on every bind so a recycled row reports its current project's id.
        holder.itemView.setOnClickListener { clickListener(projeto.id) }
    }

    override fun getItemCount(): Int = projetos.size
}
