/*
 * A podcast entry with an Int id; titulo, descricao and url may each be null.
 */
package br.com.ixnorio.igreja.podcast

data class Podcast(
    val id:        Int,
    val titulo:    String?,
    val descricao: String?,
    val url:       String?
)
