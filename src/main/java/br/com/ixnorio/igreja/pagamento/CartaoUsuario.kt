package br.com.ixnorio.igreja.pagamento

import java.io.Serializable

/**
 * A saved card: cartao is the masked number ("XXXXXXXXXXXX1234"), validade is MMYY and token stands
 * for the card at the gateway.
 */
data class CartaoUsuario(
    val id: Int,
    val cartao: String,
    val nome: String?,
    val validade: String?,
    val token: String,
    val bandeira: String?
) : Serializable
