package br.com.ixnorio.igreja.eventos

import java.io.Serializable

data class Ingresso(
    val id: Int,
    val tipoIngresso: TipoIngresso?,
    var utilizador: String?,
    val qrCodeUrl: String?,
    val status: String?
) : Serializable

/** One ticket of the given type that the user is buying. */
data class IngressoComprar(val tipoIngresso: TipoIngresso) : Serializable
