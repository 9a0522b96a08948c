package br.com.ixnorio.igreja.conta

import java.util.Date

// Lido do backend pelo Gson (API.getUser) e guardado pelo Jackson em Prefs.usuario.
data class Usuario(
    val id: Int,
    val email: String,
    val nome: String?,
    val imageName: String?,
    val telefone: String?,
    val dataNascimento: Date?,
    val documentos: List<DocumentoUsuario>?
)

data class DocumentoUsuario(val documentoTipo: String?, val numero: String?)
