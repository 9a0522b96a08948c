/*
 * Body that holds the payment gateways, null when the field is absent.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.igreja.GatewayPagamento

data class ResponseGateways(val gateways: List<GatewayPagamento>?)
