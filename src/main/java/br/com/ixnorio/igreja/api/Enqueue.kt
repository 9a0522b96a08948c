package br.com.ixnorio.igreja.api

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

// Enqueues the request and hands on its body; a failure or a non-success answer hands on null.
fun <T> enqueue(request: Call<T>, callback: (T?) -> Unit) {
    request.enqueue(object : Callback<T> {
        override fun onFailure(call: Call<T>, t: Throwable) {
            t.printStackTrace()
            callback(null)
        }

        override fun onResponse(call: Call<T>, response: Response<T>) {
            callback(response.body())
        }
    })
}
