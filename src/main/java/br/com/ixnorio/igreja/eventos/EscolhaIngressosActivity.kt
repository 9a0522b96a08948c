/*
 * Ticket selection for one event. The Evento arrives as a Serializable extra, and its ticket types
 * on sale are listed with minus and plus counters. Continuar turns the counts into one
 * IngressoComprar per ticket. A paid selection goes to EventoPagamentoActivity for a result; a
 * free one is registered through eventoViewModel and, when approved, opens
 * EventoConfirmacaoActivity. Both success paths set RESULT_OK and finish, so the caller learns the
 * purchase went through.
 */
package br.com.ixnorio.igreja.eventos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.prettyPrice

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class EscolhaIngressosActivity : BaseActivity() {

    private lateinit var evento: Evento
    private lateinit var adapter: TiposIngressoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_escolha_ingressos)
        initDarkToolbar(this, findViewById<Toolbar>(R.id.toolbar), getString(R.string.evento_escolha_ingressos_titulo))

        // Without the extra the screen cannot work. The return stops onCreate before the lateinit
        // evento is read.
        if (!intent.hasExtra("evento")) {
            Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        evento = intent.getSerializableExtra("evento") as Evento
        findViewById<TextView>(R.id.titulo).text = evento.nome

        // Only types with flagVendaDisponivel are offered, and a null tiposIngresso gives an empty
        // list.
        adapter = TiposIngressoAdapter(this, evento.tiposIngresso?.filter { it.flagVendaDisponivel } ?: listOf())
        findViewById<RecyclerView>(R.id.recyclerTipos).apply {
            layoutManager = LinearLayoutManager(this@EscolhaIngressosActivity)
            adapter = this@EscolhaIngressosActivity.adapter
        }
        findViewById<Button>(R.id.btnContinuar).setOnClickListener { btnContinuarClicked() }
    }

    private fun btnContinuarClicked() {
        val escolhidos = adapter.ingressosEscolhidos()
        // With every count at zero there is nothing to buy, so only a toast is shown.
        if (escolhidos.isEmpty()) {
            Toast.makeText(this, R.string.evento_escolha_ingressos_vazio, Toast.LENGTH_SHORT).show()
            return
        }
        // Any priced ticket sends the user to payment, with a null valor counting as zero. For
        // example, two free tickets plus one at 10.0 sum to 10.0 and go to payment; three free
        // tickets sum to 0 and are registered directly.
        if (escolhidos.sumOf { (it.tipoIngresso.valor ?: 0f).toDouble() } > 0) {
            startActivityForResult<EventoPagamentoActivity>(REQUEST_PAGAMENTO, "evento" to evento, "ingressos" to escolhidos)
            return
        }
        // Not cancelable, so the user cannot leave while the free registration is running.
        val dialog = indeterminateProgressDialog(R.string.evento_inscricao_loading) { setCancelable(false) }
        eventoViewModel.fazerInscricaoEventoGratuito(evento.id, escolhidos) { resposta ->
            dialog.dismiss()
            // Only INSCRICAO_STATUS_APPROVED counts as success. Any other status or a null
            // response shows evento_erro and leaves the choice intact.
            if (resposta?.status == Constants.INSCRICAO_STATUS_APPROVED) {
                // The result is set before finish so the caller receives RESULT_OK. The approved
                // tickets then go to the confirmation screen as an ArrayList, with null becoming
                // empty.
                setResult(Activity.RESULT_OK)
                finish()
                startActivity<EventoConfirmacaoActivity>(
                    "evento" to evento,
                    "ingressos" to ArrayList(resposta.ingressosAprovados ?: listOf())
                )
            } else {
                Toast.makeText(this, R.string.evento_erro, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Payment reports success with RESULT_OK, which is passed on to this screen's caller
        // before it closes too. Any other result leaves the screen open for another choice.
        if (requestCode == REQUEST_PAGAMENTO && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {
        /**
         * The request code pairs the payment launch with onActivityResult.
         */
        const val REQUEST_PAGAMENTO = 446
    }

    class TiposIngressoAdapter(val context: Context, val tipos: List<TipoIngresso>) :
        RecyclerView.Adapter<TiposIngressoAdapter.ViewHolder>() {

        /**
         * Chosen count per type, indexed like tipos. It lives in the adapter, not in the views, so
         * recycled rows show the right numbers.
         */
        val quantidades = IntArray(tipos.size)

        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val descricao: TextView = itemView.findViewById(R.id.descricaoTipo)
            val valor: TextView = itemView.findViewById(R.id.valorTipo)
            val quantidade: TextView = itemView.findViewById(R.id.quantidade)
            val btnMenos: Button = itemView.findViewById(R.id.btnMenos)
            val btnMais: Button = itemView.findViewById(R.id.btnMais)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_escolha_ingresso, parent, false))

        override fun getItemCount(): Int = tipos.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val tipo = tipos[position]
            val valor = tipo.valor ?: 0f
            holder.descricao.text = tipo.descricao
            // A null or zero valor shows the free label instead of a price.
            holder.valor.text = if (valor == 0f) context.getString(R.string.evento_valor_gratis) else valor.prettyPrice(context)
            holder.quantidade.text = quantidades[position].toString()
            // The minus button is off at 0, and the plus button is off once quantidadePodeComprar
            // is reached. For example, with a limit of 2 and a count of 2, only minus works.
            holder.btnMenos.isEnabled = quantidades[position] > 0
            holder.btnMais.isEnabled = quantidades[position] < tipo.quantidadePodeComprar
            holder.btnMenos.setOnClickListener {
                // The bounds check guards the count even if a tap arrives before the rebind.
                // notifyItemChanged redraws the row so the number and buttons update.
                if (quantidades[position] > 0) quantidades[position]--
                notifyItemChanged(position)
            }
            holder.btnMais.setOnClickListener {
                if (quantidades[position] < tipo.quantidadePodeComprar) quantidades[position]++
                notifyItemChanged(position)
            }
        }

        /**
         * Expands counts into one entry per ticket. For example, counts [2, 0, 1] for types A, B
         * and C give [A, A, C].
         */
        fun ingressosEscolhidos(): ArrayList<IngressoComprar> {
            val lista = ArrayList<IngressoComprar>()
            tipos.forEachIndexed { i, tipo -> repeat(quantidades[i]) { lista.add(IngressoComprar(tipo)) } }
            return lista
        }
    }
}
