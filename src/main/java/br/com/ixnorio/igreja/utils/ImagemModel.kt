/*
 * Serializable holder of one nullable image url.
 */
package br.com.ixnorio.igreja.utils

import java.io.Serializable

data class ImagemModel(val url: String?) : Serializable
