/*
 * Shows one social project whose id is read from the on-click id in Prefs. A progress view stays
 * visible until ministeriosViewModel answers. A project fills the title, the HTML description and
 * the image, while null shows msgFail instead.
 */
package br.com.ixnorio.igreja.projetos

import android.os.Bundle
import android.view.View

import androidx.core.text.HtmlCompat

import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.Prefs
import br.com.ixnorio.igreja.utils.initDarkToolbar

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_projeto_social.*

class ProjetoSocialActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_projeto_social)
        initDarkToolbar(this, toolbar, getString(R.string.projeto_social_titulo))
        initProjeto(Prefs(this).getOnCLickID())
    }

    private fun initProjeto(projetoId: Int) {
        progress.visibility = View.VISIBLE
        ministeriosViewModel.getProjetoSocial(projetoId) { projeto ->
            progress.visibility = View.GONE
            if (projeto != null) {
                layoutInfo.visibility = View.VISIBLE
                titulo.text = projeto.nome
                // A null description renders as empty text.
                descricao.text = HtmlCompat.fromHtml(projeto.descricao ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
                // Without an imageName the image view is hidden rather than left blank.
                if (projeto.imageName != null) {
                    Glide.with(this).load(projeto.imageName).into(imagem)
                } else {
                    imagem.visibility = View.GONE
                }
            } else {
                msgFail.visibility = View.VISIBLE
            }
        }
    }
}
