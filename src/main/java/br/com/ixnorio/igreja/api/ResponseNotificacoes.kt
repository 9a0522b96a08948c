/*
 * Body that holds the notifications list, null when the field is absent.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.main.Notificacao

data class ResponseNotificacoes(val notificacoes: List<Notificacao>?)
