/*
 * Devotional models. Devocional and ArquivoDevocional are Serializable so they can travel as
 * Intent extras, while Devocionais wraps the API list.
 */
package br.com.ixnorio.igreja.devocional

import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.ImagemModel

import java.io.Serializable

data class Devocional(
    val id: Int,
    val descricao: String?,
    val conteudo: String?,
    val dataCadastro: String,
    val image: ImagemModel?,
    val categorias: List<CategoriaTag>?,
    val arquivos: List<ArquivoDevocional>?
) : Serializable

data class ArquivoDevocional(
    val nome: String?,
    val url: String?
) : Serializable

data class Devocionais(
    val devocionais: List<Devocional>?
)
