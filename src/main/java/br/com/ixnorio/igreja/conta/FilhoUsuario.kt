/*
 * Pairs an Int id with a nome that may be null; equal when both match.
 */
package br.com.ixnorio.igreja.conta

data class FilhoUsuario(val id: Int, val nome: String?)
