/*
 * Loads an external video page in a WebView under a toolbar titled from the "titulo" extra.
 */
package br.com.ixnorio.igreja.videos

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import org.jetbrains.anko.toast

class VideoExternoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_externo)
        initDarkToolbar(this, findViewById(R.id.toolbar), intent.getStringExtra("titulo"))

        // The "urlExterno" extra takes precedence; without it, the church's streaming URL is used.
        val url = intent.getStringExtra("urlExterno") ?: infoIgreja?.urlStreaming
        // Null and empty both end here: a toast, then finish and return so nothing loads.
        if (url.isNullOrEmpty()) {
            toast(R.string.video_erro)
            finish()
            return
        }
        findViewById<WebView>(R.id.webview).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            loadUrl(url)
        }
    }
}
