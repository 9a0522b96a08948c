/*
 * Holds a cell's data in nullable fields. It is Serializable so lists of it can travel as Intent
 * extras. infoEnderecoTag builds a location label from the first address, using the church country
 * stored in Prefs.
 */
package br.com.ixnorio.igreja.celula

import android.content.Context

import br.com.ixnorio.igreja.eventos.Endereco
import br.com.ixnorio.igreja.utils.CategoriaTag
import br.com.ixnorio.igreja.utils.ImagemModel
import br.com.ixnorio.igreja.utils.Prefs

import java.io.Serializable

data class Celula(
    val id:                      Int?,
    val nome:                    String?,
    val descricao:               String?,
    val faixaEtariaMinima:       Int?,
    val faixaEtariaMaxima:       Int?,
    val categorias:              List<CategoriaTag>?,
    val enderecos:               List<Endereco>?,
    val reunioes:                List<ReuniaoCelula>?,
    val lider:                   LiderCelula?,
    val flagExibirTelefoneLider: Boolean?,
    val image:                   ImagemModel?
) : Serializable {
    /**
     * Returns null when enderecos is null or empty. Later addresses are ignored. For "US" it gives
     * codigoPostal; any other country, or missing church info, gives bairro.
     */
    fun infoEnderecoTag(context: Context): String? {
        if (enderecos.isNullOrEmpty()) return null

        // The isNullOrEmpty check smart-casts enderecos to non-null, which allows direct indexing.
        val primeiroEndereco = enderecos[0]
        // Prefs is read again on every call.
        val pais = Prefs(context).getInfoIgreja()?.pais

        // For US churches the postal code is shown instead of the neighbourhood
        return if (pais == "US") primeiroEndereco.codigoPostal else primeiroEndereco.bairro
    }
}
