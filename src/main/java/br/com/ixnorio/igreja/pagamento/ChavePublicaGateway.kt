package br.com.ixnorio.igreja.pagamento

/** The gateway's RSA public key (PEM or plain Base64 of the X.509 key). */
data class ChavePublicaGateway(val idGatewayPagamento: Int, val chavePublica: String?)
