/*
 * Registration answer: a status text plus two optional lists of tickets.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.eventos.Ingresso

data class ResponseInscricao(val status: String?, val ingressosAprovados: List<Ingresso>?, val ingressos: List<Ingresso>?)
