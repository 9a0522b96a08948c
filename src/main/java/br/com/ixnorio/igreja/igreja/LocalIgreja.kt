/*
 * One church location with an id and optional name, address and phone.
 */
package br.com.ixnorio.igreja.igreja

data class LocalIgreja(
    val id:       Int,
    val nome:     String?,
    val endereco: String?,
    val telefone: String?
)
