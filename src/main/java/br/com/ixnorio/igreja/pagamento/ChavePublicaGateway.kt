/*
 * Wraps a single chavePublica that may be null, so callers must check it.
 */
package br.com.ixnorio.igreja.pagamento

data class ChavePublicaGateway(val chavePublica: String?)
