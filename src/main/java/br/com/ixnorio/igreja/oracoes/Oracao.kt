/*
 * A prayer request with its comments and the users praying, kept alongside a separate total count,
 * plus the prayer reason type with its id and name.
 */
package br.com.ixnorio.igreja.oracoes

data class Oracao(
    val id: Int,
    val idUsuario: Int,
    val nome: String,
    val motivo: String?,
    val mensagem: String?,
    val imageName: String?,
    val mensagens: MutableList<Mensagem>,
    val orando: List<Orando>,
    val totalOrando: Int
)

data class Mensagem(
    val id: Int,
    val idUsuario: Int,
    val mensagem: String,
    val nome: String
)

data class Orando(
    val idUsuario: Int
)

data class MotivoOracao(
    val id: Int,
    val nome: String?
)
