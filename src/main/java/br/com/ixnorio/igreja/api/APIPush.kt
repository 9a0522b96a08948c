package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.utils.Constants

import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

// Cliente do servico de push; corpos JSON de strings, respostas api.Response
interface APIPush {
    // {"token": <token do aparelho>, "plataforma": "android"}
    @POST("device/token")
    fun setDeviceToken(@Body body: Map<String, String>): Call<Response>

    // {"token": <token do aparelho>, "topic": <topico>}
    @POST("topic/subscribe")
    fun subscribeTopic(@Body body: Map<String, String>): Call<Response>

    // {"token": <token do aparelho>, "topic": <topico>}
    @POST("topic/unsubscribe")
    fun unsubscribeTopic(@Body body: Map<String, String>): Call<Response>

    // {"installationId": <id do aparelho>, "token": <token do aparelho>, "plataforma": "android"}
    @POST("installation")
    fun registerInstallation(@Body body: Map<String, String>): Call<Response>

    // {"messageId": <id da mensagem>}
    @POST("message/opened")
    fun messageOpened(@Body body: Map<String, String>): Call<Response>

    companion object {
        fun create(): APIPush {
            val loggingInterceptor = HttpLoggingInterceptor()
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY

            val client = OkHttpClient.Builder().apply {
                addInterceptor(loggingInterceptor)
            }

            val gson = GsonBuilder()
                .setLenient()
                .create()

            // A URL base termina em "/" e as rotas acima sao relativas a ela.
            return Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(System.getProperty("igreja.push_url", Constants.SITE_URL + "/push/"))
                .client(client.build())
                .build()
                .create(APIPush::class.java)
        }
    }
}
