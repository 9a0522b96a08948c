/*
 * Opens a dialog from a WebViewFragmentChat where the user either enters a chat name or goes to
 * log in. The name button appends the URL-encoded name to the fragment's url as a username
 * parameter and reloads the chat through atualizaChat. It then closes the dialog, calls
 * callbackDadosAtualizados and hides btn_chat_web. The login link closes the same dialog and
 * starts LoginActivity for a result with the fragment's CODE_RESULT. The dialog is stored in
 * dialogMensagem only at the end of onClick, so the inner listeners read it later, when they are
 * clicked.
 */
package br.com.ixnorio.igreja.utils

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.conta.LoginActivity

class BtnChatClickListener(val chat: WebViewFragmentChat):View.OnClickListener {
    override fun onClick(v: View?) {
        val builderSingle = AlertDialog.Builder(chat.activity)
        val view:View = chat.layoutInflater.inflate(R.layout.dialog_ao_vivo_chat, null)

        builderSingle.setView(view)

        val nomeChat = view.findViewById(R.id.nome_ao_vivo_chat) as EditText

        val closeView = view.findViewById(R.id.close_dialog_chat) as ImageView
        closeView.setOnClickListener(BtnChatCloseClickListener())

        val btnChatNome = view.findViewById(R.id.btn_chat_nome) as Button

        btnChatNome.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // An empty name only shows a toast, and even that is skipped when the fragment has
                // no context.
                if (nomeChat.text.toString().length == 0) {
                    chat.context?.let {
                        val msgErroNome =  chat.getString(R.string.aovivo_chat_nome_empty)
                        Toast.makeText(it,
                                msgErroNome,Toast.LENGTH_SHORT).apply {
                            show()
                        }

                    }
                } else {
                    // The name is joined with '&' as a further query parameter, e.g. name 'Ana Lu'
                    // gives url + '&username=Ana%20Lu'.
                    chat.atualizaChat("${chat.url}&username=${Uri.encode(nomeChat.text.toString())}")
                    chat.dialogMensagem.dismiss()
                    chat.callbackDadosAtualizados()
                    // view!! throws if the fragment's view has already been destroyed.
                    val btnChatWeb:Button = chat.view!!.findViewById(R.id.btn_chat_web)

                    btnChatWeb.visibility = View.GONE
                }
            }

        })

        val btnChatLogin = view.findViewById(R.id.btn_chat_login) as TextView

        btnChatLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                chat.dialogMensagem.dismiss()
                val intent = Intent(chat.activity, LoginActivity::class.java)
                chat.startActivityForResult(intent, chat.CODE_RESULT)
            }

        })

        // Stored on the fragment so that both button listeners above can dismiss it, and
        // setCancelable(true) also lets the back button close it.
        chat.dialogMensagem = builderSingle.create()
        chat.dialogMensagem.setCancelable(true)
        chat.dialogMensagem.show()
    }

}
