/*
 * Declares two calls against the Twitch Helix API and builds their client. getProfileInfo looks up
 * a channel by login name, and getLive queries streams by user id. Both decode into
 * ResponseProfileTwitch through a lenient Gson, and the caller supplies the Authorization value on
 * each call.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.cultos.ResponseProfileTwitch

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

@Suppress("SpellCheckingInspection")
interface APITwitch {
    @GET("users")
    fun getProfileInfo(
        @Header("Authorization") auth: String,
        @Query("login") canal: String,
    ): Call<ResponseProfileTwitch>

    @GET("streams")
    fun getLive(
        @Header("Authorization") auth: String,
        @Query("user_id") idCanal: String,
    ): Call<ResponseProfileTwitch>


    companion object {
        fun create(): APITwitch {
            val loggingInterceptor = HttpLoggingInterceptor()
            // BODY logs the full request and response bodies, with only the Authorization header
            // masked.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            loggingInterceptor.redactHeader("Authorization")

            val client = OkHttpClient.Builder().apply {
                addInterceptor(loggingInterceptor)
            }

            val gson = GsonBuilder()
                .setLenient()
                .create()

            return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("igreja.twitch_url", "https://api.twitch.tv/helix/"))
                .client(client.build())
                .build()
                .create(APITwitch::class.java)
        }
    }
}
