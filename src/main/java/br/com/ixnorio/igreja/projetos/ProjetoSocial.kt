/*
 * Social project record. imageName is handed to Glide as the image source.
 */
package br.com.ixnorio.igreja.projetos

data class ProjetoSocial(
    val id: Int,
    val nome: String?,
    val descricao: String?,
    val imageName: String?
)
