/*
 * Shows one summary row per ticket chosen for purchase, with its type description, its price or a
 * free label, and a fee label only for paid tickets when fees apply.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.prettyPrice

class IngressoResumoAdapter(val context: Context, val ingressos: List<IngressoComprar>, val mostrarTaxa: Boolean) :
    RecyclerView.Adapter<IngressoResumoAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val descricao: TextView = itemView.findViewById(R.id.descricaoIngresso)
        val valor: TextView = itemView.findViewById(R.id.valorIngresso)
        val taxa: TextView = itemView.findViewById(R.id.labelTaxa)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_ingresso_resumo, parent, false))

    override fun getItemCount(): Int = ingressos.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tipo = ingressos[position].tipoIngresso
        holder.descricao.text = tipo.descricao
        // A missing price counts as free. For valor 25f with mostrarTaxa true, the row shows the
        // formatted price and the fee label. For 0f or null, it shows the free text and hides the
        // fee label whatever mostrarTaxa is.
        val valor = tipo.valor ?: 0f
        holder.valor.text = if (valor == 0f) context.getString(R.string.evento_valor_gratis) else valor.prettyPrice(context)
        holder.taxa.visibility = if (mostrarTaxa && valor > 0f) View.VISIBLE else View.GONE
    }
}
