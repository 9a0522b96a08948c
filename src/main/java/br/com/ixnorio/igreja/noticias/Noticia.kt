/*
 * A news item with HTML summary, content, main image and image gallery; both classes are
 * Serializable, so a news item can be placed in an intent or bundle.
 */
package br.com.ixnorio.igreja.noticias

import java.io.Serializable

data class Noticia(
    val id: Int,
    val descricao: String?,
    val resumo: String?,
    val conteudo: String?,
    val imagemPrincipal: String?,
    val imagens: List<ImagemNoticia>?,
    val dataCadastro: String
) : Serializable

data class ImagemNoticia(
    val url: String?,
    val imageName: String?
) : Serializable
