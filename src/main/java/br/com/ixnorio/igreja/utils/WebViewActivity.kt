/*
 * Shows a web page whose address arrives in the "url" intent extra, under a dark toolbar titled
 * from the "title" extra. If the url extra is absent the activity closes at once and shows an
 * error toast. A single WebViewClient shows the progress view while a page loads and hides it when
 * the page finishes. The client logs load events and errors at INFO level only when that level is
 * loggable for loggerTag. The back key steps back through the WebView's history before leaving the
 * activity.
 */
package br.com.ixnorio.igreja.utils

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.annotation.RequiresApi

import br.com.ixnorio.igreja.R

import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    // Built when the activity is constructed but attached only in initWebView, after
    // setContentView, so the progress view exists by the time any callback touches it.
    private val webViewClient: WebViewClient = object : WebViewClient() {

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "onPageFinished")
            }

            progress.visibility = View.GONE
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "onPageStarted")
            }

            // Runs for each navigation, so following a link shows the progress view again until
            // onPageFinished hides it.
            progress.visibility = View.VISIBLE
        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "onLoadResource")
            }
        }

        // Legacy overload, kept for older API levels; like the other error callbacks it only logs
        // and leaves the progress view and page as they are.
        @Suppress("DEPRECATION")
        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "onReceivedError deprecated $errorCode $description")
            }
        }

        // Called by the framework only on API 23 and above, which is what @RequiresApi marks for
        // lint.
        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "onReceivedError $error")
            }
        }

        @RequiresApi(Build.VERSION_CODES.M)
        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "onReceivedHttpError $errorResponse")
            }
        }

        // The default super implementation cancels the load, so a page with a certificate error is
        // not shown; this override only adds a log of the primary error code.
        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            super.onReceivedSslError(view, handler, error)

            if (Log.isLoggable(loggerTag, Log.INFO)) {
                Log.i(loggerTag, "onReceivedSslError ${error?.primaryError}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        // Falls back to "" when the extra is absent; getStringExtra can still return null if the
        // extra holds a non-String value, so title is nullable.
        val title = if (intent.hasExtra("title")) {
            intent.getStringExtra("title")
        } else {
            ""
        }

        if (Log.isLoggable(loggerTag, Log.INFO)) {
            Log.i(loggerTag, "title web $title")
        }
        initDarkToolbar(this, toolbar, title)

        // Must run after setContentView because initWebView uses the webview from the inflated
        // layout.
        getExtraUrl()
    }

    private fun getExtraUrl() {

        if (intent.hasExtra("url")) {
            val url = intent.getStringExtra("url")

            // A null url value is turned into "" before loading.
            initWebView(url ?: "")
        } else {
            // finish() only schedules the close, so the toast shown next still appears.
            finish()
            Toast.makeText(this, R.string.doacoes_webview_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun initWebView(url: String) {
        // Scripts and DOM storage are switched on for pages that need JavaScript and localStorage.
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.webViewClient = webViewClient
        webview.loadUrl(url)
    }

    // Returns the same client instance that initWebView attaches.
    fun getWebViewClient(): WebViewClient = webViewClient

    override fun onBackPressed() {
        // Walks back through pages visited inside the WebView; only when there is no history does
        // back close the activity.
        if (webview.canGoBack()) {
            webview.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
