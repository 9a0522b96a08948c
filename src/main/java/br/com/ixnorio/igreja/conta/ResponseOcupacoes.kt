/*
 * Occupations; each one is an id with an optional name.
 */
package br.com.ixnorio.igreja.conta

data class ResponseOcupacoes(val ocupacoes: List<Ocupacao>?)

data class Ocupacao(val id: Int, val nome: String?)
