/*
 * API response wrapper around a nullable list of services.
 */
package br.com.ixnorio.igreja.cultos

data class ResponseCultos(val cultos: List<Culto>?)
