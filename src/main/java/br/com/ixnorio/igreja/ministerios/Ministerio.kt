/*
 * A ministry with its details, contact data and image name, plus the events and social projects
 * linked to it; either list may be null.
 */
package br.com.ixnorio.igreja.ministerios

import br.com.ixnorio.igreja.eventos.Evento
import br.com.ixnorio.igreja.projetos.ProjetoSocial

data class Ministerio(
    val id: Int,
    val nome: String,
    val detalhes: String?,
    val imageName: String?,
    val eventos: List<Evento>?,
    val projetosSociais: List<ProjetoSocial>?,
    val responsavel: String?,
    val telefone: String?,
    val email: String?
)
