/*
 * An access token and a refresh token, both optional.
 */
package br.com.ixnorio.igreja.conta

data class RefreshToken(val token: String?, val refreshToken: String?)
