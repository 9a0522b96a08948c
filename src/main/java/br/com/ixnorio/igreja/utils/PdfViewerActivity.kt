/*
 * Activity that loads a url from its intent into a WebView, under a dark toolbar titled by the
 * "titulo" extra.
 */
package br.com.ixnorio.igreja.utils

import android.os.Bundle
import android.webkit.WebViewClient
import android.widget.Toast
import br.com.ixnorio.igreja.R
import kotlinx.android.synthetic.main.activity_pdf_viewer.*

// Mostra o arquivo do extra "url" num WebView; sem url, um aviso e fecha.
class PdfViewerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)

        initDarkToolbar(this, toolbar, intent.getStringExtra("titulo"))

        val url = intent.getStringExtra("url")
        if (url.isNullOrEmpty()) {
            Toast.makeText(this, R.string.doacoes_webview_error, Toast.LENGTH_SHORT).show()
            // finish() does not end onCreate, so the return is what skips the WebView setup.
            finish()
            return
        }
        webview.settings.javaScriptEnabled = true
        // A plain WebViewClient keeps link navigation inside this WebView.
        webview.webViewClient = WebViewClient()
        webview.loadUrl(url)
    }
}
