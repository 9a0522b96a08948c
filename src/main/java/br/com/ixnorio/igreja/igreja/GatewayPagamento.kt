/*
 * Describes a payment method by its code, its percentage fee and its fixed fee per transaction.
 */
package br.com.ixnorio.igreja.igreja

data class GatewayPagamento(
    val codigoMetodoPagamento: String,
    val percentualTaxaVariavel: Float,
    val valorTaxaFixaTransacao: Float
)
