/*
 * Holds a nome and telefone, both nullable; being Serializable, createIntent can put it in an
 * Intent extra.
 */
package br.com.ixnorio.igreja.celula

import java.io.Serializable

data class LiderCelula(
    val nome:     String?,
    val telefone: String?
) : Serializable
