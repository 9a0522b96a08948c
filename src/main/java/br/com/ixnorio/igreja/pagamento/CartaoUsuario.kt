/*
 * A saved card whose cartao and token are never null; Serializable, so an ArrayList of them fits
 * one Intent extra.
 */
package br.com.ixnorio.igreja.pagamento

import java.io.Serializable

data class CartaoUsuario(
    val cartao: String,
    val nome: String?,
    val validade: String?,
    val token: String
) : Serializable
