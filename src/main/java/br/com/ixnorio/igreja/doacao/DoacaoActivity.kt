/*
 * Builds a list of donation accounts from parallel resource arrays, shows it in a RecyclerView
 * through DoacoesAdapter, and reacts to a tap by launching the account's app, opening its link in
 * a browser, or showing a toast. onCreate sets the layout and toolbar first, because
 * getContasDoacoes writes into the recyclerDoacoes view from that layout.
 */
package br.com.ixnorio.igreja.doacao

import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_doacoes.*
import org.jetbrains.anko.browse

class DoacaoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doacoes)

        initDarkToolbar(this, toolbar, getString(R.string.doacoes_titulo))
        getContasDoacoes()
    }

    /**
     * Entry i of each of the six arrays describes the same account. If the sizes differ, the
     * recycler gets no adapter, but the typed arrays are still recycled at the end.
     */
    private fun getContasDoacoes() {
        val titulos = resources.getStringArray(R.array.doacoes_titulos)
        val textos = resources.getStringArray(R.array.doacoes_texto)
        val imagens = resources.obtainTypedArray(R.array.doacoes_imagens)
        val cores = resources.obtainTypedArray(R.array.doacoes_cores)
        val packages = resources.getStringArray(R.array.doacoes_pacotes)
        val links = resources.getStringArray(R.array.doacoes_links)

        // The list is only built when every resource array has the same size
        if (titulos.size == textos.size && textos.size == imagens.length() &&
            imagens.length() == cores.length() && cores.length() == packages.size &&
            packages.size == links.size) {

            val contas = arrayListOf<DoacaoConta>()

            for (i in titulos.indices) {
                val titulo = titulos[i]
                val texto = textos[i]
                // getResourceId returns the -1 default when the entry at i is not a resource
                // reference.
                val imagem = imagens.getResourceId(i, -1)
                val cor = cores.getResourceId(i, -1)
                val pacote = packages[i]
                val link = links[i]

                contas.add(DoacaoConta(titulo, texto, imagem, cor, pacote, link))
            }

            recyclerDoacoes.layoutManager = LinearLayoutManager(this)
            // The callback receives the tapped DoacaoConta and passes its name, package and link
            // on to openApp.
            recyclerDoacoes.adapter = DoacoesAdapter(this, contas) {
                openApp(it.nome, it.pacote, it.link)
            }
        }

        // TypedArrays from obtainTypedArray must be recycled after use. This runs outside the size
        // check, so it happens on both paths.
        imagens.recycle()
        cores.recycle()
    }

    /**
     * A non-empty package takes precedence over the link. The app is launched only when it is both
     * installed and enabled; otherwise the same toast naming appName appears. Only an empty
     * package falls back to the link, so package "" with a non-empty link opens the browser, while
     * an empty link shows the toast.
     */
    private fun openApp(appName: String, packageName: String, link: String) {
        if (packageName.isNotEmpty()) {
            if (isAppInstalled(packageName)) {
                if (isAppEnabled(packageName)) {
                    val intent = packageManager.getLaunchIntentForPackage(packageName)
                    startActivity(intent)
                } else {
                    Toast.makeText(this, getString(R.string.doacoes_app_nao_instalado, appName), Toast.LENGTH_SHORT)
                        .show()
                }
            } else {
                Toast.makeText(this, getString(R.string.doacoes_app_nao_instalado, appName), Toast.LENGTH_SHORT)
                    .show()
            }
        } else {
            if (link.isNotEmpty()) {
                browse(link)
            } else {
                Toast.makeText(this, getString(R.string.doacoes_app_nao_instalado, appName), Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, so reaching the true
     * branch means the package is installed.
     */
    private fun isAppInstalled(packageName: String): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
            true
        } catch (ignored: PackageManager.NameNotFoundException) {
            false
        }

    }

    /**
     * Returns false when the package is not found or getApplicationInfo yields null; otherwise it
     * returns ApplicationInfo.enabled.
     */
    private fun isAppEnabled(packageName: String): Boolean {
        var appstatus = false
        try {
            appstatus = packageManager.getApplicationInfo(packageName, 0)?.enabled ?: false
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return appstatus
    }
}
