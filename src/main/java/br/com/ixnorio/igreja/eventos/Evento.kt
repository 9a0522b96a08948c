/*
 * Serializable event model from the API, with the ticket-type and payment-method records it
 * carries. Its helpers turn the dataInicio and dataFim strings into display text for the date and
 * the hours, always formatting in UTC.
 */
package br.com.ixnorio.igreja.eventos

import android.content.Context

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.ImagemModel

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

data class Evento(
    val id: Int,
    val nome: String,
    val tipo: String?,
    val image: ImagemModel?,
    val descricao: String?,
    val local: String?,
    val enderecos: List<Endereco>?,
    val urlEventoOnline: String?,
    val gratuito: Boolean,
    val menorValor: Float,
    val maiorValor: Float,
    val metodosPagamento: List<MetodoPagamento>?,
    val flagPermitirInscricoes: Boolean?,
    val tiposIngresso: List<TipoIngresso>?,
    val dataInicio: String,
    val dataFim: String?,
    val flagAssumirTaxasServico: Boolean?,
    val qtdeDiasVencimentoDinheiro: Int?,
    val qntIngresosComprados: Int
) : Serializable {

    fun dataRealizacaoString(context: Context): CharSequence {
        // An unparsable start gives empty text. A missing or unparsable end is treated as no end.
        val inicio = parse(dataInicio) ?: return ""
        val fim = parse(dataFim)
        val dia = formato("dd/MM/yyyy")
        // The day is split into day, month and year so R.string.data can arrange them.
        val partesInicio = dia.format(inicio).split("/")
        val texto = context.getString(R.string.data, partesInicio[0], partesInicio[1], partesInicio[2])
        // A same-day event shows one date; a multi-day one shows the start date, evento_sep_data,
        // then the end date.
        if (fim == null || dia.format(fim) == dia.format(inicio)) return texto
        val partesFim = dia.format(fim).split("/")
        return texto + " " + context.getString(R.string.evento_sep_data) + " " +
                context.getString(R.string.data, partesFim[0], partesFim[1], partesFim[2])
    }

    fun horaRealizacaoString(): CharSequence {
        val inicio = parse(dataInicio) ?: return ""
        val fim = parse(dataFim)
        val hora = formato("HH:mm")
        // A range is shown only when the end is after the start on the same UTC day. For example,
        // 19:00 to 21:00 gives "19:00 - 21:00", while an end on the next day shows just "19:00".
        return if (fim != null && fim.after(inicio) && formato("dd/MM/yyyy").format(fim) == formato("dd/MM/yyyy").format(inicio)) {
            hora.format(inicio) + " - " + hora.format(fim)
        } else {
            hora.format(inicio)
        }
    }

    /**
     * The Z pattern expects an offset such as +0000. A null string makes parse throw, and that is
     * caught like any bad format, giving null.
     */
    private fun parse(data: String?): Date? = try {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(data)
    } catch (e: Exception) {
        null
    }

    /**
     * A new formatter is made per call. With UTC, the shown day and hour are the UTC ones, not the
     * device's zone.
     */
    private fun formato(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }
}

data class MetodoPagamento(val codigo: String?) : Serializable

data class TipoIngresso(
    val id: Int,
    val descricao: String?,
    val valor: Float?,
    val flagVendaDisponivel: Boolean,
    var quantidadePodeComprar: Int
) : Serializable {
    /**
     * Lowers the number still purchasable for this type, never below zero.
     */
    fun jaComprouUm() {
        if (quantidadePodeComprar > 0) quantidadePodeComprar--
    }
}
