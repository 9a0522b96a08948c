/*
 * Common answer of several API calls: a numeric code, a success flag and an optional message.
 */
package br.com.ixnorio.igreja.api

data class Response(val code: Int, val status: Boolean, val message: String?)
