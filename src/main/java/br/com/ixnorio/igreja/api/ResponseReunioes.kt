/*
 * Wraps the cell meeting list that Gson reads from the reunioes_registro key, which is null when
 * that key is absent.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.celula.ReuniaoCelula

import com.google.gson.annotations.SerializedName

data class ResponseReunioes(@SerializedName("reunioes_registro") val reunioes: List<ReuniaoCelula>?)
