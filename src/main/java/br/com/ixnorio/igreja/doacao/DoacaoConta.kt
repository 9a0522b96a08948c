package br.com.ixnorio.igreja.doacao

// imagem e cor sao ids de recurso (drawable e color).
data class DoacaoConta(
    val nome: String,
    val descricao: String,
    val imagem: Int,
    val cor: Int,
    val pacote: String,
    val link: String
)
