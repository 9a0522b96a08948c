/*
 * Answer to a join-cell request; CelulaRepository also parses it out of error bodies.
 */
package br.com.ixnorio.igreja.api

data class ResponseSolicitacaoCelula(val code: Int, val status: Boolean, val message: String?)
