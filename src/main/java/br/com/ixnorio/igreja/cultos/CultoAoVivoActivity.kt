/*
 * Plays the video of a live or most recent service, from YouTube or Twitch, above a tabbed pager
 * that includes a chat page. onCreate first reads the InfoCultoAoVivo extra to title the toolbar.
 * It then picks the player by which extra is present and closes the screen if there is neither.
 * Only after a player is added does it build the chat URL and the pager. The shared state is
 * cultoAoVivo, set before anything reads it, and playerYoutube, which stays null until the YouTube
 * player reports successful initialization.
 */
package br.com.ixnorio.igreja.cultos

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Constants
import br.com.ixnorio.igreja.utils.initDarkToolbar
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.WebViewFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerFragment
import kotlinx.android.synthetic.main.activity_culto_ao_vivo.*

class CultoAoVivoActivity : BaseActivity() {

    private var playerYoutube: YouTubePlayer? = null
    private var cultoAoVivo : InfoCultoAoVivo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_culto_ao_vivo)

        // setAoVivo must run first, because initViewPager, reached from getVideoExtra, reads
        // cultoAoVivo with !!.
        setAoVivo()
        getVideoExtra()

    }


    private fun setAoVivo() {

        // The plain as cast throws when the aovivo extra is absent, because null is not an
        // InfoCultoAoVivo.
        cultoAoVivo = this.intent.getSerializableExtra("aovivo") as InfoCultoAoVivo


        if(cultoAoVivo!!.live) {
            // A live service uses the titulo extra as the toolbar title when present, otherwise
            // the default string. Any other service always gets the "last" tag.
            initDarkToolbar(this, toolbar, if (intent.hasExtra("titulo")) intent.getStringExtra("titulo") else getString(R.string.aovivo_titulo))
        } else {
            initDarkToolbar(this, toolbar, getString(R.string.aovivo_tag_ultima))
        }

    }

    private fun getVideoExtra() {

        // idYoutube wins when both extras are present. The share button is wired only on this
        // path.
        if (this.intent.hasExtra("idYoutube")) {
            val idYoutube = this.intent.getStringExtra("idYoutube")
            initYoutube(idYoutube)

            btnCompartilhar.setOnClickListener {
                compartilharVideo(idYoutube)
            }

        } else if (this.intent.hasExtra("twitchUrl")) {

            initVideoTwitch(this.intent.getStringExtra("twitchUrl"))
        } else {
            finish()
            // The return keeps initViewPager from running on a finishing activity.
            return
        }

        initViewPager()
    }

    private fun darPlayYoutube() {
        this.playerYoutube?.play()
    }

    private fun initYoutube(idYoutube : String?) {
        val playerFragment = YouTubePlayerFragment.newInstance()
        // Initialization is asynchronous and failure is ignored. In both cases darPlayYoutube
        // stays a no-op until onInitializationSuccess stores the player.
        playerFragment.initialize(getString(R.string.youtube_api_key), object : YouTubePlayer.OnInitializedListener {

            override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, youTubePlayer: YouTubePlayer?, wasRestored: Boolean) {
                playerYoutube = youTubePlayer
                playerYoutube?.setFullscreen(true)
                playerYoutube?.setFullscreenControlFlags(8)
                playerYoutube?.setShowFullscreenButton(false)

                playerYoutube?.setPlayerStateChangeListener(object : YouTubePlayer.PlayerStateChangeListener {
                    override fun onLoading() {
                    }

                    override fun onLoaded(s: String?) {

                    }

                    override fun onAdStarted() {

                    }

                    override fun onVideoStarted() {

                    }

                    override fun onVideoEnded() {

                    }

                    override fun onError(errorReason: YouTubePlayer.ErrorReason?) {

                    }
                })

                // Loading again after a restore would restart the video.
                if (!wasRestored) {
                    playerYoutube?.loadVideo(idYoutube)
                }

            }

            override fun onInitializationFailure(provider: YouTubePlayer.Provider?, youTubeInitializationResult: YouTubeInitializationResult?) {}
        })
        // The YouTube fragment goes through the framework fragmentManager, while the Twitch
        // WebView goes through supportFragmentManager. Both target the same frameYoutube
        // container.
        fragmentManager.beginTransaction().add(R.id.frameYoutube, playerFragment).commit()
    }

    private fun initVideoTwitch(urlVideo : String?){

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "url tiwtch = ${urlVideo} ")
        }

        // A missing twitchUrl extra becomes an empty URL rather than a null argument.
        val webViewTwitch = WebViewFragment.getInstance(urlVideo?: "")
        supportFragmentManager.beginTransaction().add(R.id.frameYoutube, webViewTwitch).commit()
    }

    private fun initViewPager() {
        val context = this

        // This throws if Prefs holds no church info, so that info must be stored before this
        // screen opens.
        val infoIgreja = Prefs(context).getInfoIgreja()!!


        var url = StringBuilder()
                .append("https://")
                .append(infoIgreja.codigo)
                .append(".streamchat.example/embed/chat?")
                .toString()


        val aovivo = cultoAoVivo!!

        var isLogado = false
        val usuario = usuarioViewModel.usuario
        // A user counts as logged in only when non-null with an id other than 0. Only then are the
        // token and user id added, e.g. "...chat?channel=C&token=T&user=42".
        if (usuario != null && usuario.id != 0) {
            isLogado = true

            url = StringBuilder()
                    .append(url)
                    .append("channel=")
                    .append(aovivo.canalChat)
                    .append("&token=")
                    .append(Prefs(context).getToken())
                    .append("&user=")
                    .append(usuario.id)
                    .toString()
        } else {
            url = StringBuilder()
                    .append(url)
                    .append("channel=")
                    .append(aovivo.canalChat)
                    .toString()
        }

        // callbackAbriuAlertChat lets the pages resume YouTube playback. It does nothing on the Twitch
        // path, where playerYoutube stays null.
        val adapter = AoVivoPagerAdapter(context, infoIgreja, isLogado, url, aovivo.flagChat, callbackAbriuAlertChat = { darPlayYoutube() }, fm = supportFragmentManager)


        pager.adapter = adapter
        // Up to three offscreen pages on each side stay alive, so switching tabs does not rebuild
        // them.
        pager.offscreenPageLimit = 3
        tab.setupWithViewPager(pager)


        val selectedColor = ContextCompat.getColor(this, R.color.colorPrimary)
        val offColor = ContextCompat.getColor(this, R.color.colorPrimaryAlpha)

        // The tints are set by hand because the selection listener is added only afterwards and
        // does not fire for the initial tab 0.
        for (i in 0 until tab.tabCount) {
            val tabItem = tab.getTabAt(i)

            if (i == 0) {
                tabItem?.icon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
            } else {
                tabItem?.icon?.setColorFilter(offColor, PorterDuff.Mode.SRC_IN)
            }

        }

        applyFontBold(tab)

        // Extending ViewPagerOnTabSelectedListener keeps the super calls moving the pager to the
        // chosen tab. The overrides only recolor the icons.
        tab.addOnTabSelectedListener(object : TabLayout.ViewPagerOnTabSelectedListener(pager) {
            override fun onTabSelected(tab: TabLayout.Tab) {
                super.onTabSelected(tab)
                tab.icon?.setColorFilter(ContextCompat.getColor(this@CultoAoVivoActivity, R.color.colorPrimary), PorterDuff.Mode.SRC_IN)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                super.onTabUnselected(tab)
                tab?.icon?.setColorFilter(ContextCompat.getColor(this@CultoAoVivoActivity, R.color.colorPrimaryAlpha), PorterDuff.Mode.SRC_IN)
            }
        })
    }

    private fun compartilharVideo(idVideoYoutube: String?) {

        // Sharing requires a logged-in user with a non-zero id. Everyone else falls through to the
        // login dialog.
        usuarioViewModel.usuario?.run {
            if (this.id != 0) {

                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND

                // The result has the form
                // SITE_URL/site_lang/257/compartilhamento/video/<videoId>/<userId>. A null video
                // id leaves an empty segment.
                val url = StringBuilder()
                        .append(Constants.SITE_URL)
                        .append('/')
                        .append(getString(R.string.site_lang))
                        .append("/257/compartilhamento/video/")
                        .append(idVideoYoutube?: "")
                        .append('/')
                        .append(this.id)

                        .toString()

                sendIntent.putExtra(Intent.EXTRA_TEXT, url)
                sendIntent.type = "text/plain"
                startActivity(sendIntent)

                // run is inline, so this return leaves compartilharVideo itself and skips the
                // login dialog.
                return

            }
        }

        getString(R.string.video_compartilhar_login).run {
            showDialogLogin("Login", this)
        }

    }
}
