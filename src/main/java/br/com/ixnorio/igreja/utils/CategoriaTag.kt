/*
 * Serializable pair of a nullable id and a nullable name.
 */
package br.com.ixnorio.igreja.utils

import java.io.Serializable

data class CategoriaTag(val id: Int?, val nome: String?) : Serializable
