/*
 * Serializable event address that renders itself as one readable line.
 */
package br.com.ixnorio.igreja.eventos

import java.io.Serializable

data class Endereco(
    val logradouro: String?,
    val numero: String?,
    val complemento: String?,
    val bairro: String?,
    val cidade: String?,
    val estado: String?,
    val codigoPostal: String?,
    val latitude: Double?,
    val longitude: Double?
) : Serializable {
    /**
     * Joins logradouro and numero with ", ", and cidade and estado with " - ". It then joins
     * bairro and the city part with ", " and both halves with " - ", skipping null or blank parts.
     * For example, only cidade X and estado Y gives "X - Y".
     */
    override fun toString(): String {
        val rua = listOfNotNull(logradouro, numero).filter { it.isNotBlank() }.joinToString(", ")
        val cidadeUf = listOfNotNull(cidade, estado).filter { it.isNotBlank() }.joinToString(" - ")
        return listOf(rua, listOfNotNull(bairro, cidadeUf.ifBlank { null }).filter { it.isNotBlank() }.joinToString(", "))
            .filter { it.isNotBlank() }.joinToString(" - ")
    }
}
