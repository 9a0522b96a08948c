/*
 * Marital statuses; each one is an id with an optional name.
 */
package br.com.ixnorio.igreja.conta

data class ResponseEstadoCivil(val estadosCivis: List<EstadoCivil>?)

data class EstadoCivil(val id: Int, val nome: String?)
