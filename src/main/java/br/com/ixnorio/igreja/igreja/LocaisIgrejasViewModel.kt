/*
 * Fetches church locations directly through Retrofit, without a repository, sending the bearer
 * token stored in Prefs.
 */
package br.com.ixnorio.igreja.igreja

import android.app.Application
import androidx.lifecycle.AndroidViewModel

import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.ResponseLocaisIgrejas
import br.com.ixnorio.igreja.utils.Prefs

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocaisIgrejasViewModel(application: Application) : AndroidViewModel(application) {

    private val apiService = API.create()
    private val prefs = Prefs(application)

    fun getLocaisIgrejas(callback: (List<LocalIgreja>?) -> Unit) {
        apiService.getLocaisIgrejas("Bearer ${prefs.getToken()}").enqueue(object : Callback<ResponseLocaisIgrejas> {
            override fun onFailure(call: Call<ResponseLocaisIgrejas>, t: Throwable) {
                t.printStackTrace()
                callback(null)
            }

            override fun onResponse(call: Call<ResponseLocaisIgrejas>, response: Response<ResponseLocaisIgrejas>) {
                // For an error status, Retrofit gives a null body, so the callback receives null
                // just as it does on a network failure.
                callback(response.body()?.igrejas)
            }
        })
    }
}
