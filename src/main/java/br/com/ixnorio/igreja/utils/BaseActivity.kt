/*
 * Base activity that the app's screens extend. It wraps the context for Calligraphy fonts, loads
 * the saved church info from Prefs in onCreate, and binds thirteen activity-scoped view models
 * before reporting a notification open. Menu taps go through menuItemClicked: a login gate runs
 * first, then the item code picks a screen, the browser, another app or doacoesClicked, which
 * builds the donation URL. Push topic sync, notification loading and calendar export share the
 * same view models, so subclasses must call super.onCreate before using any of them.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.carteirinha.CarteirinhaViewModel
import br.com.ixnorio.igreja.celula.CelulaViewModel
import br.com.ixnorio.igreja.celula.CelulasActivity
import br.com.ixnorio.igreja.conta.LoginActivity
import br.com.ixnorio.igreja.conta.UsuarioViewModel
import br.com.ixnorio.igreja.cultos.AoVivoActivity
import br.com.ixnorio.igreja.cultos.CultosActivity
import br.com.ixnorio.igreja.cultos.CultosViewModel
import br.com.ixnorio.igreja.devocional.DevocionaisActivity
import br.com.ixnorio.igreja.devocional.DevocionaisViewModel
import br.com.ixnorio.igreja.doacao.DoacaoActivity
import br.com.ixnorio.igreja.eventos.EventoViewModel
import br.com.ixnorio.igreja.eventos.EventosActivity
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.igreja.IgrejaViewModel
import br.com.ixnorio.igreja.igreja.LocaisIgrejasActivity
import br.com.ixnorio.igreja.igreja.SobreIgrejaActivity
import br.com.ixnorio.igreja.main.ItemMenu
import br.com.ixnorio.igreja.ministerios.MinisteriosActivity
import br.com.ixnorio.igreja.ministerios.MinisteriosViewModel
import br.com.ixnorio.igreja.noticias.NoticiasActivity
import br.com.ixnorio.igreja.noticias.NoticiasViewModel
import br.com.ixnorio.igreja.oracoes.OracaoViewModel
import br.com.ixnorio.igreja.oracoes.OracoesActivity
import br.com.ixnorio.igreja.oracoes.PedidoOracaoActivity
import br.com.ixnorio.igreja.plano.PlanoOracaoActivity
import br.com.ixnorio.igreja.plano.PlanosViewModel
import br.com.ixnorio.igreja.plano.VelaActivity
import br.com.ixnorio.igreja.podcast.PodcastActivity
import br.com.ixnorio.igreja.podcast.PodcastViewModel
import br.com.ixnorio.igreja.streaming.RadioActivity
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_AOVIVO
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_BIBLIA
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_CELULA
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_CULTO
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_DEVOCIONAL
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_DOACOES
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_EVENTOS
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_FACEBOOK
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_IGREJA
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_INSTAGRAM
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_LOCAIS
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_MINISTERIOS
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_MURAL
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_NOTICIAS
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_PLANO
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_PODCAST
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_PODCAST_ANCHOR
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_RADIO
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_RADIO_MAANAIM
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_VELA
import br.com.ixnorio.igreja.utils.Constants.Companion.MENU_VIDEOS
import br.com.ixnorio.igreja.videos.VideoExternoActivity
import br.com.ixnorio.igreja.videos.VideoViewModel
import br.com.ixnorio.igreja.videos.VideosActivity

import com.google.firebase.iid.FirebaseInstanceId

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.browse
import org.jetbrains.anko.startActivity

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Open so that feature screens inherit the shared view models, church terms, dialogs and menu
 * routing; AnkoLogger supplies the loggerTag used by the Log.i calls below.
 */
open class BaseActivity : AppCompatActivity(), AnkoLogger {

    /**
     * Read once in onCreate and null before that or when Prefs has nothing saved; the term getters
     * fall back to string resources while it is null.
     */
    var infoIgreja: IgrejaInfo? = null

    /**
     * Assigned only in onCreate; reading any of these lateinit fields earlier throws
     * UninitializedPropertyAccessException. Because they come from ViewModelProviders.of(this),
     * each instance belongs to this activity, survives configuration changes and is not shared
     * with other activities.
     */
    lateinit var usuarioViewModel: UsuarioViewModel
    lateinit var videoViewModel: VideoViewModel
    lateinit var eventoViewModel: EventoViewModel
    lateinit var noticiaViewModel: NoticiasViewModel
    lateinit var podcastViewModel: PodcastViewModel
    lateinit var ministeriosViewModel: MinisteriosViewModel
    lateinit var oracaoViewModel: OracaoViewModel
    lateinit var planosViewModel: PlanosViewModel
    lateinit var igrejaViewModel: IgrejaViewModel
    lateinit var cultosViewModel: CultosViewModel
    lateinit var carteirinhaViewModel: CarteirinhaViewModel
    lateinit var celulasViewModel: CelulaViewModel
    lateinit var devocionalViewModel: DevocionaisViewModel

    /**
     * The getter never reads the backing field. Each read looks up "celula" in infoIgreja.termos
     * and returns the resource default when the info, the map or the key is missing, so assigning
     * this property does not change what it returns. The five getters below follow the same
     * pattern with their own keys.
     */
    var termoCelula : String = ""
        get() = infoIgreja?.termos?.get("celula") ?: getString(R.string.termo_celula_default)
    var termoCelulas : String = ""
        get() = infoIgreja?.termos?.get("celulas") ?: getString(R.string.termo_celulas_default)
    var termoDevocional : String = ""
        get() = infoIgreja?.termos?.get("devocional") ?: getString(R.string.termo_devocional_default)
    var termoDevocionais : String = ""
        get() = infoIgreja?.termos?.get("devocionais") ?: getString(R.string.termo_devocionais_default)
    var termoCongregacao : String = ""
        get() = infoIgreja?.termos?.get("congregacao") ?: getString(R.string.termo_congregacao_default)
    var termoCongregacoes : String = ""
        get() = infoIgreja?.termos?.get("congregacoes") ?: getString(R.string.termo_congregacoes_default)

    /**
     * Calligraphy can only restyle inflated text views if the base context is wrapped here, before
     * any layout is inflated.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This is a snapshot. Later changes to Prefs reach the term getters only when the activity
        // is recreated, although menuItemClicked reads Prefs again on every tap.
        infoIgreja = Prefs(this).getInfoIgreja()

        // Every menu, donation and push method below depends on these assignments having already
        // run.
        usuarioViewModel = ViewModelProviders.of(this).get(UsuarioViewModel::class.java)
        videoViewModel = ViewModelProviders.of(this).get(VideoViewModel::class.java)
        noticiaViewModel = ViewModelProviders.of(this).get(NoticiasViewModel::class.java)
        eventoViewModel = ViewModelProviders.of(this).get(EventoViewModel::class.java)
        ministeriosViewModel = ViewModelProviders.of(this).get(MinisteriosViewModel::class.java)
        oracaoViewModel = ViewModelProviders.of(this).get(OracaoViewModel::class.java)
        planosViewModel = ViewModelProviders.of(this).get(PlanosViewModel::class.java)
        igrejaViewModel = ViewModelProviders.of(this).get(IgrejaViewModel::class.java)
        cultosViewModel = ViewModelProviders.of(this).get(CultosViewModel::class.java)
        carteirinhaViewModel = ViewModelProviders.of(this).get(CarteirinhaViewModel::class.java)
        podcastViewModel = ViewModelProviders.of(this).get(PodcastViewModel::class.java)
        celulasViewModel = ViewModelProviders.of(this).get(CelulaViewModel::class.java)
        devocionalViewModel = ViewModelProviders.of(this).get(DevocionaisViewModel::class.java)

        // Must come after the view models are assigned, because it calls igrejaViewModel; moving
        // it above them would throw.
        checkOpenedNotification()
    }

    fun closeKeyboard() {
        // this will give us the view
        // which is currently focus
        // in this layout
        val view = getCurrentFocus()

        // if nothing is currently
        // focus then this will protect
        // the app from crash
        if (view != null) {
            // now assign the system
            // service to InputMethodManager
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

            // The token of the focused view identifies which window's keyboard to hide; the 0
            // means no extra flags.
            manager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * "Sim" opens LoginActivity and then closes the dialog; "Não" only closes it. Used by the
     * login gate in menuItemClicked.
     */
    fun showDialogLogin(titulo: String, mensagem: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titulo)
        builder.setMessage(mensagem)
        builder.setPositiveButton(getString(R.string.sim)) { dialog, which ->
            startActivity<LoginActivity>()
            dialog.dismiss()
        }
        builder.setNegativeButton(getString(R.string.nao)) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Single-button information dialog; the button label is the literal "Ok" rather than a string
     * resource.
     */
    fun showDialog(titulo: String, mensagem: String) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(titulo)
        builder.setMessage(mensagem)
        builder.setPositiveButton("Ok") { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    fun menuItemClicked(itemMenu: ItemMenu) {
        // Reads Prefs again here instead of using the field, so routing sees the church info most
        // recently saved.
        val infoIgreja = Prefs(this).getInfoIgreja()

        // The flag is nullable, so `== true` treats null as "no login needed". This check runs
        // before the dispatch, so a flagged item never reaches its screen while
        // usuarioViewModel.usuario is null.
        if (itemMenu.flagRequerAutenticacao == true && usuarioViewModel.usuario == null) {
            val mensagemLogin = getString(R.string.main_msg_login)
            showDialogLogin("Login", mensagemLogin)
            return
        }

        // Most branches pass the localized name as the "titulo" extra; the cell, locations and
        // candle screens get no extras.
        when(itemMenu.codigo) {
            MENU_CULTO      -> startActivity<CultosActivity>("titulo" to localeTitle(itemMenu))
            MENU_IGREJA     -> startActivity<SobreIgrejaActivity>("titulo" to localeTitle(itemMenu))
            MENU_MINISTERIOS -> startActivity<MinisteriosActivity>("titulo" to localeTitle(itemMenu))
            MENU_NOTICIAS   -> startActivity<NoticiasActivity>("titulo" to localeTitle(itemMenu))
            MENU_AOVIVO     -> {
                // streaming fora do twitch abre em VideoExternoActivity, os demais em AoVivoActivity
                if (infoIgreja?.urlStreaming != null && !infoIgreja.urlStreaming.contains("twitch.tv")) {
                    startActivity<VideoExternoActivity>("titulo" to localeTitle(itemMenu))
                } else {
                    startActivity<AoVivoActivity>("titulo" to localeTitle(itemMenu))
                }
            }
            MENU_VIDEOS     -> startActivity<VideosActivity>("titulo" to localeTitle(itemMenu))
            MENU_EVENTOS    -> startActivity<EventosActivity>("titulo" to localeTitle(itemMenu))
            MENU_MURAL  -> {
                // Se o item requer autenticacao, entao mostra o mural, senao abre um pedido
                if (itemMenu.flagRequerAutenticacao == true) {
                    startActivity<OracoesActivity>("titulo" to localeTitle(itemMenu))
                } else {
                    startActivity<PedidoOracaoActivity>("titulo" to localeTitle(itemMenu))
                }
            }
            MENU_PLANO      -> startActivity<PlanoOracaoActivity>("titulo" to localeTitle(itemMenu))
            // A null flagWebView defaults to opening inside the app; the item URL may be null, and
            // doacoesClicked then falls back to the church info.
            MENU_DOACOES    -> doacoesClicked(infoIgreja, itemMenu.flagWebView ?: true, itemMenu.url)
            MENU_RADIO      -> {
                // The build resource takes precedence. Only when it is an empty string is the item
                // URL used, and if both are missing RadioActivity receives "".
                var url = getString(R.string.url_radio)
                if (url.isEmpty()) {
                    url = itemMenu.url ?: ""
                }
                startActivity<RadioActivity>("titulo" to localeTitle(itemMenu), "url" to url)
            }
            MENU_PODCAST    -> startActivity<PodcastActivity>("titulo" to localeTitle(itemMenu))
            MENU_FACEBOOK   -> {
                // A missing Facebook or Instagram address is passed to browse as an empty string;
                // no check happens before the call.
                val url = infoIgreja?.facebook ?: ""
                browse(url)
            }
            MENU_INSTAGRAM  -> {
                val url = infoIgreja?.instagram ?: ""
                browse(url)
            }
            MENU_BIBLIA     -> {
                val url = infoIgreja?.urlBibliaExterna
                // The URL may be null here and is forwarded to WebViewActivity as a null extra.
                startActivity<WebViewActivity>("url" to url, "title" to localeTitle(itemMenu))
            }
            MENU_CELULA     -> startActivity<CelulasActivity>()
            MENU_LOCAIS     -> startActivity<LocaisIgrejasActivity>()
            MENU_RADIO_MAANAIM -> abrirOutroApp("com.inpeace.radio.maanaim")
            MENU_VELA       -> startActivity<VelaActivity>()
            MENU_DEVOCIONAL -> startActivity<DevocionaisActivity>("titulo" to localeTitle(itemMenu))
            else            -> {
                // Anchor codes are not constants, so they are matched by prefix here. Example: a
                // code equal to MENU_PODCAST_ANCHOR followed by "abc" yields anchor "abc".
                // substringAfterLast cuts at the last occurrence of the prefix.
                if (itemMenu.codigo?.startsWith(MENU_PODCAST_ANCHOR) == true) {
                    startActivity<PodcastActivity>("titulo" to localeTitle(itemMenu), "anchor" to itemMenu.codigo.substringAfterLast(MENU_PODCAST_ANCHOR))
                } else {
                    // All other codes open either an in-app WebView or the external browser,
                    // chosen by the flag; null counts as browser. The title is picked the same way
                    // localeTitle picks it.
                    if (itemMenu.flagWebView == true) {
                        val language = Locale.getDefault().toString()
                        val title = if (language == "pt_BR") itemMenu.nomePortuguesBrasil else itemMenu.nomeIngles

                        startActivity<WebViewActivity>("url" to itemMenu.url, "title" to title)
                    } else {
                        browse(itemMenu.url ?: "")
                    }
                }
            }
        }
    }

    /**
     * Resolves the donation destination. When no URL is supplied and the church has no external
     * gateway, it picks the in-app gateway, the local DoacaoActivity or a toast. Otherwise it
     * opens the chosen URL, first adding user id and token for app donation pages.
     */
    fun doacoesClicked(info: IgrejaInfo?, abrirWebView:Boolean, url: String? = null) {
        // An empty gateway string is treated the same as a missing one.
        if (url == null && (info?.urlGatewayPagamentoExterno == null || info.urlGatewayPagamentoExterno.isEmpty())) {
            // Only the value 1 enables the in-app gateway; any other value, or null info, falls
            // through to the local screen or the toast.
            if (info?.flagPermitirDoacao == 1) {
                // usa o gateway de doacao proprio
                val url = getString(R.string.doacoes_inpeace_url, 257)
                startActivity<WebViewActivity>("url" to url, "title" to getString(R.string.doacoes_titulo))
                return
            } else {
                val titulos = resources.getStringArray(R.array.doacoes_titulos)
                // An empty doacoes_titulos array means the build has no local donation options, so
                // only the "coming soon" toast is shown.
                if (titulos.isNotEmpty()) {
                    startActivity<DoacaoActivity>()
                } else {
                    val toast = Toast.makeText(this, R.string.doacoes_breve, Toast.LENGTH_SHORT)
                    toast.show()
                }
                return
            }
        }

        var urlDoacao: String = url ?: info?.urlGatewayPagamentoExterno ?: ""
        // urls de doacao do app recebem o usuario e o token
        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "url doacao = $urlDoacao")

        // Query parameters are added only for app donation hosts and only when a user is logged
        // in; other URLs open unchanged.
        if (isUrlDoacaoApp(urlDoacao)) {
            if (usuarioViewModel.usuario != null) {
                urlDoacao = urlDoacao + "?user=" + usuarioViewModel.usuario?.id + "&token=" + Prefs(this).getToken()
            }
        }

        // Only the part before "&token=" is logged, so this line never writes the token value.
        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "url doacao depois = " + urlDoacao.substringBefore("&token="))

        if (abrirWebView) {
            startActivity<WebViewActivity>("url" to urlDoacao, "title" to getString(R.string.doacoes_titulo))
        } else {
            browse(urlDoacao)
        }
    }

    private fun isUrlDoacaoApp(url: String): Boolean {
        val uri = Uri.parse(url)
        // Lowercasing with Locale.US keeps the comparison independent of the device locale's case
        // rules.
        val scheme = uri.scheme?.toLowerCase(Locale.US) ?: return false
        if (scheme != "https" && scheme != "http") return false
        val host = uri.host?.toLowerCase(Locale.US) ?: return false
        val hostApp = listOf("portal.example", "portal-teste.example").any { host == it || host.endsWith(".$it") }
        return hostApp && (uri.path ?: "").startsWith("/give")
    }

    /**
     * Opens the installed app by package name. When the package manager has no launch intent for
     * it, the app's Play Store page opens in the browser instead.
     */
    fun abrirOutroApp(pacote: String) {
        val launchIntent = packageManager.getLaunchIntentForPackage(pacote)
        if (launchIntent != null) {
            startActivity(launchIntent) //null pointer check in case package name was not found
        } else {
            browse("https://play.google.com/store/apps/details?id=$pacote")
        }
    }

    /**
     * Does nothing when FirebaseInstanceId has no token yet. Otherwise the token is registered
     * first, and topic changes are sent only from inside the registration callback, so they never
     * go out for an unregistered token.
     */
    fun sendPrimePush() {
        if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "sendPrimePush token=" + FirebaseInstanceId.getInstance().token)

        val prefs = Prefs(this)
        val tokenPush = FirebaseInstanceId.getInstance().token
        tokenPush?.let {
            igrejaViewModel.setDeviceTokenPush(tokenPush) {
                // inscreve em um tema unico para geral
                igrejaViewModel.subscribeTopicPush(tokenPush, "all") {}
                // inscreve nos topicos conforme preferencia
                if (prefs.getNotificacaoNoticias()) {
                    igrejaViewModel.subscribeTopicPush(tokenPush, "noticias") {}
                } else {
                    igrejaViewModel.unsubscribeTopicPush(tokenPush, "noticias") {}
                }
                if (prefs.getNotificacaoAoVivo()) {
                    igrejaViewModel.subscribeTopicPush(tokenPush, "cultos") {}
                } else {
                    igrejaViewModel.unsubscribeTopicPush(tokenPush, "cultos") {}
                }
                if (prefs.getNotificacaoEventos()) {
                    igrejaViewModel.subscribeTopicPush(tokenPush, "eventos") {}
                } else {
                    igrejaViewModel.unsubscribeTopicPush(tokenPush, "eventos") {}
                }
                // se o usuario estiver logado, inscreve tambem no seu email
                prefs.usuario?.let {
                    igrejaViewModel.subscribeTopicPush(tokenPush, it.email) {}
                } ?: run {
                    // se o usuario nao estiver logado e possuir inscricao por email tb
                    if (prefs.getPrimePushEmailToUnsubscribe().isNotEmpty()) {
                        // The pending email is cleared only inside the callback, so it stays
                        // stored until the view model invokes that callback and a later run tries
                        // again.
                        igrejaViewModel.unsubscribeTopicPush(tokenPush, prefs.getPrimePushEmailToUnsubscribe()) {
                            prefs.setPrimePushEmailToUnsubscribe("")
                        }
                    }
                }
            }
        }
    }

    fun registerDeviceInstallation() {
        igrejaViewModel.registerDeviceInstallation()
    }

    /**
     * Nothing is loaded while no user is logged in.
     */
    fun carregaNotificacoes() {
        usuarioViewModel.usuario?.let {
            igrejaViewModel.carregaNotificacoes(this)
        }
    }

    /**
     * The callback gets true when the list is non-empty and runs on every change while this
     * activity is at least started. Each call registers another observer.
     */
    fun checaNotificacaoNova(callback: ((Boolean) -> Unit)) {
        igrejaViewModel.getNotificacoes().observe(this, Observer { notificacoes ->
            callback(!notificacoes.isNullOrEmpty())
        })
    }

    /**
     * Only the exact locale string "pt_BR" selects the Portuguese name; "pt_PT" or plain "pt" get
     * the English one. May return null when the chosen name is null.
     */
    fun localeTitle(itemMenu: ItemMenu): String? {
        val language = Locale.getDefault().toString()
        return if (language == "pt_BR") itemMenu.nomePortuguesBrasil else itemMenu.nomeIngles
    }

    private fun checkOpenedNotification() {
        // Only the intent that created this activity is checked, because this runs from onCreate.
        if (intent.hasExtra("messageId")) {
            val messageId = intent.getStringExtra("messageId")
            igrejaViewModel.sendMessageOpened(messageId)
        }
    }

    /**
     * Walks the view tree depth first and sets the heavy face on every TextView subclass,
     * including buttons and edit texts; nested groups are handled by recursion. Each recursive
     * call loads the typeface from assets again.
     */
    protected fun applyFontBold(vg: ViewGroup) {
        /**
         * Applies bold font
         */

        // Local font using
        val applicationContext = getApplicationContext()
        val typeface = Typeface.createFromAsset(applicationContext.getAssets(),
                "fonts/AvenirLTStd-Heavy.otf")
        val mCount = vg.childCount

        for (i in 0 until mCount) {
            val child = vg.getChildAt(i)
            if (child is TextView)
                child.setTypeface(typeface)
            else if (child is ViewGroup)
                applyFontBold(child)
        }
    }

    /**
     * Same traversal as applyFontBold, but with the light face.
     */
    protected fun applyFont(vg: ViewGroup) {
        /**
         * Applies normal font
         */

        // Local font using
        val applicationContext = getApplicationContext()
        val typeface = Typeface.createFromAsset(applicationContext.getAssets(),
                "fonts/AvenirLTStd-Light.otf")
        val mCount = vg.childCount

        for (i in 0 until mCount) {
            val child = vg.getChildAt(i)
            if (child is TextView)
                child.setTypeface(typeface)
            else if (child is ViewGroup)
                applyFont(child)
        }
    }

    /**
     * Both times use the pattern yyyy-MM-dd HH:mm:ss and are parsed in the device's default time
     * zone. An empty string leaves out that time's extra, so the calendar app decides the begin or
     * end itself.
     */
    fun calendarIntent(title: String, local: String, inicio: String, fim: String) {
        val pattern = "yyyy-MM-dd HH:mm:ss"
        try {
            val sdf = SimpleDateFormat(pattern, Locale.US)

            if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, "calendar Intent $title / inicio $inicio / fim $fim")

            var dataInicio: Calendar? = null
            if (inicio.isNotEmpty()) {
                dataInicio = Calendar.getInstance()
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead
                // of failing; text that does not match the pattern throws ParseException.
                dataInicio.time = sdf.parse(inicio)

            }
            var dataFim: Calendar? = null
            if (fim.isNotEmpty()) {
                dataFim = Calendar.getInstance()
                dataFim.time = sdf.parse(fim)
            }

            // ACTION_EDIT with the event MIME type asks a calendar app to open a pre-filled new
            // event; the extra keys are the ones the calendar provider reads.
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event"
            dataInicio?.let {
                intent.putExtra("beginTime", it.timeInMillis)
            }
            dataFim?.let {
                intent.putExtra("endTime", it.timeInMillis)
            }
            intent.putExtra("title", title)
            intent.putExtra("eventLocation", local)
            startActivity(intent)

        } catch (e: Exception) {
            // A parse error or a missing calendar app ends up here: no event screen opens, and a
            // toast says so.
            e.printStackTrace()
            // The user only sees a toast; the exception is printed but not rethrown.
            Toast.makeText(this, R.string.evento_agenda_erro, Toast.LENGTH_SHORT).show()
        }

    }

}
