package br.com.ixnorio.igreja

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import br.com.ixnorio.igreja.api.API
import br.com.ixnorio.igreja.api.APIPush
import br.com.ixnorio.igreja.api.APITwitch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// THROWAWAY smoke of the backend replacement (helper "backend"); delete after use.
@RunWith(RobolectricTestRunner::class)
class ZzBackendSmokeTest {
    @Before fun setUp() { TestBackend.start(); TestBackend.reset() }

    @Test fun smoke() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val u = TestBackend.login(ctx)
        val api = API.create()
        val t = "Bearer " + br.com.ixnorio.igreja.utils.Prefs(ctx).getToken()
        fun <T> ok(c: retrofit2.Call<T>): T { val r = c.execute(); assertTrue("${c.request().url()} ${r.code()}", r.isSuccessful); return r.body()!! }
        assertEquals("Maria Souza", u.nome); assertNotNull(u.dataNascimento)
        assertEquals(401, api.loginUser("maria@exemplo.com.br", "x").execute().code())
        assertEquals(401, api.getEventos("Bearer nada").execute().code())
        assertEquals(404, api.getEvento(t, 999).execute().code())
        val info = ok(api.getInfoIgreja()); assertEquals("BRL", info.moeda); assertEquals("Célula", info.termos!!["celula"])
        println("menu " + ok(api.getMenu()).menu!!.map { it.codigo })
        println("vers " + ok(api.getVersiculos()))
        println("cultos " + ok(api.getCultos(t)).cultos!!.map { it.recorrencias?.map { r -> r.horaString } to it.data })
        println("culto " + ok(api.getCulto(t, 3)))
        val av = ok(api.getAoVivo(t)); println("aovivo " + av.cultoAoVivo + " " + av.cultoAoVivo?.coverLink + " " + av.cultos?.size)
        println("videos " + ok(api.getVideos()).videos)
        val evs = ok(api.getEventos(t)).eventos!!; println("eventos " + evs.map { it.nome to it.qntIngresosComprados })
        println("evento2 " + ok(api.getEvento(t, 2)).enderecos)
        println("inscritos " + ok(api.getEventosUsuarioInscrito(t, u.id)).eventos!!.map { it.id })
        val r1 = ok(api.fazerInscricaoEvento(t, u.id, 2, mapOf("ingressos" to listOf(mapOf("idTipoIngresso" to 21, "quantidade" to 2)), "taxas" to 0f)))
        assertEquals("APPROVED", r1.status); assertEquals(2, r1.ingressosAprovados!!.size)
        val r2 = ok(api.fazerInscricaoEvento(t, u.id, 1, mapOf("ingressos" to listOf(mapOf("idTipoIngresso" to 11, "quantidade" to 1)), "taxas" to 2.5f, "metodoPagamento" to "PICPAY")))
        assertEquals("PENDING", r2.status)
        val ins = ok(api.getInscricoesEvento(t, u.id, 2)); assertEquals(2, ins.ingressos!!.size)
        ok(api.editarUtilizador(t, ins.ingressos!![0].id, mapOf("utilizador" to "Rafael")))
        assertEquals("Rafael", ok(api.getInscricoesEvento(t, u.id, 2)).ingressos!![0].utilizador)
        println("gateways " + ok(api.getMetodosPagamentoDisponiveis()).gateways)
        val chave = ok(api.getChavePublicaGateway(t, 1))[0].chavePublica!!
        println("hash " + br.com.ixnorio.igreja.eventos.EventoRepository.encriptaCartao(chave, "number=4111111111111111&cvc=123")?.take(20))
        println("cartoes " + ok(api.getCartoes(t, u.id)))
        println("ministerios " + ok(api.getMinisterios(t)).map { it.nome to it.eventos?.size to it.projetosSociais?.size })
        println("projeto " + ok(api.getProjetoSocial(t, 1)))
        println("noticias " + ok(api.getNoticias(t)).map { it.imagens })
        println("noticia " + ok(api.getNoticia(t, 1)).dataCadastro)
        println("devs " + ok(api.getDevocinais(t, "2026-12-17")).devocionais!!.map { it.descricao })
        println("dev " + ok(api.getDevocional(t, 1)).arquivos)
        val oracoes = ok(api.getOracoes(t)); println("oracoes " + oracoes.map { it.nome to it.totalOrando })
        ok(api.orar(t, u.id, 3)); assertEquals(1, ok(api.getOracao(t, 3)).totalOrando)
        ok(api.comentarOracao(t, u.id, 3, "Amém")); assertEquals("Amém", ok(api.getOracao(t, 3)).mensagens.last().mensagem)
        val part = MultipartBody.Part.createFormData("file", "foto.jpg", RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        ok(api.cadastraOracao(t, u.id, "Maria", "Teste", "BR", "PR", "Curitiba", "Saúde", 1, 0, 0, 1, part))
        assertEquals(oracoes.size + 1, ok(api.getOracoes(t)).size)
        ok(api.cadastraOracaoAnonima(mapOf("nome" to "X", "mensagem" to "y")))
        println("motivos " + ok(api.getMotivosOracao()).motivos)
        println("celulas meu " + ok(api.getCelulas(t, u.id)).celulas!!.map { it.nome } + " todas " + ok(api.getCelulas(t)).celulas!!.size)
        println("celula " + ok(api.getCelula(t, 1)).celula!!.lider)
        println("reunioes " + ok(api.getReunioesCelula(t, 1)).reunioes)
        println("reuniao " + ok(api.getDetalhesReuniaoCelula(t, 1, 2)).reuniao)
        println("participar " + ok(api.participarCelula(t, mapOf("idCelula" to 2, "idUsuario" to u.id))))
        println("podcast " + ok(api.getPodcast(t)).size + " anchor " + ok(api.getPodcastAnchor(t, "palavra-da-semana")).size)
        println("locais " + ok(api.getLocaisIgrejas(t)).igrejas)
        println("notif " + ok(api.getNotificacoes(t)).notificacoes)
        println("utils " + ok(api.getPais()).paises!!.size + ok(api.getEstadoCivil()).estadosCivis!!.size + ok(api.getOcupacoes()).ocupacoes!!.size + ok(api.getCongregacoes()).congregacoes!!.size)
        println("end " + ok(api.cadastraEndereco(t, u.id, mapOf("logradouro" to "Rua A"))) + ok(api.atualizarEndereco(t, u.id, 1, mapOf("numero" to "9"))))
        println("filho " + ok(api.cadastraCrianca(t, u.id, mapOf("nome" to "Lia"))) + ok(api.alterarCrianca(t, u.id, 1, mapOf("nome" to "Pedro S."))) + ok(api.deletarEndereco(t, u.id, 1)) + ok(api.deletarCrianca(t, u.id, 2)))
        ok(api.updateUser(t, mapOf("telefone" to "+55 41 1"))); assertEquals("+55 41 1", ok(api.getUser(t, u.id)).telefone)
        ok(api.updateUserImage(t, u.id, part)); println("img " + ok(api.getUser(t, u.id)).imageName)
        println("senha " + ok(api.recuperarSenha("maria@exemplo.com.br")))
        println("cadastro " + ok(api.cadastraUsuario("Bearer ", mapOf("nome" to "Novo", "email" to "novo@exemplo.com.br", "senha" to "abc"))))
        println("refresh " + ok(api.refreshToken(mapOf("refreshToken" to br.com.ixnorio.igreja.utils.Prefs(ctx).getRefreshToken()))))
        ok(api.deletarOracao(t, 2))
        val tw = APITwitch.create()
        val id = ok(tw.getProfileInfo("Bearer x", "comunidadedagraca")).profile!![0].id!!
        println("twitch " + ok(tw.getLive("Bearer x", id)).profile)
        val push = APIPush.create()
        ok(push.setDeviceToken(mapOf("token" to "tk", "plataforma" to "android"))); ok(push.subscribeTopic(mapOf("token" to "tk", "topic" to "eventos")))
        ok(push.registerInstallation(mapOf("installationId" to "i", "token" to "tk", "plataforma" to "android"))); ok(push.messageOpened(mapOf("messageId" to "m1")))
        println("push " + TestBackend.store.getAsJsonObject("push"))
        var n = 0
        TestBackend.waitUntil(2000) { ++n > 3 }
    }
}
