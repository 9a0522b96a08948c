/*
 * Holds one immutable record: an integer id, optional text fields, the imagens list, float
 * latitude and longitude, and the termos string map, with no behaviour of its own.
 */
package br.com.ixnorio.igreja.igreja

/**
 * Every field but id and flagPermitirDoacao is nullable; since later parameters have no defaults,
 * flagPermitirDoacao's default of 0 applies only when callers pass arguments by name.
 */
data class IgrejaInfo (
        val id: Int,
        val nome: String?,
        val descricao: String?,
        val endereco: String?,
        val telefone: String?,
        val imagens: List<String>?,
        val facebook: String?,
        val instagram: String?,
        val idYouTubeChannel: String?,
        val moeda: String?,
        val pais: String?,
        val urlStreaming: String?,
        val urlGatewayPagamentoExterno: String?,
        val urlBibliaExterna: String?,
        val flagPermitirDoacao: Int = 0,
        val latitude: Float?,
        val longitude: Float?,
        val historia: String?,
        val site: String?,
        val urlAppleStore: String?,
        val urlGooglePlay: String?,
        val urlVideoYoutube: String?,
        val  idGatewayPagamento: Int?,
        val codigoPlano: String?,
        val termos: Map<String, String>?,
        val codigo: String?

)
