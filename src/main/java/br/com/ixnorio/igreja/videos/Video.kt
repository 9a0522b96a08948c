/*
 * One video entry; every field except the date may be null.
 */
package br.com.ixnorio.igreja.videos

import java.util.Date

data class Video(
    val videoId: String?,
    val isVimeo: Boolean?,
    val title: String?,
    val coverLink: String?,
    val date: Date
)
