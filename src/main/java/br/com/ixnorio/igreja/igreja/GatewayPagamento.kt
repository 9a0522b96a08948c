package br.com.ixnorio.igreja.igreja

/**
 * A payment method the church takes and the fees its gateway charges: a percentage of the value and
 * a fixed amount per transaction.
 */
data class GatewayPagamento(
    val id: Int,
    val idGatewayPagamento: Int?,
    val codigoMetodoPagamento: String,
    val percentualTaxaVariavel: Float,
    val valorTaxaFixaTransacao: Float
)
