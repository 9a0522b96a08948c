/*
 * Holds the live-service details that screens can pass around as Serializable. The coverLink
 * getter logs its value and falls back when empty, and the repository sets canalTwitch for Twitch
 * streams.
 */
package br.com.ixnorio.igreja.cultos

import java.io.Serializable

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

data class InfoCultoAoVivo(
    var live: Boolean,
    val id: String?,
    var titulo: String?,
    val descricao: String?,
    val canalChat: String?,
    val flagChat: Boolean
) : Serializable, AnkoLogger {
    var coverLink: String? = null
        get() {
            info { "field coverLink = $field"}
            // falls back to the YouTube thumbnail of the video id
            return if (!field.isNullOrEmpty()) field else "https://img.youtube.com/vi/$id/hqdefault.jpg"
        }
    /**
     * Starts as "" rather than null. It is set only when the info comes from Twitch.
     */
    var canalTwitch: String? = ""
}
