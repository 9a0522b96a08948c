/*
 * API response with the current live service, if any, and services.
 */
package br.com.ixnorio.igreja.cultos

data class ResponseAoVivo(
    var cultoAoVivo: InfoCultoAoVivo?,
    val cultos: List<Culto>?
)
