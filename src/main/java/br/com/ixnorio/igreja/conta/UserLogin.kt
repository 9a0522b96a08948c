/*
 * Login answer: an access token and a refresh token, plus the user's numeric id.
 */
package br.com.ixnorio.igreja.conta

data class UserLogin(val token: String?, val refreshToken: String?, val idUsuario: Int)
