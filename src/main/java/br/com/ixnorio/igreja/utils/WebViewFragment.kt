/*
 * Fragment whose whole view is a WebView with JavaScript and DOM storage on. It loads the "url"
 * argument, or an empty url when the argument is absent.
 */
package br.com.ixnorio.igreja.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment

// Uma pagina web (o argumento "url") dentro de um fragment.
class WebViewFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val webView = WebView(inflater.context)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(arguments?.getString("url") ?: "")
        return webView
    }

    companion object {
        fun getInstance(url: String): Fragment {
            val fragment = WebViewFragment()
            // The url goes into arguments, which Android restores when it recreates the fragment,
            // rather than into a field.
            fragment.arguments = Bundle().apply { putString("url", url) }
            return fragment
        }
    }
}
