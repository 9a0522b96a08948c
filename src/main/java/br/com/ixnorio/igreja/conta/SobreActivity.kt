/*
 * Shows the app name and the installed versionName, read from PackageManager for this package,
 * under a dark toolbar.
 */
package br.com.ixnorio.igreja.conta

import android.os.Bundle
import br.com.ixnorio.igreja.R
import br.com.ixnorio.igreja.utils.BaseActivity
import br.com.ixnorio.igreja.utils.initDarkToolbar
import kotlinx.android.synthetic.main.activity_sobre.*

// O nome e a versao do app.
class SobreActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sobre)

        initDarkToolbar(this, toolbar, getString(R.string.sobre_titulo))

        nome.text = getString(R.string.app_name)
        versao.text = getString(R.string.conta_configuracoes_versao, packageManager.getPackageInfo(packageName, 0).versionName)
    }
}
