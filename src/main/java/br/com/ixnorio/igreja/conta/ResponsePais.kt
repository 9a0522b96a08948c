/*
 * Countries; each one is an id with an optional name.
 */
package br.com.ixnorio.igreja.conta

data class ResponsePais(val paises: List<Pais>?)

data class Pais(val id: Int, val nome: String?)
