/*
 * Stand-in for the church backend, the Twitch Helix API and the push service, which can't be had
 * here: a small HTTP server (JDK HttpServer + Gson) over an in-memory store loaded from a JSON file
 * (stubs/backend/data.json). It serves every endpoint of api/API.kt at the same path, the two
 * APITwitch routes under /twitch/helix/ and the push routes under /push/. Payments are billing, so
 * paid registrations come back unpaid (PENDING); cash ones come back DINHEIRO.
 * Run alone: main(port, dataFile); in-process: Backend.start(port, dataFile).
 */
package br.com.ixnorio.igreja.backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors
import javax.imageio.ImageIO

class HttpError(val code: Int, message: String) : Exception(message)

class Req(val ex: HttpExchange, val path: Map<String, String>, val bytes: ByteArray) {
    val query: Map<String, String> = decodeForm(ex.requestURI.rawQuery)
    val text get() = String(bytes, Charsets.UTF_8)
    var userId = 0
    fun p(name: String) = path[name]!!.toIntOrNull() ?: throw HttpError(404, "Não encontrado")
    fun q(name: String) = query[name] ?: throw HttpError(400, "Parâmetro $name ausente")
    fun json(): JsonObject = if (text.isBlank()) JsonObject() else JsonParser().parse(text).asJsonObject
    fun form() = decodeForm(text)
    /** The file parts of a multipart body: (file name, bytes). */
    fun files(): List<Pair<String, ByteArray>> {
        val boundary = ex.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "") ?: ""
        if (boundary.isEmpty()) return listOf()
        return String(bytes, Charsets.ISO_8859_1).split("--$boundary").mapNotNull { part ->
            val head = part.substringBefore("\r\n\r\n", "")
            val name = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            name to part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
    }

    companion object {
        fun decodeForm(s: String?): Map<String, String> = s.orEmpty().split("&").filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
    }
}

class Backend private constructor(val port: Int, private val dataFile: File) {
    private class Route(val method: String, pattern: String, val auth: Boolean, val guest: Boolean, val handle: (Req) -> Any?) {
        val regex = Regex(pattern.trimEnd('/').replace(Regex("\\{\\w+\\}"), "([^/]+)"))
        val names = Regex("\\{(\\w+)\\}").findAll(pattern).map { it.groupValues[1] }.toList()
    }

    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val routes = mutableListOf<Route>()
    private val files = mutableMapOf<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The whole store; tests may read it to check that writes landed. */
    lateinit var store: JsonObject
        private set

    /** Reloads the data file; tokens already issued stay valid. */
    @Synchronized
    fun reset() {
        val old = if (this::store.isInitialized) store else JsonObject()
        store = dataFile.reader(Charsets.UTF_8).use { JsonParser().parse(it).asJsonObject }
        for (k in listOf("tokens", "refreshTokens", "push")) if (!store.has(k)) store.add(k, old.getAsJsonObject(k) ?: JsonObject())
        files.clear()
    }

    fun stop() = server.stop(0)

    // ---- store helpers ----
    private fun list(name: String): JsonArray = store.getAsJsonArray(name) ?: JsonArray().also { store.add(name, it) }
    private fun JsonArray.objs() = map { it.asJsonObject }
    private fun JsonObject.int(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asInt ?: 0
    private fun JsonObject.str(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
    private fun find(name: String, id: Int) = list(name).objs().firstOrNull { it.int("id") == id } ?: throw HttpError(404, "Não encontrado")
    private fun nextId(name: String) = (list(name).objs().maxOfOrNull { it.int("id") } ?: 0) + 1
    private fun add(name: String, o: JsonObject): JsonObject { o.addProperty("id", nextId(name)); list(name).add(o); return o }
    private fun remove(name: String, o: JsonObject) = list(name).remove(o)
    private fun copy(o: JsonObject) = o.deepCopy().apply { remove("senha"); remove("membros") }
    private fun wrap(key: String, v: JsonElement) = JsonObject().apply { add(key, v) }
    private fun arr(items: List<JsonElement>) = JsonArray().apply { items.forEach { add(it) } }
    private fun ok(msg: String) = JsonObject().apply { addProperty("code", 200); addProperty("status", true); addProperty("message", msg) }
    private fun merge(into: JsonObject, from: JsonObject) { from.entrySet().filter { it.key != "id" }.forEach { into.add(it.key, it.value) } }
    private fun now() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").apply { timeZone = TimeZone.getTimeZone("America/Sao_Paulo") }.format(Date())
    private fun user(id: Int) = find("usuarios", id)
    private fun mine(r: Req, id: Int) { if (id != r.userId) throw HttpError(403, "Sem permissão") }

    /** guest: the app opens these for a visitor too (menu items without login), so no token is let in; a wrong one is not. */
    private fun route(method: String, path: String, auth: Boolean = false, guest: Boolean = false, handle: (Req) -> Any?) {
        routes.add(Route(method, path, auth, guest, handle))
    }

    private fun handle(ex: HttpExchange) {
        val bytes = ex.requestBody.readBytes()
        val path = ex.requestURI.path.trimEnd('/')
        var code = 200
        var type = "application/json; charset=utf-8"
        val out: ByteArray = try {
            val matches = routes.filter { it.regex.matches(path) }
            val route = matches.firstOrNull { it.method == ex.requestMethod }
                ?: throw HttpError(if (matches.isEmpty()) 404 else 405, "Rota não encontrada: ${ex.requestMethod} $path")
            val m = route.regex.matchEntire(path)!!
            val req = Req(ex, route.names.withIndex().associate { (i, n) -> n to URLDecoder.decode(m.groupValues[i + 1], "UTF-8") }, bytes)
            synchronized(this) {
                if (route.auth) {
                    val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim().orEmpty()
                    if (!route.guest || token.isNotEmpty())
                        req.userId = store.getAsJsonObject("tokens").get(token)?.asInt ?: throw HttpError(401, "Não autorizado")
                }
                when (val result = route.handle(req)) {
                    is ByteArray -> { type = "image/png"; result }
                    is String -> { type = "text/plain; charset=utf-8"; result.toByteArray() }
                    else -> gson.toJson(result ?: JsonNull.INSTANCE)
                        .replace("{site}", "http://" + (ex.requestHeaders.getFirst("Host") ?: "127.0.0.1:$port")).toByteArray()
                }
            }
        } catch (e: Exception) {
            code = (e as? HttpError)?.code ?: 500.also { e.printStackTrace() }
            gson.toJson(JsonObject().apply { addProperty("code", code); addProperty("status", false); addProperty("message", e.message) }).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (out.isEmpty()) -1 else out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun png(seed: String): ByteArray {
        val img = BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply { color = java.awt.Color(0x404040 or (seed.hashCode() and 0xBFBFBF)); fillRect(0, 0, 64, 64) }
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    init {
        reset()
        routes()
        server.createContext("/") { handle(it) }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend").apply { isDaemon = true } }
        server.start()
    }

    private fun issueToken(userId: Int): JsonObject {
        val token = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        store.getAsJsonObject("tokens").addProperty(token, userId)
        store.getAsJsonObject("refreshTokens").addProperty(refresh, userId)
        return JsonObject().apply { addProperty("token", token); addProperty("refreshToken", refresh); addProperty("idUsuario", userId) }
    }

    /** The user's tickets for an event (approved ones unless another status is asked; null = all). */
    private fun ingressos(userId: Int, eventoId: Int, status: String? = "APPROVED") = list("ingressos").objs()
        .filter { it.int("idUsuario") == userId && it.int("idEvento") == eventoId && (status == null || it.str("status") == status) }

    private fun eventoDoUsuario(evento: JsonObject, userId: Int) = copy(evento).apply {
        addProperty("qntIngresosComprados", ingressos(userId, evento.int("id")).size)
    }

    /** Body (eventos/EventoViewModel): {"ingressos": [{"idTipoIngresso", "quantidade"}], "metodoPagamento" (absent when free), ...}. */
    private fun inscricao(r: Req): JsonObject {
        val userId = r.p("usuario"); mine(r, userId)
        val evento = find("eventos", r.p("evento"))
        val body = r.json()
        val metodo = body.str("metodoPagamento")
        if (evento.get("flagPermitirInscricoes")?.takeIf { !it.isJsonNull }?.asBoolean != true) throw HttpError(400, "Inscrições encerradas")
        val tipos = evento.getAsJsonArray("tiposIngresso")?.objs().orEmpty()
        val pedidos = body.getAsJsonArray("ingressos")?.objs().orEmpty()
        if (pedidos.isEmpty()) throw HttpError(400, "Nenhum ingresso escolhido")
        val escolhidos = pedidos.flatMap { p ->
            val idTipo = p.int("idTipoIngresso")
            val tipo = tipos.firstOrNull { it.int("id") == idTipo } ?: throw HttpError(404, "Tipo de ingresso não encontrado")
            if (tipo.get("flagVendaDisponivel")?.asBoolean == false) throw HttpError(400, "Ingresso fora de venda")
            val qtde = p.int("quantidade").takeIf { it > 0 } ?: throw HttpError(400, "Quantidade inválida")
            if (qtde + ingressos(userId, evento.int("id"), null).count { it.getAsJsonObject("tipoIngresso").int("id") == idTipo } > tipo.int("quantidadePodeComprar"))
                throw HttpError(400, "Quantidade acima do permitido")
            List(qtde) { tipo }
        }
        val gratis = escolhidos.all { (it.get("valor")?.takeIf { v -> !v.isJsonNull }?.asFloat ?: 0f) == 0f }
        val status = when {
            gratis -> "APPROVED"
            metodo == "DINHEIRO" -> "DINHEIRO"
            metodo in listOf("CARTAO", "BOLETO", "PICPAY", "TRANSFERENCIA") -> "PENDING"
            else -> throw HttpError(400, "Método de pagamento inválido")
        }
        val criados = escolhidos.map { tipo ->
            add("ingressos", JsonObject().apply {
                addProperty("idUsuario", userId); addProperty("idEvento", evento.int("id")); addProperty("status", status)
                addProperty("metodoPagamento", metodo); add("tipoIngresso", tipo.deepCopy())
                addProperty("utilizador", user(userId).str("nome")); addProperty("dataCadastro", now())
            }).also { it.addProperty("qrCodeUrl", "{site}/qrcode/INGRESSO-${it.int("id")}") }
        }
        return JsonObject().apply {
            addProperty("status", status)
            val aprovados = arr(criados.filter { status == "APPROVED" })
            add("ingressosAprovados", aprovados); add("ingressos", aprovados)
        }
    }

    private fun routes() {
        val v1 = "/api/v1"
        // --- conta ---
        route("POST", "$v1/security/login") { r ->
            val f = r.form()
            val u = list("usuarios").objs().firstOrNull { it.str("email").equals(f["email"], true) && it.str("senha") == f["senha"] }
                ?: throw HttpError(401, "E-mail ou senha inválidos")
            issueToken(u.int("id"))
        }
        route("POST", "$v1/security/token/refresh") { r ->
            val id = store.getAsJsonObject("refreshTokens").remove(r.json().str("refreshToken") ?: "")?.asInt ?: throw HttpError(401, "Refresh token inválido")
            issueToken(id).apply { remove("idUsuario") }
        }
        route("POST", "$v1/security/recuperar-senha") { r ->
            val u = list("usuarios").objs().firstOrNull { it.str("email").equals(r.q("email"), true) } ?: throw HttpError(404, "E-mail não cadastrado")
            list("recuperacoesSenha").add(JsonObject().apply { addProperty("email", u.str("email")); addProperty("data", now()) })
            "Enviamos para ${u.str("email")} as instruções para criar uma nova senha."
        }
        route("GET", "$v1/usuario/257/{userId}", true) { r -> copy(user(r.p("userId"))) }
        route("PUT", "$v1/usuario", true) { r ->
            val b = r.json(); b.get("id")?.let { mine(r, it.asInt) }; merge(user(r.userId), b); ok("Dados atualizados")
        }
        route("POST", "$v1/usuario/257/{idUsuario}/imagem", true) { r ->
            val id = r.p("idUsuario"); mine(r, id)
            val (name, data) = r.files().firstOrNull() ?: throw HttpError(400, "Nenhum arquivo enviado")
            val stored = "usuario-$id-${files.size + 1}.${name.substringAfterLast('.', "jpg")}"
            files[stored] = data
            user(id).addProperty("imageName", "{site}/uploads/$stored")
            ok("Imagem atualizada")
        }
        route("POST", "$v1/igreja/257/usuario") { r ->
            val b = r.json()
            val email = b.str("email") ?: throw HttpError(400, "E-mail obrigatório")
            if (list("usuarios").objs().any { it.str("email").equals(email, true) }) throw HttpError(409, "E-mail já cadastrado")
            val id = add("usuarios", b).int("id")
            gson.toJson(ok("Cadastro realizado").apply { addProperty("id", id) })
        }
        route("GET", "$v1/usuario/257/{userId}/cartoes", true) { r -> mine(r, r.p("userId")); arr(list("cartoes").objs().filter { it.int("idUsuario") == r.userId }) }
        for ((path, name) in listOf("endereco" to "enderecosUsuario", "crianca" to "filhosUsuario")) {
            route("POST", "$v1/usuario/{userId}/$path", true) { r ->
                mine(r, r.p("userId")); add(name, r.json().apply { addProperty("idUsuario", r.userId) })
            }
            route("PUT", "$v1/usuario/{userId}/$path/{id}", true) { r ->
                mine(r, r.p("userId")); find(name, r.p("id")).also { mine(r, it.int("idUsuario")); merge(it, r.json()) }
            }
            route("DELETE", "$v1/usuario/{userId}/$path/{id}", true) { r ->
                mine(r, r.p("userId")); find(name, r.p("id")).also { mine(r, it.int("idUsuario")); remove(name, it) }; ok("Removido")
            }
        }
        route("GET", "$v1/utils/pais") { wrap("paises", list("paises")) }
        route("GET", "$v1/utils/estado-civil") { wrap("estadosCivis", list("estadosCivis")) }
        route("GET", "$v1/utils/ocupacao") { wrap("ocupacoes", list("ocupacoes")) }
        route("GET", "$v1/congregacao") { wrap("congregacoes", list("congregacoes")) }

        // --- igreja, menu, notificações ---
        route("GET", "$v1/igreja/257") { store.get("igreja") }
        route("GET", "$v1/igreja-app-menu") { wrap("menu", list("menu")) }
        route("GET", "$v1/versiculo/257") { list("versiculos") }
        route("GET", "$v1/notificacao", true) { r ->
            wrap("notificacoes", arr(list("notificacoes").objs().filter { it.int("idUsuario") == 0 || it.int("idUsuario") == r.userId }))
        }
        route("POST", "$v1/igreja/257/service/igrejas", true) { wrap("igrejas", list("locaisIgrejas")) }
        route("GET", "$v1/igreja/257/metodo-pagamento") { wrap("gateways", list("gateways")) }
        route("GET", "$v1/igreja/257/gateway-pagamento/{id}", true) { r ->
            arr(list("chavesPublicas").objs().filter { it.int("idGatewayPagamento") == r.p("id") }).takeIf { it.size() > 0 } ?: throw HttpError(404, "Gateway não encontrado")
        }

        // --- cultos, vídeos ---
        route("GET", "$v1/culto/nova/aovivo", true, guest = true) {
            JsonObject().apply { add("cultoAoVivo", store.get("cultoAoVivo")); add("cultos", arr(list("cultos").objs().filter { it.get("flagAoVivo")?.asBoolean == true })) }
        }
        route("GET", "$v1/culto/nova", true, guest = true) { wrap("cultos", list("cultos")) }
        route("GET", "$v1/culto/nova/{id}", true, guest = true) { r -> find("cultos", r.p("id")) }
        route("GET", "$v1/video/257") { wrap("videos", list("videos")) }

        // --- ministérios, projetos, notícias, devocionais ---
        fun ministerio(m: JsonObject) = copy(m).apply {
            add("eventos", arr(list("eventos").objs().filter { it.int("idMinisterio") == m.int("id") }))
            add("projetosSociais", arr(list("projetosSociais").objs().filter { it.int("idMinisterio") == m.int("id") }))
        }
        route("GET", "$v1/ministerio/257", true, guest = true) { arr(list("ministerios").objs().map { ministerio(it) }) }
        route("GET", "$v1/ministerio/257/{id}", true, guest = true) { r -> ministerio(find("ministerios", r.p("id"))) }
        route("GET", "$v1/projeto-social/257/{id}", true, guest = true) { r -> find("projetosSociais", r.p("id")) }
        route("GET", "$v1/noticia/257", true, guest = true) { list("noticias") }
        route("GET", "$v1/noticia/257/{id}", true, guest = true) { r -> find("noticias", r.p("id")) }
        route("GET", "$v1/igreja/257/devocional", true, guest = true) { r ->
            val data = r.query["data"]
            wrap("devocionais", arr(list("devocionais").objs().filter { data == null || it.str("dataCadastro").orEmpty().startsWith(data) }))
        }
        route("GET", "$v1/igreja/257/devocional/{id}", true, guest = true) { r -> find("devocionais", r.p("id")) }

        // --- orações ---
        route("GET", "$v1/oracao/257", true, guest = true) { arr(list("oracoes").objs().filter { it.get("flagPublicarMural")?.asBoolean != false }) }
        route("GET", "$v1/oracao/257/{id}", true, guest = true) { r -> find("oracoes", r.p("id")) }
        route("GET", "$v1/igreja/257/oracao-motivo") { wrap("motivos", list("motivosOracao")) }
        route("POST", "$v1/oracao", true) { r ->
            val q = r.query
            mine(r, r.q("idUsuario").toInt())
            val imagem = r.files().firstOrNull { it.second.isNotEmpty() }?.let { (name, data) ->
                "oracao-${files.size + 1}.${name.substringAfterLast('.', "jpg")}".also { files[it] = data }
            }
            add("oracoes", JsonObject().apply {
                addProperty("idUsuario", r.userId)
                for (k in listOf("nome", "mensagem", "pais", "estado", "cidade", "motivo")) addProperty(k, q[k])
                if (q["nome"].isNullOrBlank()) addProperty("nome", user(r.userId).str("nome") ?: "")
                addProperty("idOracaoMotivo", q["idOracaoMotivo"]?.toIntOrNull())
                for (k in listOf("flagReceberVisita", "flagReceberLigacao", "flagPublicarMural")) addProperty(k, q[k] == "1")
                addProperty("imageName", imagem?.let { "{site}/uploads/$it" })
                addProperty("dataCadastro", now())
                add("mensagens", JsonArray()); add("orando", JsonArray()); addProperty("totalOrando", 0)
            })
            ok("Pedido de oração enviado")
        }
        route("POST", "$v1/oracao/anonima") { r ->
            add("oracoes", r.json().apply {
                if (str("nome").isNullOrBlank()) addProperty("nome", "Anônimo")
                addProperty("idUsuario", 0); addProperty("flagPublicarMural", false); addProperty("dataCadastro", now())
                add("mensagens", JsonArray()); add("orando", JsonArray()); addProperty("totalOrando", 0)
            })
            ok("Pedido de oração enviado")
        }
        route("POST", "$v1/oracao/mensagem", true) { r ->
            mine(r, r.q("idUsuario").toInt())
            val o = find("oracoes", r.q("idOracao").toInt())
            val msgs = o.getAsJsonArray("mensagens") ?: JsonArray().also { o.add("mensagens", it) }
            msgs.add(JsonObject().apply {
                addProperty("id", (msgs.map { it.asJsonObject.int("id") }.maxOrNull() ?: 0) + 1)
                addProperty("idUsuario", r.userId); addProperty("mensagem", r.q("mensagem")); addProperty("nome", user(r.userId).str("nome"))
            })
            ok("Mensagem enviada")
        }
        for (method in listOf("POST", "DELETE")) route(method, "$v1/oracao/orar", true) { r ->
            mine(r, r.q("idUsuario").toInt())
            val o = find("oracoes", r.q("idOracao").toInt())
            val orando = o.getAsJsonArray("orando") ?: JsonArray().also { o.add("orando", it) }
            orando.objs().filter { it.int("idUsuario") == r.userId }.forEach { orando.remove(it) }
            if (method == "POST") orando.add(JsonObject().apply { addProperty("idUsuario", r.userId); addProperty("nome", user(r.userId).str("nome")) })
            o.addProperty("totalOrando", orando.size())
            ok(if (method == "POST") "Você está orando" else "Você deixou de orar")
        }
        route("DELETE", "$v1/oracao/{id}", true) { r ->
            val o = find("oracoes", r.p("id")); mine(r, o.int("idUsuario")); remove("oracoes", o); ok("Pedido de oração removido")
        }

        // --- eventos ---
        route("GET", "$v1/igreja/257/evento", true, guest = true) { r -> wrap("eventos", arr(list("eventos").objs().map { eventoDoUsuario(it, r.userId) })) }
        route("GET", "$v1/igreja/257/evento/{id}", true, guest = true) { r -> eventoDoUsuario(find("eventos", r.p("id")), r.userId) }
        route("GET", "$v1/usuario/{usuarioId}/evento", true) { r ->
            mine(r, r.p("usuarioId"))
            val ids = list("ingressos").objs().filter { it.int("idUsuario") == r.userId && it.str("status") == "APPROVED" }.map { it.int("idEvento") }.toSet()
            wrap("eventos", arr(list("eventos").objs().filter { it.int("id") in ids }.map { eventoDoUsuario(it, r.userId) }))
        }
        route("GET", "$v1/usuario/{usuarioId}/evento/{eventoId}/inscricao", true) { r ->
            mine(r, r.p("usuarioId"))
            val evento = find("eventos", r.p("eventoId"))
            val todos = ingressos(r.userId, evento.int("id"), null)
            val aprovados = arr(todos.filter { it.str("status") == "APPROVED" })
            JsonObject().apply { addProperty("status", todos.lastOrNull()?.str("status")); add("ingressos", aprovados); add("ingressosAprovados", aprovados) }
        }
        route("POST", "$v1/usuario/{usuario}/evento/{evento}/inscricao", true) { r -> inscricao(r) }
        route("PUT", "$v1/evento/inscricao/{id}", true) { r ->
            val ingresso = find("ingressos", r.p("id")); mine(r, ingresso.int("idUsuario"))
            val b = r.json()
            ingresso.addProperty("utilizador", b.str("utilizador") ?: b.str("nome") ?: throw HttpError(400, "Nome obrigatório"))
            ok("Utilizador alterado")
        }
        // CardConnect CardSecure tokenizer (eventos/EventoRepository): a token for the card number; never a payment.
        route("POST", "/cardsecure/api/v1/ccn/tokenize") { r ->
            val conta = r.json().str("account")?.filter { it.isDigit() }.orEmpty()
            if (conta.length < 12) throw HttpError(400, "Cartão inválido")
            val token = "9" + (1..(conta.length - 5)).map { (0..9).random() }.joinToString("") + conta.takeLast(4)
            list("tokensCartao").add(JsonObject().apply { addProperty("token", token); addProperty("final", conta.takeLast(4)) })
            JsonObject().apply { addProperty("token", token); addProperty("errorcode", 0); addProperty("message", "") }
        }

        // --- células ---
        route("GET", "$v1/igreja/257/celula", true) { r ->
            val u = r.query["usuario"]?.toIntOrNull()
            wrap("celulas", arr(list("celulas").objs().filter { c -> u == null || c.getAsJsonArray("membros")?.any { it.asInt == u } == true }.map { copy(it) }))
        }
        route("GET", "$v1/igreja/257/celula/{id}", true) { r -> wrap("celula", copy(find("celulas", r.p("id")))) }
        route("GET", "$v1/igreja/257/celula/{id}/reuniao-registro", true) { r ->
            wrap("reunioes_registro", find("celulas", r.p("id")).getAsJsonArray("reunioes") ?: JsonArray())
        }
        route("GET", "$v1/igreja/257/celula/{id}/reuniao-registro/{idReuniao}", true) { r ->
            val reuniao = find("celulas", r.p("id")).getAsJsonArray("reunioes")?.objs()?.firstOrNull { it.int("id") == r.p("idReuniao") }
            wrap("reuniao", reuniao ?: throw HttpError(404, "Reunião não encontrada"))
        }
        route("POST", "$v1/igreja/257/solicitacao-celula/admissao", true) { r ->
            val b = r.json()
            val celula = find("celulas", b.get("idCelula")?.asInt ?: b.get("celula")?.asInt ?: 0)
            val userId = b.get("idUsuario")?.asInt ?: b.get("usuario")?.asInt ?: r.userId
            mine(r, userId)
            if (celula.getAsJsonArray("membros")?.any { it.asInt == userId } == true ||
                list("solicitacoesCelula").objs().any { it.int("idCelula") == celula.int("id") && it.int("idUsuario") == userId })
                throw HttpError(409, "Você já participa ou já pediu para participar desta célula")
            add("solicitacoesCelula", JsonObject().apply { addProperty("idCelula", celula.int("id")); addProperty("idUsuario", userId); addProperty("data", now()) })
            ok("Pedido enviado ao líder da célula")
        }

        // --- podcast, locais ---
        route("GET", "$v1/podcast", true, guest = true) { arr(list("podcasts").objs().filter { it.str("anchor") == null }) }
        route("GET", "$v1/podcast/anchor/{codigo}", true, guest = true) { r ->
            arr(list("podcasts").objs().filter { it.str("anchor") == r.path["codigo"] }).takeIf { it.size() > 0 } ?: throw HttpError(404, "Podcast não encontrado")
        }

        // --- Twitch Helix ---
        // Twitch wants an app access token; any bearer is taken, none is refused.
        fun twitch(r: Req) { if (r.ex.requestHeaders.getFirst("Authorization").isNullOrBlank()) throw HttpError(401, "OAuth token ausente") }
        // Helix also refuses a request without a Client-Id header or with a token it did not
        // issue, and its error body has error, status and message fields; here only a blank
        // Authorization is refused, with this server's code/status/message body. Only one login
        // value is matched, while Helix accepts up to 100 login and id values in one request.
        route("GET", "/twitch/helix/users") { r -> twitch(r); wrap("data", arr(store.getAsJsonObject("twitch").getAsJsonArray("users").objs().filter { it.str("login") == r.q("login") })) }
        // Helix lists only streams that are live and accepts several user_id values; here every
        // stored stream whose user_id equals the single value given is returned as it stands in
        // the data file.
        route("GET", "/twitch/helix/streams") { r -> twitch(r); wrap("data", arr(store.getAsJsonObject("twitch").getAsJsonArray("streams").objs().filter { it.str("user_id") == r.q("user_id") })) }

        // --- push service ---
        fun devices() = store.getAsJsonObject("push").let { p -> p.getAsJsonObject("devices") ?: JsonObject().also { p.add("devices", it) } }
        fun device(token: String) = devices().getAsJsonObject(token) ?: JsonObject().apply { add("topics", JsonArray()); devices().add(token, this) }
        route("POST", "/push/device/token") { r -> val b = r.json(); merge(device(b.str("token") ?: throw HttpError(400, "Token obrigatório")), b); ok("Dispositivo registrado") }
        route("GET", "/push/device/{token}") { r -> devices().getAsJsonObject(r.path["token"]) ?: throw HttpError(404, "Dispositivo não encontrado") }
        for (acao in listOf("subscribe", "unsubscribe")) route("POST", "/push/topic/$acao") { r ->
            val b = r.json()
            val topic = b.str("topic") ?: throw HttpError(400, "Tópico obrigatório")
            val topics = device(b.str("token") ?: throw HttpError(400, "Token obrigatório")).getAsJsonArray("topics")
            topics.remove(com.google.gson.JsonPrimitive(topic))
            if (acao == "subscribe") topics.add(topic)
            ok("Tópico $topic: $acao")
        }
        route("POST", "/push/installation") { r -> list("pushInstallations").add(r.json().apply { addProperty("data", now()) }); ok("Instalação registrada") }
        route("POST", "/push/message/opened") { r -> list("pushAbertas").add(r.json().apply { addProperty("data", now()) }); ok("Abertura registrada") }

        // --- files ---
        route("GET", "/img/{name}") { r -> png(r.path["name"]!!) }
        route("GET", "/qrcode/{code}") { r -> png(r.path["code"]!!) }
        route("GET", "/uploads/{name}") { r -> files[r.path["name"]] ?: throw HttpError(404, "Arquivo não encontrado") }
    }

    companion object {
        fun start(port: Int, dataFile: File) = Backend(port, dataFile)

        @JvmStatic
        fun main(args: Array<String>) {
            val b = start(args.getOrNull(0)?.toInt() ?: 8080, File(args.getOrNull(1) ?: "stubs/backend/data.json"))
            println("backend on http://127.0.0.1:${b.port}/")
        }
    }
}
