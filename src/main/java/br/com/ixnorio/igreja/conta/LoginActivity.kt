/*
 * Checks the email and password fields locally, then logs in through usuarioViewModel behind a
 * progress dialog that cannot be cancelled. A null user means failure and keeps the screen open.
 * The forgot-password button reuses the email field and shows the server's text, or a fallback
 * text, in a dialog.
 */
package br.com.ixnorio.igreja.conta

import android.app.Activity
import android.os.Bundle
import android.widget.Toast
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.indeterminateProgressDialog

// Entra com email e senha. Com sucesso, token e usuario ficam em Prefs e a tela volta com RESULT_OK.
class LoginActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        initDarkToolbar(this, toolbar, getString(R.string.login_titulo))

        btnEntrar.setOnClickListener { entrar() }
        btnEsqueciSenha.setOnClickListener { recuperarSenha() }
    }

    private fun entrar() {
        // The email is trimmed but the password is not, so spaces count as part of the password.
        val textoEmail = email.text.toString().trim()
        val textoSenha = senha.text.toString()
        if (textoEmail.isEmpty()) {
            Toast.makeText(this, R.string.login_email_empty, Toast.LENGTH_SHORT).show()
            return
        }
        if (textoSenha.isEmpty()) {
            Toast.makeText(this, R.string.login_senha_empty, Toast.LENGTH_SHORT).show()
            return
        }

        closeKeyboard()
        // Not cancellable, so the only thing that dismisses it is the callback.
        val dialog = indeterminateProgressDialog(R.string.aguarde) { setCancelable(false) }
        usuarioViewModel.login(textoEmail, textoSenha) { usuario ->
            dialog.dismiss()
            if (usuario == null) {
                Toast.makeText(this, R.string.login_erro, Toast.LENGTH_SHORT).show()
            } else {
                // RESULT_OK lets the screen that started this one know the login succeeded.
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun recuperarSenha() {
        val textoEmail = email.text.toString().trim()
        if (textoEmail.isEmpty()) {
            Toast.makeText(this, R.string.login_email_empty, Toast.LENGTH_SHORT).show()
            return
        }

        val dialog = indeterminateProgressDialog(R.string.aguarde) { setCancelable(false) }
        // The callback's text may be null, and then the local error text is shown.
        usuarioViewModel.recuperarSenha(textoEmail) { resposta ->
            dialog.dismiss()
            showDialog(getString(R.string.login_esqueci_senha), resposta ?: getString(R.string.login_recuperar_erro))
        }
    }
}
