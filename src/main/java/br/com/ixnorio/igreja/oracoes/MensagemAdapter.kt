/*
 * Shows each prayer message as a row with the author's name and text, from a list fixed when the
 * adapter is built.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R

class MensagemAdapter(val context: Context, val mensagens: List<Mensagem>) :
    RecyclerView.Adapter<MensagemAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nome: TextView = itemView.findViewById(R.id.nome)
        val mensagem: TextView = itemView.findViewById(R.id.mensagem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_mensagem, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val mensagem = mensagens[position]
        holder.nome.text = mensagem.nome
        holder.mensagem.text = mensagem.mensagem
    }

    override fun getItemCount(): Int = mensagens.size
}
