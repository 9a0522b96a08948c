/*
 * A notification with its id, title and message text.
 */
package br.com.ixnorio.igreja.main

data class Notificacao(val id: Int, val titulo: String?, val mensagem: String?)
