/*
 * Holds a ticket the user owns and a ticket type picked for purchase; both are Serializable, so
 * they can be put into intents or bundles.
 */
package br.com.ixnorio.igreja.eventos

import java.io.Serializable

data class Ingresso(
    val id: Int,
    val tipoIngresso: TipoIngresso?,
    var utilizador: String?,
    val qrCodeUrl: String?
) : Serializable

data class IngressoComprar(val tipoIngresso: TipoIngresso) : Serializable
