/*
 * Gson model of a Twitch reply whose "data" array holds user or stream entries, all fields
 * nullable.
 */
package br.com.ixnorio.igreja.cultos

import com.google.gson.annotations.SerializedName

data class ResponseProfileTwitch(
    @SerializedName("data") val profile: List<ProfileTwitch>?
){
    data class ProfileTwitch(
        val id: String?,
        val title: String?,
        val type: String?,
        @SerializedName("thumbnail_url") val thumbnailUrl: String?
    )
}
