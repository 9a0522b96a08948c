/*
 * Lists a user's saved cards in a RecyclerView and tracks one chosen card. Each row shows a masked
 * card number, the holder name and the expiry. Tapping a row stores that card in cartaoEscolhido,
 * reports it through onCartaoClicked and rebinds every row so only the chosen card is highlighted.
 */
package br.com.ixnorio.igreja.pagamento

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Mask
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

class CartoesAdapter(val context: Context, val cartoes: List<CartaoUsuario>,
                     val onCartaoClicked: (CartaoUsuario) -> Unit): RecyclerView.Adapter<CartoesAdapter.CartoesViewHolder>(), AnkoLogger {

    /**
     * The views are nullable because findViewById returns null when the inflated layout lacks an
     * id. Binding then skips that view through safe calls.
     */
    class CartoesViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val check: ImageView? = itemView.findViewById(R.id.icCheck)
        val numero: TextView? = itemView.findViewById(R.id.numeroCartao)
        val nome: TextView? = itemView.findViewById(R.id.nomeCartao)
        val validade: TextView? = itemView.findViewById(R.id.validade)
        val bg: View? = itemView.findViewById(R.id.bgCartao)
    }

    /**
     * Stays null until the first tap, so no row starts out highlighted. Rows compare against it
     * with !=, which uses CartaoUsuario's equals.
     */
    var cartaoEscolhido: CartaoUsuario? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartoesViewHolder {
        return CartoesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cartao, parent, false))
    }

    override fun getItemCount(): Int {
        return cartoes.size
    }

    override fun onBindViewHolder(holder: CartoesViewHolder, position: Int) {
        val cartao = cartoes[position]
        if (cartao != cartaoEscolhido) {
            holder.check?.setImageResource(R.drawable.ic_cardcheck)
            holder.bg?.setBackgroundResource(R.drawable.bg_white_rounded)
        } else {
            holder.check?.setImageResource(R.drawable.ic_validacao)
            holder.bg?.setBackgroundResource(R.drawable.bg_white_rounded_border_primary)
        }

        val pattern = "X"
        val bullet = "\u2022"

        // Builds the display pattern. For a stored number such as XXXXXXXXXXXX1234, each X becomes
        // a bullet and each digit becomes #, which gives "•••• •••• •••• ####" after grouping by
        // four. The digits left once the X characters are stripped, here 1234, are passed with
        // that pattern to Mask.mask.
        val withBullets = pattern.toRegex().replace(cartao.cartao, bullet)
        val withHashes = "\\d".toRegex().replace(withBullets, "#")
        val patternToSeparate = withHashes.chunked(4).joinToString(separator = " ")
        info { "pattern $patternToSeparate" }
        holder.numero?.text = Mask.mask(patternToSeparate, pattern.toRegex().replace(cartao.cartao, ""))
        holder.nome?.text = cartao.nome
        holder.validade?.text = Mask.mask("##/##", cartao.validade)

        holder.itemView.setOnClickListener {
            cartaoEscolhido = cartao
            onCartaoClicked(cartao)
            // Rebinding every row is what clears the highlight from the previously chosen card.
            notifyDataSetChanged()
        }
    }
}
