package br.com.ixnorio.igreja.conta

import br.com.ixnorio.igreja.carteirinha.Carteirinha
import java.util.Date

// Lido do backend pelo Gson (API.getUser) e guardado pelo Jackson em Prefs.usuario.
data class Usuario(
    val id: Int,
    val email: String,
    val nome: String?,
    val imageName: String?,
    val telefone: String?,
    val dataNascimento: Date?,
    val documentos: List<DocumentoUsuario>?,
    val carteirinha: Carteirinha?
)

data class DocumentoUsuario(val documentoTipo: String?, val numero: String?)
