/*
 * Binds a list of Oracao prayer requests into RecyclerView rows inflated from item_oracao. Each
 * row gets its text, an optional image loaded through Glide, and a heart icon with a count. When
 * login is false, the action bar is shown, the options button appears only on the stored user's
 * own requests, and heart, message and options clicks go to the constructor callbacks. The heart's
 * state is kept in the ImageView tag (1 empty, 2 filled), and the count text is changed locally
 * after clickListenerOrar runs, leaving oracoes untouched.
 */
package br.com.ixnorio.igreja.oracoes

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.Prefs

import com.bumptech.glide.Glide

/**
 * oracoes is read by position on each bind and by size for the item count; the callbacks receive
 * ids, a name, a flag or the whole Oracao, never the adapter position.
 */
class OracaoAdapter(val context: Context, val login: Boolean,
        var oracoes: List<Oracao>,
        private val clickListener: (Int) -> Unit,
        private val clickListenerOrar: ( Int, Boolean) -> Unit,
        private val clickListenerMensagem: (Int, String) -> Unit,
        private val clickOpcoes: (Oracao) -> Unit): RecyclerView.Adapter<OracaoAdapter.ViewHolder>(){

    /**
     * Looks up the row's views once per inflated row, so later binds of a recycled row reuse these
     * references.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val motivo = itemView.findViewById<TextView>(R.id.motivo_oracao)
        val mensagem = itemView.findViewById<TextView>(R.id.oracao)
        val nome = itemView.findViewById<TextView>(R.id.nome)
        val envieMensagem = itemView.findViewById<LinearLayout>(R.id.envie_mensagem)
        val orando = itemView.findViewById<LinearLayout>(R.id.orando)
        val pessoasOrando = itemView.findViewById<TextView>(R.id.pessoas_orando)
        val curtiOracao = itemView.findViewById<ImageView>(R.id.curti_orando)
        val content = itemView.findViewById<LinearLayout>(R.id.content)
        val btnOpcoes = itemView.findViewById<ImageView>(R.id.btnOpcoes)
        val layoutBtns = itemView.findViewById<LinearLayout>(R.id.layoutBtns)
        val divider = itemView.findViewById<View>(R.id.divider)
        val imagem = itemView.findViewById<ImageView>(R.id.imagem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Passing false for attachToRoot lets RecyclerView attach the row itself while the
        // parent's layout params still apply.
        val view = inflater.inflate(R.layout.item_oracao, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val oracao = oracoes[position]

        holder.motivo?.text = oracao.motivo
        holder.mensagem?.text = oracao.mensagem
        holder.nome?.text = oracao.nome
        // The count is blank when the orando list is empty; otherwise it shows totalOrando, not
        // the list size, so 2 entries with totalOrando 5 display "5".
        holder.pessoasOrando?.text = if(oracao.orando.isEmpty()) "" else oracao.totalOrando.toString()
        // The icon and tag are reset on every bind because rows are recycled; without this, a
        // reused row would keep a filled heart from another request.
        holder.curtiOracao?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_contribua))
        holder.curtiOracao?.tag = 1

        // A null or empty imageName hides the view, so a recycled row never keeps a stale image
        // visible.
        if (oracao.imageName != null && oracao.imageName.isNotEmpty()){
            holder.imagem.visibility = View.VISIBLE
            Glide.with(context)
                    .load(oracao.imageName)
                    .centerCrop()
                    .into(holder.imagem)
        }else{
            holder.imagem.visibility = View.GONE
        }

        // The stored user is read from Prefs on every bind.
        val shared = Prefs(context)
        var usuario = shared.usuario

        if (!login){

            // Marks the heart as filled when the current user is already praying for this request
            for (value in oracao.orando){
                // Needs a stored user whenever orando is non-empty, because usuario is
                // force-unwrapped here.
                if (value.idUsuario == usuario!!.id){
                    holder.curtiOracao?.setImageDrawable(context.resources.getDrawable(R.drawable.ic_coracaopreenchido))
                    holder.curtiOracao?.tag = 2
                    Log.d("Tag2", "" + holder.curtiOracao?.tag)
                    break
                }
            }

            if (usuario!= null && usuario.id == oracao.idUsuario){
                holder.btnOpcoes?.visibility = View.VISIBLE
                holder.btnOpcoes?.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        clickOpcoes(oracao)
                    }
                })
            }else{
                // INVISIBLE keeps the button's space, so the row layout does not shift between own
                // and others' requests.
                holder.btnOpcoes?.visibility = View.INVISIBLE
            }

            holder.curtiOracao?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The count is read from the displayed text at click time, so repeated clicks
                    // build on the locally adjusted number.
                    val txtQtdOrando = holder.pessoasOrando?.text.toString()
                    if (holder.curtiOracao.tag == 2) {
                        clickListenerOrar(oracao.id,false)
                            holder.curtiOracao.setImageDrawable(context.resources.getDrawable(R.drawable.ic_contribua))
                            holder.curtiOracao.tag = 1

                            Log.d("Tag4", "" + holder.curtiOracao.tag)
                            Log.d("onClickOracao","Nao quero orar")

                            // Un-praying lowers the shown count, e.g. "5" becomes "4"; a blank
                            // count becomes "1".
                            holder.pessoasOrando?.text = if (txtQtdOrando.isEmpty())  "1" else {
                                 (txtQtdOrando.toInt() - 1).toString()
                            }
                      } else {

                           // ***** QUERO ORAR *****
                            clickListenerOrar(oracao.id,true)

                            // login is a constructor val and is already false on this path, so
                            // this block runs on every "pray" click.
                            if (!login) {
                                Log.d("onClickOracao", "Quero orar")
                                holder.curtiOracao.setImageDrawable(context.resources.getDrawable(R.drawable.ic_coracaopreenchido))
                                holder.curtiOracao.tag = 2

                                Log.d("Tag5", "" + holder.curtiOracao.tag)
                                // Praying raises the shown count, e.g. "5" becomes "6"; a blank
                                // count becomes "1".
                                holder.pessoasOrando?.text = if (txtQtdOrando.isEmpty())  "1" else {
                                    (txtQtdOrando.toInt() + 1).toString()
                                }
                            }
                        }
                }
            })

            holder.envieMensagem?.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    clickListenerMensagem(oracao.id, oracao.nome)
                }
            })

            holder.layoutBtns.visibility = View.VISIBLE
            holder.divider.visibility = View.VISIBLE
        }else {
            // When login is true, no heart, message or options listeners are set, and their
            // container is hidden.
            holder.layoutBtns.visibility = View.GONE
            holder.divider.visibility = View.GONE
        }

        // The row's content click is wired in both modes and reports only the request id.
        holder.content!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clickListener(oracao.id)
            }
        })
    }

    override fun getItemCount(): Int {
        return oracoes.size
    }

}
