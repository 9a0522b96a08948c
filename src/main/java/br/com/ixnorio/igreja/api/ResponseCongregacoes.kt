/*
 * Body that holds the congregations; each congregation is an id with an optional name.
 */
package br.com.ixnorio.igreja.api

data class ResponseCongregacoes(val congregacoes: List<Congregacao>?)

data class Congregacao(val id: Int, val nome: String?)
