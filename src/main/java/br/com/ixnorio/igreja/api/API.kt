/*
 * Declares the Retrofit endpoints for the church backend and builds the client that serves them.
 * Callers get an implementation from create() and call a method to get a Call, then execute or
 * enqueue it themselves. Nothing is sent before that. Most methods take the Authorization value as
 * a plain string that the caller passes on every call. The 257 segment is fixed in most paths,
 * while other endpoints take the same 257 as a defaulted query or form argument. Replies typed as
 * String are decoded by the scalars converter, and every other type by a lenient Gson.
 */
package br.com.ixnorio.igreja.api

import br.com.ixnorio.igreja.conta.EnderecoUsuario
import br.com.ixnorio.igreja.conta.FilhoUsuario
import br.com.ixnorio.igreja.conta.RefreshToken
import br.com.ixnorio.igreja.conta.ResponseEstadoCivil
import br.com.ixnorio.igreja.conta.ResponseOcupacoes
import br.com.ixnorio.igreja.conta.ResponsePais
import br.com.ixnorio.igreja.conta.UserLogin
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.cultos.Culto
import br.com.ixnorio.igreja.cultos.ResponseAoVivo
import br.com.ixnorio.igreja.cultos.ResponseCultos
import br.com.ixnorio.igreja.devocional.Devocionais
import br.com.ixnorio.igreja.devocional.Devocional
import br.com.ixnorio.igreja.eventos.Evento
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.main.Versiculo
import br.com.ixnorio.igreja.ministerios.Ministerio
import br.com.ixnorio.igreja.noticias.Noticia
import br.com.ixnorio.igreja.oracoes.Oracao
import br.com.ixnorio.igreja.pagamento.CartaoUsuario
import br.com.ixnorio.igreja.pagamento.ChavePublicaGateway
import br.com.ixnorio.igreja.podcast.Podcast
import br.com.ixnorio.igreja.projetos.ProjetoSocial
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.videos.ResponseVideos

import com.google.gson.GsonBuilder

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * A path with a leading slash resolves from the host root of Constants.SITE_URL and drops any path
 * the base URL has. A path without one is appended to that base path. Both forms are mixed below,
 * so adding a path to the base URL would affect the two groups differently.
 */
interface API {
    /**
     * The fields are sent as a form-urlencoded body of key=value pairs. The igreja default is
     * filled in by Kotlin's default-argument bridge before Retrofit sees the call, so the form
     * always carries an igreja value.
     */
    @POST("api/v1/security/login")
    @FormUrlEncoded
    fun loginUser(
        @Field("email") email: String,
        @Field("senha") senha: String,
        @Field("igreja") idIgreja: Int = 257,
    ): Call<UserLogin>

    /**
     * The auth string goes into the header as it is, so any scheme prefix must already be part of
     * it.
     */
    @GET("api/v1/usuario/257/{userId}")
    fun getUser(
        @Header("Authorization") auth: String,
        @Path("userId") id: Int
    ): Call<Usuario>

    @PUT("api/v1/usuario/")
    fun updateUser(
        @Header("Authorization") auth: String,
        @Body requestBody: Map<String, @JvmSuppressWildcards Any>
    ): Call<Response>

    @Multipart
    @POST("api/v1/usuario/257/{idUsuario}/imagem")
    fun updateUserImage(
        @Header("Authorization") auth: String,
        @Path("idUsuario") idUsuario: Int,
        @Part file: MultipartBody.Part
    ): Call<Response>

    /**
     * This POST has only query parameters, so the request body is empty. The reply is read as raw
     * text by the scalars converter, not parsed as JSON.
     */
    @POST("api/v1/security/recuperar-senha")
    fun recuperarSenha(
        @Query("email") email: String,
        @Query("idIgreja") idIgreja: Int = 257,
    ): Call<String>


    /**
     * This path has no leading slash, unlike the celula endpoints, so it is resolved relative to
     * the base URL's path.
     */
    @GET("api/v1/ministerio/257")
    fun getMinisterios(@Header("Authorization") auth: String): Call<List<Ministerio>>

    @GET("api/v1/ministerio/257/{ministerio_id}")
    fun getMinisterio(
        @Header("Authorization") auth: String,
        @Path("ministerio_id") id: Int
    ): Call<Ministerio>


    @GET("/api/v1/igreja/257/celula/")
    fun getCelulas(
        @Header("Authorization") auth: String,
        @Query("usuario") idUsuario: Int? = null
    ): Call<ResponseCelulas>

    @GET("/api/v1/igreja/257/celula/{idCelula}")
    fun getCelula(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int
    ): Call<ResponseCelula>

    /**
     * Both placeholders are filled by name, so parameter order does not matter. Each value is
     * URL-encoded into its own path segment.
     */
    @GET("/api/v1/igreja/257/celula/{idCelula}/reuniao-registro/{idReuniao}")
    fun getDetalhesReuniaoCelula(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int,
        @Path("idReuniao") idReuniao: Int
    ): Call<ResponseReuniao>

    @GET("/api/v1/igreja/257/celula/{idCelula}/reuniao-registro/")
    fun getReunioesCelula(
        @Header("Authorization") auth: String,
        @Path("idCelula") idCelula: Int
    ): Call<ResponseReunioes>

    /**
     * Map<String, Int> needs no wildcard suppression because Int is a final type, unlike the
     * Map<String, Any> bodies.
     */
    @POST("/api/v1/igreja/257/solicitacao-celula/admissao")
    fun participarCelula(
        @Header("Authorization") auth: String,
        @Body request: Map<String, Int>
    ): Call<ResponseSolicitacaoCelula>


    @GET("/api/v1/oracao/257")
    fun getOracoes(@Header("Authorization") auth: String): Call<List<Oracao>>

    @GET("/api/v1/oracao/257/{oracao_id}")
    fun getOracao(
        @Header("Authorization") auth: String,
        @Path("oracao_id") id: Int
    ): Call<Oracao>

    @Suppress("SpellCheckingInspection")
    @Multipart
    @POST("/api/v1/oracao/")
    fun cadastraOracao(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuario_id: Int,
        @Query("nome") nome: String,
        @Query("mensagem") mensagem: String,
        @Query("pais") pais: String,
        @Query("estado") estado: String,
        @Query("cidade") cidade: String,
        @Query("motivo") motivo: String,
        @Query("idOracaoMotivo") idMotivo: Int,
        @Query("flagReceberVisita") visita: Int, // 0 = false; 1 = true;
        @Query("flagReceberLigacao") ligacao: Int, // 0 = false; 1 = true;
        @Query("flagPublicarMural") mural: Int, // 0 = false; 1 = true;
        @Part file: MultipartBody.Part,
        @Query("idIgreja") idIgreja: Int = 257
    ): Call<Response>

    /**
     * The request is addressed by the prayer id alone. The Authorization header is the only user
     * context it carries.
     */
    @DELETE("/api/v1/oracao/{idOracao}")
    fun deletarOracao(
        @Header("Authorization") auth: String,
        @Path("idOracao") idOracao: Int
    ): Call<Response>

    /**
     * The message is sent as a URL-encoded query parameter, and the POST body is empty.
     */
    @POST("/api/v1/oracao/mensagem/")
    @Suppress("SpellCheckingInspection")
    fun comentarOracao(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuarioId: Int,
        @Query("idOracao") oracaoId: Int,
        @Query("mensagem") mensagem: String
    ): Call<Response>

    @POST("/api/v1/oracao/orar/")
    @Suppress("SpellCheckingInspection")
    fun orar(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuarioId: Int,
        @Query("idOracao") oracaoId: Int
    ): Call<Response>

    /**
     * This uses the same path and query pair as orar but with DELETE, so it must get the same
     * usuarioId and oracaoId to address the same pair.
     */
    @Suppress("SpellCheckingInspection")
    @DELETE("/api/v1/oracao/orar/")
    fun naoOrar(
        @Header("Authorization") auth: String,
        @Query("idUsuario") usuarioId: Int,
        @Query("idOracao") oracaoId: Int
    ): Call<Response>

    /**
     * This call takes no Authorization header, unlike the other prayer calls. Its String-valued
     * map is sent as a JSON object and needs no wildcard suppression.
     */
    @POST("/api/v1/oracao/anonima/")
    fun cadastraOracaoAnonima(@Body request: Map<String, String>): Call<Response>

    @GET("/api/v1/igreja/257/oracao-motivo/")
    fun getMotivosOracao(): Call<ResponseMotivosOracao>

    /* Eventos */
    @GET("/api/v1/igreja/257/evento")
    fun getEventos(
        @Header("Authorization") auth: String
    ): Call<ResponseEventos>

    @GET("/api/v1/igreja/257/evento/{eventoId}")
    fun getEvento(
        @Header("Authorization") auth: String,
        @Path("eventoId") id: Int,
    ): Call<Evento>

    /**
     * It decodes into the same ResponseEventos type as getEventos, so one parsing path serves both
     * event lists.
     */
    @GET("/api/v1/usuario/{usuarioId}/evento/")
    fun getEventosUsuarioInscrito(
        @Header("Authorization") auth: String,
        @Path("usuarioId") usuarioId: Int,
    ): Call<ResponseEventos>

    @GET("/api/v1/usuario/{usuarioId}/evento/{eventoId}/inscricao/")
    fun getInscricoesEvento(
        @Header("Authorization") auth: String,
        @Path("usuarioId") usuarioId: Int,
        @Path("eventoId") id: Int
    ): Call<ResponseInscricao>

    @POST("/api/v1/usuario/{usuario}/evento/{evento}/inscricao/")
    fun fazerInscricaoEvento(
        @Header("Authorization") auth: String,
        @Path("usuario") idUsuario: Int,
        @Path("evento") idEvento: Int,
        @Body bodyInscricao: Map<String, @JvmSuppressWildcards Any>
    ): Call<ResponseInscricao>

    /**
     * The path value is the registration id passed as idIngresso, not an event or user id.
     */
    @PUT("/api/v1/evento/inscricao/{eventoInscricao}")
    fun editarUtilizador(
        @Header("Authorization") auth: String,
        @Path("eventoInscricao") idIngresso: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<Response>

    @GET("/api/v1/igreja/257/metodo-pagamento/")
    fun getMetodosPagamentoDisponiveis(): Call<ResponseGateways>

    /**
     * The reply is decoded as a list even though a single gateway id is requested.
     */
    @GET("api/v1/igreja/257/gateway-pagamento/{idGatewayPagamento}")
    fun getChavePublicaGateway(
        @Header("Authorization") auth: String,
        @Path("idGatewayPagamento") idGatewayPagamento: Int
    ): Call<List<ChavePublicaGateway>>

    /* Fim Eventos */

    /* Podcast */

    @GET("/api/v1/podcast")
    fun getPodcast(
        @Header("Authorization") auth: String,
        @Query("igreja") igreja: Int = 257
    ): Call<List<Podcast>>

    /**
     * By default Retrofit URL-encodes codigoAnchor before substituting it, so a slash in it is
     * escaped instead of adding a path segment.
     */
    @GET("/api/v1/podcast/anchor/{codigoAnchor}")
    fun getPodcastAnchor(
        @Header("Authorization") auth: String,
        @Path("codigoAnchor") codigoAnchor: String,
        @Query("igreja") igreja: Int = 257
    ): Call<List<Podcast>>

    @GET("/api/v1/video/257")
    fun getVideos(): Call<ResponseVideos>

    /* Projetos Sociais */
    @GET("api/v1/projeto-social/257/{projetoId}")
    fun getProjetoSocial(@Header("Authorization") auth: String, @Path("projetoId") id: Int): Call<ProjetoSocial>

    /* Versículo do Dia */
    @GET("/api/v1/versiculo/257")
    fun getVersiculos(): Call<List<Versiculo>>

    /* Aovivo de cultos */
    @GET("/api/v1/culto/nova/aovivo")
    fun getAoVivo(
        @Header("Authorization") auth: String,
        @Query("igreja") idIgreja: Int = 257
    ): Call<ResponseAoVivo>

    /* Devocionais */
    @GET("/api/v1/igreja/257/devocional")
    fun getDevocinais(@Header("Authorization") auth: String, @Query("data") data: String? = null): Call<Devocionais>

    @GET("/api/v1/igreja/257/devocional/{devocional_id}")
    fun getDevocional(@Header("Authorization") auth: String, @Path ("devocional_id")id: Int): Call<Devocional>


    /* Cultos */
    @GET("api/v1/culto/nova")
    fun getCultos(
        @Header("Authorization") auth: String,
        @Query("igreja") idIgreja: Int = 257
    ): Call<ResponseCultos>

    /**
     * The igreja default fills only the query string, because this culto path has no fixed 257
     * segment.
     */
    @GET("api/v1/culto/nova/{idCulto}")
    fun getCulto(
        @Header("Authorization") auth: String,
        @Path("idCulto") idCulto: Int,
        @Query("igreja") idIgreja: Int = 257
    ): Call<Culto>

    /* Utils */

    @GET("api/v1/utils/pais/")
    fun getPais(): Call<ResponsePais>

    @GET("api/v1/utils/estado-civil/")
    fun getEstadoCivil(): Call<ResponseEstadoCivil>

    @GET("api/v1/utils/ocupacao/")
    fun getOcupacoes(): Call<ResponseOcupacoes>

    /* Menu */
    @GET("api/v1/igreja-app-menu")
    fun getMenu(
        @Query("igreja") idIgreja: Int = 257
    ): Call<ResponseMenu>


    /* Informação da Igreja */
    @GET("/api/v1/igreja/257")
    fun getInfoIgreja(): Call<IgrejaInfo>

    /* Notificações */
    @GET("api/v1/notificacao/")
    fun getNotificacoes(
        @Header("Authorization") auth: String
    ): Call<ResponseNotificacoes>

    /* Locais de Localização das Igrejas */
    @POST("/api/v1/igreja/257/service/igrejas/")
    fun getLocaisIgrejas(
        @Header("Authorization") auth: String
    ): Call<ResponseLocaisIgrejas>

    /**
     * The reply is Call<String>, so the scalars converter, registered first, returns the body as
     * raw text.
     */
    @POST("api/v1/igreja/257/usuario/")
    fun cadastraUsuario(
        @Header("Authorization") auth: String,
        @Body bodyInscricao: Map<String, @JvmSuppressWildcards Any>
    ): Call<String>

    /**
     * This call takes no Authorization header. The refresh token travels only in the JSON body
     * map.
     */
    @POST("/api/v1/security/token/refresh")
    fun refreshToken(@Body mapRefreshToken: Map<String, String>): Call<RefreshToken>

    @GET("api/v1/congregacao/")
    fun getCongregacoes(
        @Query("igreja") igreja: Int = 257
    ): Call<ResponseCongregacoes>

    @GET("api/v1/usuario/257/{userId}/cartoes")
    fun getCartoes(@Header("Authorization") auth: String, @Path("userId") id: Int): Call<List<CartaoUsuario>>

    @POST("api/v1/usuario/{userId}/endereco")
    fun cadastraEndereco(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<EnderecoUsuario>

    @PUT("api/v1/usuario/{userId}/endereco/{enderecoId}")
    fun atualizarEndereco(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("enderecoId") enderecoId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<EnderecoUsuario>

    @POST("api/v1/usuario/{userId}/crianca")
    fun cadastraCrianca(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<FilhoUsuario>

    @PUT("api/v1/usuario/{userId}/crianca/{criancaId}")
    fun alterarCrianca(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("criancaId") criancaId: Int,
        @Body bodyInscricao: Map<String, String>
    ): Call<FilhoUsuario>

    @DELETE("api/v1/usuario/{userId}/endereco/{enderecoId}")
    fun deletarEndereco(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("enderecoId") enderecoId: Int,
    ): Call<Response>

    @DELETE("api/v1/usuario/{userId}/crianca/{criancaId}")
    fun deletarCrianca(
        @Header("Authorization") auth: String,
        @Path("userId") userId: Int,
        @Path("criancaId") criancaId: Int,
    ): Call<Response>

    /* Noticias */
    @GET("api/v1/noticia/257/{noticia_id}")
    fun getNoticia(@Header("Authorization") auth: String, @Path("noticia_id") id: Int): Call<Noticia>

    @GET("api/v1/noticia/257")
    fun getNoticias(@Header("Authorization") auth: String): Call<List<Noticia>>

    companion object {
        // Every call builds a new OkHttpClient and Retrofit instance and caches nothing, so a
        // caller that wants one shared client must keep the returned API itself.
        fun create(): API {
            val loggingInterceptor = HttpLoggingInterceptor()
            // Authorization values are masked in the log; other headers are logged as they are, and
            // no request or response body (passwords, tokens) is logged.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.HEADERS
            loggingInterceptor.redactHeader("Authorization")

            val requestInterceptor = Interceptor { chain -> chain.proceed(chain.request()) }
            // Application interceptors run in the order they are added, so logging sees each
            // request before requestInterceptor does.
            val client = OkHttpClient.Builder().apply {
                addInterceptor(loggingInterceptor)
                addInterceptor(requestInterceptor)
            }

            // setLenient lets Gson accept loosely formed JSON, such as unquoted names or
            // single-quoted strings, instead of failing the call.
            val gson = GsonBuilder()
                .setLenient()
                .create()

            // Converter order matters because Retrofit asks each factory in turn. Scalars claims
            // String and primitive types first, and Gson, which would otherwise claim String too,
            // handles the rest. Retrofit also rejects a base URL that does not end with a slash.
            return Retrofit.Builder()
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .baseUrl(Constants.SITE_URL)
                .client(client.build())
                .build()
                .create(API::class.java)
        }
    }
}
