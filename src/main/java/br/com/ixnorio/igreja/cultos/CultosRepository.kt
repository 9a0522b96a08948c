/*
 * Fetches church service data from the app's API through Retrofit and reports each result through
 * a callback: the live status, the list of services, or one service by id. All app API requests
 * use a bearer token taken from Prefs. getAoVivo reads the live status first. When the church's
 * streaming URL points to Twitch, it drops the API's live info and chains getInfoProfileTwitch and
 * then getAoVivoTwitch to rebuild that info from Twitch user and stream data. Every path calls the
 * callback once. A failure inside the Twitch chain returns the response without live info rather
 * than null.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Context

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.APITwitch
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CultosRepository(val context: Context) {
    private val apiService = API.create()
    private val apiTwitch = APITwitch.create()
    private val prefs = Prefs(context)
    /**
     * The token is read from Prefs once, when the repository is built. A token saved afterwards is
     * only used by a new instance.
     */
    private val token = "Bearer ${prefs.getToken()}"
    /**
     * Sent as the bearer credential on both Twitch requests, separate from the app API token.
     */
    private val KEY_TWITCH = "<TWITCH_ACCESS_TOKEN>"

    fun getAoVivo(callback: (ResponseAoVivo?) -> Unit) {
        apiService.getAoVivo(token).enqueue(object :
            Callback<ResponseAoVivo> {
            override fun onFailure(call: Call<ResponseAoVivo>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                call: Call<ResponseAoVivo>,
                response: Response<ResponseAoVivo>
            ) {
                // apply returns its receiver, so the elvis branch runs only when the body is null,
                // for example on a non-2xx reply.
                response.body()?.apply {
                    if(prefs.getInfoIgreja()?.urlStreaming?.contains("twitch.tv") == true){
                        // Cleared first so that any Twitch failure further down reports "no live
                        // info" instead of the API's own live entry.
                        this.cultoAoVivo = null
                        getInfoProfileTwitch(this,callback)
                    }else{
                        callback(this)
                    }
                } ?: callback(null)
            }
        })
    }

    private fun getInfoProfileTwitch(responseAoVivo: ResponseAoVivo, callback: (ResponseAoVivo?) -> Unit){
        val canal = prefs.getInfoIgreja()?.urlStreaming?.substringAfterLast("twitch.tv/") ?: ""
        apiTwitch.getProfileInfo("Bearer $KEY_TWITCH",canal).enqueue(object :
                Callback<ResponseProfileTwitch> {
            override fun onFailure(call: Call<ResponseProfileTwitch>, t: Throwable) {
                t.printStackTrace()
                callback(responseAoVivo)
            }

            override fun onResponse(
                    call: Call<ResponseProfileTwitch>,
                    response: Response<ResponseProfileTwitch>
            ) {
                // Only the first user entry is used. An empty or missing list, or a null id, ends
                // the chain with responseAoVivo unchanged.
                val idCanal = if(!response.body()?.profile.isNullOrEmpty()) response.body()?.profile?.get(0)?.id else null
                if(idCanal.isNullOrEmpty()){
                    callback(responseAoVivo)
                }else{
                     getAoVivoTwitch(canal, idCanal,responseAoVivo, callback)
                }
            }
        })
    }

    private fun getAoVivoTwitch(canal:String, idCanal: String, responseAoVivo: ResponseAoVivo, callback: (ResponseAoVivo?) -> Unit){
        apiTwitch.getLive("Bearer $KEY_TWITCH",idCanal).enqueue(object :
                Callback<ResponseProfileTwitch> {
            override fun onFailure(call: Call<ResponseProfileTwitch>, t: Throwable) {
                t.printStackTrace()
                callback(responseAoVivo)
            }

            override fun onResponse(
                    call: Call<ResponseProfileTwitch>,
                    response: Response<ResponseProfileTwitch>
            ) {
                // Uses the first stream entry. Live info is built only when the thumbnail, title
                // and type are all present; otherwise the caller gets the response with
                // cultoAoVivo still null.
                val twitch = if(!response.body()?.profile.isNullOrEmpty()) response.body()?.profile?.get(0) else null
                if(twitch===null || twitch.thumbnailUrl.isNullOrEmpty() || twitch.title === null || twitch.type === null){
                    callback(responseAoVivo)
                }else{
                    // live is true only for the type "live". Fields that Twitch does not supply,
                    // such as the id and chat settings, are null or false.
                    responseAoVivo.cultoAoVivo = InfoCultoAoVivo(
                            live = twitch.type == "live",
                            id = null,
                            titulo = twitch.title,
                            descricao = null,
                            canalChat = null,
                            flagChat = false
                    )
                    // coverLink and canalTwitch are not constructor parameters, so they are set
                    // after construction. A template ending in "-{width}x{height}.jpg" becomes one
                    // ending in ".jpg".
                    responseAoVivo.cultoAoVivo?.let {
                        it.canalTwitch = canal
                        // strip the size placeholder from the thumbnail template
                        it.coverLink = twitch.thumbnailUrl.replace("-{width}x{height}","")
                    }
                    callback(responseAoVivo)
                }
            }
        })
    }

    fun getCultos(callback: (List<Culto>?) -> Unit) {
        apiService.getCultos(token).enqueue(object :
                Callback<ResponseCultos> {
            override fun onFailure(call: Call<ResponseCultos>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<ResponseCultos>,
                    response: Response<ResponseCultos>
            ) {
                // A missing body, for example on an error status, gives null, the same as a
                // network failure.
                callback(response.body()?.cultos)
            }
        })
    }

    fun getCulto(idCulto: Int, callback: (Culto?) -> Unit) {
        apiService.getCulto(token, idCulto).enqueue(object :
                Callback<Culto> {
            override fun onFailure(call: Call<Culto>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(
                    call: Call<Culto>,
                    response: Response<Culto>
            ) {
                // Passes the body as is, so an error reply reaches the caller as null.
                callback(response.body())
            }
        })
    }
}
