/*
 * Binds each DoacaoConta to an inflated item_doacao row: an image loaded with Glide, a title, an
 * optional description, and a background tinted with the account's colour. The title, description
 * and divider switch between white and black according to the tint's luminance so they stay
 * readable. A tap on the row hands the account to the clickListener given by the caller.
 */
package br.com.ixnorio.igreja.doacao

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import com.bumptech.glide.Glide

class DoacoesAdapter(val context: Context, val contas: List<DoacaoConta>, val clickListener: (contaClicked: DoacaoConta) -> Unit)
    :RecyclerView.Adapter<DoacoesAdapter.DoacoesViewHolder>() {

    override fun onBindViewHolder(holder: DoacoesViewHolder, position: Int) {
        val conta = contas[position]
        // Holder views are nullable because findViewById may not find them, and the ?. calls skip
        // any view that is absent.
        holder.imagem?.let { Glide.with(context).load(conta.imagem).into(it) }
        holder.titulo?.text = conta.nome
        // Visibility is set in both branches because holders are reused. A row that hid its
        // description must show it again when rebound to an account that has one.
        if (conta.descricao.isEmpty()) {
            holder.descricao?.visibility = View.GONE
        } else {
            holder.descricao?.visibility = View.VISIBLE
            holder.descricao?.text = conta.descricao
        }

        // SRC_ATOP paints the colour only over the background's opaque pixels, so the drawable
        // keeps its shape.
        holder.itemView.background.setColorFilter(PorterDuffColorFilter(
            context.resources.getColor(conta.cor), PorterDuff.Mode.SRC_ATOP))

        // The same resolved colour decides the text contrast. For example, a colour with luminance
        // 0.2 counts as dark, so the text turns white.
        if (isColorDark(context.resources.getColor(conta.cor))) {
            holder.titulo?.setTextColor(context.resources.getColor(R.color.white))
            holder.descricao?.setTextColor(context.resources.getColor(R.color.white))
            holder.divider?.setBackgroundResource(R.color.white)
        } else {
            holder.titulo?.setTextColor(context.resources.getColor(R.color.black))
            holder.descricao?.setTextColor(context.resources.getColor(R.color.black))
            holder.divider?.setBackgroundResource(R.color.black)
        }
        holder.itemView.setOnClickListener{clickListener(conta)}
    }

    override fun getItemCount(): Int {
        return contas.size
    }

    /**
     * calculateLuminance returns a value from 0 to 1, and anything below 0.5 counts as dark. Pure
     * black (0) is therefore dark, while white (1) is not.
     */
    private fun isColorDark(color: Int): Boolean {
        val lightThreshold = 0.5
        return ColorUtils.calculateLuminance(color) < lightThreshold
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoacoesViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_doacao, parent, false)
        return DoacoesViewHolder(view)
    }

    /**
     * Looks up the four child views once per holder, so binding does not search the layout again.
     */
    class DoacoesViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val imagem: ImageView? = itemView.findViewById(R.id.imagem)
        val titulo: TextView? = itemView.findViewById(R.id.titulo)
        val descricao: TextView? = itemView.findViewById(R.id.descricao)
        val divider: View? = itemView.findViewById(R.id.divider)
    }
}
