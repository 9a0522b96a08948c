/*
 * Chat fragment: a WebView loads the "url" argument, and the layout's button gets a
 * BtnChatClickListener for this fragment. When an activity result arrives with CODE_RESULT and
 * RESULT_OK and Prefs holds a user, the chat reloads with the session appended, the button hides,
 * and the callback runs.
 */
package br.com.ixnorio.igreja.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import androidx.fragment.app.Fragment
import br.com.ixnorio.igreja.R

class WebViewFragmentChat : Fragment() {

    val CODE_RESULT = 771
    var url: String? = null
    lateinit var dialogMensagem: AlertDialog
    /**
     * getInstance sets this as a plain field, not in arguments, so a fragment recreated by the
     * system keeps the empty default.
     */
    var callbackDadosAtualizados: () -> Unit = {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString(ARG_URL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_web_view_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<WebView>(R.id.webview).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
        }
        view.findViewById<Button>(R.id.btn_chat_web).setOnClickListener(BtnChatClickListener(this))
        atualizaChat(url ?: "")
    }

    fun atualizaChat(url: String) {
        // Does nothing while the fragment has no view.
        view?.findViewById<WebView>(R.id.webview)?.loadUrl(url)
    }

    fun fecharDialog() {
        // Dismisses only if dialogMensagem has been assigned; otherwise it does nothing.
        if (this::dialogMensagem.isInitialized) dialogMensagem.dismiss()
    }

    // depois do login o chat abre com token e usuario
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val prefs = Prefs(requireContext())
        val usuario = prefs.usuario
        if (requestCode == CODE_RESULT && resultCode == Activity.RESULT_OK && usuario != null) {
            // Appends with "&", so url must already carry a query string. For user 42 the loaded
            // url is url followed by "&token=", the stored token, and "&user=42".
            atualizaChat("$url&token=${prefs.getToken()}&user=${usuario.id}")
            view?.findViewById<Button>(R.id.btn_chat_web)?.visibility = View.GONE
            callbackDadosAtualizados()
        }
    }

    companion object {
        private const val ARG_URL = "url"

        fun getInstance(url: String, callback: () -> Unit): Fragment = WebViewFragmentChat().apply {
            arguments = Bundle().apply { putString(ARG_URL, url) }
            callbackDadosAtualizados = callback
        }
    }
}
