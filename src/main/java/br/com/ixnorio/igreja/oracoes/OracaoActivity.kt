/*
 * Shows one prayer, chosen by an id read from Prefs, and lets the user comment on it, share it and
 * mark themselves as praying. Control runs from onCreate to initCheck and then to initOracao.
 * initOracao blocks the screen with a progress dialog until oracaoViewModel.getOracao answers.
 * Every view is filled and every click listener is attached inside that callback, so the buttons
 * do nothing until the prayer has loaded. enviarCurtida and enviarMensagem both stop at a login
 * dialog unless a user with a non-zero id is stored. The mensagens list is shared: loading
 * replaces it and each sent comment is added to its front.
 */
package br.com.ixnorio.igreja.oracoes

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.info
import org.jetbrains.anko.share
import org.jetbrains.anko.toast

class OracaoActivity : BaseActivity() {
    /**
     * Read from a boolean resource; when false, the praying label is hidden.
     */
    private var mostrarOrando: Boolean = true
    /**
     * Only assigned after a comment has been sent successfully.
     */
    private lateinit var mensagemObj: Mensagem
    /**
     * Comment list shown in the recycler; replaced by the loaded prayer's list and grown by
     * enviarMensagem.
     */
    var mensagens = mutableListOf<Mensagem>()

    lateinit var prefs: Prefs
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oracao)

        prefs = Prefs(this)

        //TOOLBAR
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        initDarkToolbar(toolbar, getString(R.string.oracao_titulo))
        initCheck()

        // The prayer id comes from stored preferences, not from the launching Intent.
        initOracao(prefs.getOnCLickID())


    }

    private fun initCheck() {
        mostrarOrando = resources.getBoolean(R.bool.mostrar_orando)
        if(!mostrarOrando) {
            val textOrando: TextView = findViewById(R.id.textOrando)
            textOrando.visibility = View.GONE
        }
    }

    private fun initOracao(oracaoID: Int) {
        // Not cancelable, so only the load callback below can dismiss it and the user cannot act
        // on an empty screen.
        val progressDialog: ProgressDialog = indeterminateProgressDialog(getString(R.string.oracao_carregando)) {
            setCancelable(false)
        }

        // The callback gets the loaded prayer or null; null shows an error toast and closes the
        // activity.
        oracaoViewModel.getOracao(this, oracaoID) {
            progressDialog.dismiss()
            if(it != null) {
                info("oracao buscada = $it")

                val motivoOracao: TextView = findViewById(R.id.motivo)
                motivoOracao.text = it.motivo

                val mensagem: TextView = findViewById(R.id.msgOracao)
                mensagem.text = it.mensagem

                val nome: TextView = findViewById(R.id.nome)
                nome.text = it.nome

                // IMAGEM DA ORACAO
                val linkImagem: String? = it.imageName
                // A null or empty link hides the image view; otherwise the view is made visible
                // and the image is loaded centre-cropped.
                if(linkImagem != null && linkImagem.isNotEmpty()) {
                    val imagemOracao: ImageView = findViewById(R.id.imagemOracao)
                    imagemOracao.visibility = View.VISIBLE
                    Glide.with(this)
                        .load(it.imageName)
                        .centerCrop()
                        .into(findViewById<ImageView>(R.id.imagemOracao))
                } else {
                    val imagemOracao: ImageView = findViewById(R.id.imagemOracao)
                    imagemOracao.visibility = View.GONE
                }
                // IMAGEM DA ORACAO

                // RECYCLERVIEW DE COMENTARIOS
                mensagens = it.mensagens
                if(mensagens.isEmpty()) mensagens =  mutableListOf()
                // The adapter is set only when comments exist; otherwise the recycler stays
                // without one until enviarMensagem installs it.
                if(it.mensagens.isNotEmpty()) {
                    val recyclerComentarios: RecyclerView = findViewById(R.id.recyclerMensagens)
                    recyclerComentarios.layoutManager = LinearLayoutManager(this)
                    recyclerComentarios.adapter = MensagemAdapter(this, it.mensagens)
                }
                // RECYCLERVIEW DE COMENTARIOS

                // CONFIGURAR ARROBA NOME DO USUARIO
                var nomeLogado = prefs.usuario?.nome ?: ""
                // CASO NÃO TENHA USUARIO LOGADO COLOCA STRING VAZIA
                val nomeUsuario: TextView = findViewById(R.id.nomeUsuario)
                nomeUsuario.text = nomeLogado
                // CONFIGURAR ARROBA NOME DO USUARIO

                // CONFIGURAR IMAGEM DO USUARIO
                Glide.with(this)
                    .load(prefs.usuario?.imageName)
                    .apply(RequestOptions.circleCropTransform())
                    .placeholder(R.drawable.placeholder_comentario)
                    .into(findViewById<ImageView>(R.id.fotoUsuario))
                // CONFIGURAR IMAGEM DO USUARIO

                // BOTAO ENVIAR COMENTARIO
                val btnEnviar: ImageView = findViewById(R.id.btnEnviarComentario)
                // The comment text is read when the button is clicked and passed on unchanged,
                // even when empty.
                btnEnviar.setOnClickListener { _ ->
                    val comentarioEnviar: EditText = findViewById(R.id.comentarioEnviar)
                    enviarMensagem(oracaoID, comentarioEnviar.text.toString())
                }
                // BOTAO ENVIAR COMENTARIO

                // BOTAO COMPARTILHAR
                val btnCompartilhar: LinearLayout = findViewById(R.id.btnCompartilhar)
                // The shared text is the reason and the message on separate lines.
                btnCompartilhar.setOnClickListener { _ ->
                    share("${it.motivo}\n${it.mensagem}")
                }
                // BOTAO COMPARTILHAR

                // VERIFICAR A PESSOA JA ORO
                var jaOrei: Boolean = false
                // The first entry whose idUsuario equals the stored user's id fills the heart and
                // marks the user as already praying.
                for(item in it.orando) {
                    if(item.idUsuario == prefs.usuario?.id) {
                        val curti: ImageView = findViewById(R.id.curtiOracao)
                        curti.setImageResource(R.drawable.ic_coracaopreenchido)
                        jaOrei = true
                        break
                    }
                }

                val pessoasOrando: TextView = findViewById(R.id.pessoasOrando)
                // An empty praying list shows a blank counter instead of totalOrando.
                if(it.orando.isEmpty()) {
                    pessoasOrando.text = ""
                } else {
                    pessoasOrando.text = "${it.totalOrando}"
                }
                // VERIFICAR A PESSOA JA ORO

                // ADICIONAR CLICK PESSOAS ORANDO
                var contador: LinearLayout = findViewById(R.id.orando)
                // jaOrei is captured and changed by this closure, so each click toggles from the
                // last state. The counter is changed locally and not reloaded. For example, "3"
                // while praying becomes "2", "3" while not praying becomes "4", and a blank
                // counter becomes "1" in either direction.
                contador.setOnClickListener { _ ->
                    val conteudo = pessoasOrando.text.toString()
                    if(jaOrei) {
                        // A false result means the login dialog was shown, so the heart, the flag
                        // and the count are left unchanged.
                        if(!enviarCurtida(it.id, false)) return@setOnClickListener
                        val curti: ImageView = findViewById(R.id.curtiOracao)
                        curti.setImageResource(R.drawable.ic_contribua)
                        jaOrei = false
                        pessoasOrando.text = if(conteudo.isEmpty()) "1" else {
                            val quantidade = conteudo.toInt()
                            "${quantidade - 1}"
                        }
                    } else {
                        if(!enviarCurtida(it.id, true)) return@setOnClickListener
                        val curti: ImageView = findViewById(R.id.curtiOracao)
                        curti.setImageResource(R.drawable.ic_coracaopreenchido)
                        jaOrei = true

                        pessoasOrando.text = if(conteudo.isEmpty()) "1" else {
                            val quantidade = conteudo.toInt()
                            "${quantidade + 1}"
                        }
                    }
                }
                // ADICIONAR CLICK PESSOAS ORANDO
            } else {
                toast(getString(R.string.oracao_erro))
                finish()
            }
        }
    }

    /**
     * Returns true as soon as the request is started. Both view-model callbacks are empty, so the
     * caller updates the UI without waiting for the server's answer.
     */
    internal fun enviarCurtida(oracaoId: Int, curtir: Boolean): Boolean {
        // A null user or a user id of 0 counts as not logged in: the login dialog is shown, no
        // request is sent and false is returned, so the heart and count stay as they are.
        if(prefs.usuario == null || prefs.usuario!!.id == 0) {
            val msg = getString(R.string.oracao_msg_login)
            showDialogLogin("Login", msg)
            return false
        }

        // true sends a like for this user and prayer, false removes it.
        if(curtir) {
            oracaoViewModel.curtirOracao(this, oracaoId,
                prefs.usuario!!.id) { }
        } else {
            oracaoViewModel.descurtirOracao(this, oracaoId,
                prefs.usuario!!.id) { }
        }
        return true
    }

    /**
     * Sends a comment under the same login check as enviarCurtida. On success it shows the new
     * comment at the top of the list without reloading the prayer.
     */
    internal fun enviarMensagem(oracaoID: Int, mensagem: String) {

        if(prefs.usuario == null || prefs.usuario!!.id == 0) {
            val msg = getString(R.string.oracao_msg_login)
            showDialogLogin("Login", msg)
            return
        }
        // The non-cancelable dialog stays until the send callback dismisses it.
        val progressDialog = indeterminateProgressDialog(getString(R.string.oracao_msg_enviando)) {
            setCancelable(false)
        }

        oracaoViewModel.enviarMensagem(this, oracaoID, prefs.usuario?.id ?: 0, mensagem) {
            progressDialog.dismiss()
            // Success needs both HTTP code 200 and a true status; any other result only shows an
            // error toast and keeps the typed text.
            if(it.code == 200 && it.status) {
                toast(getString(R.string.oracao_msg_sucesso))

                // The comment is built locally with id 0 from the stored user's id and name and
                // the text that was sent.
                mensagemObj = Mensagem(0, prefs.usuario?.id ?: 0, mensagem,
                    prefs.usuario?.nome ?: "")
                // Inserting at index 0 puts the newest comment first.
                mensagens.add(0, mensagemObj)

                val comentarioEnviar: EditText = findViewById(R.id.comentarioEnviar)
                comentarioEnviar.setText("")
                val recyclerComentarios: RecyclerView = findViewById(R.id.recyclerMensagens)
                // A new adapter is set instead of notifying the old one, which also covers a
                // recycler that never had an adapter because the prayer had no comments.
                recyclerComentarios.adapter = MensagemAdapter(this, mensagens)
            } else {
                toast(getString(R.string.oracao_msg_erro))
            }
        }
    }
}
