/*
 * Carries only an Int id, so two values with the same id are equal.
 */
package br.com.ixnorio.igreja.conta

data class EnderecoUsuario(val id: Int)
