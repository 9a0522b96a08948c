/*
 * Walks from the clicked view's context through ContextWrapper base contexts to the hosting
 * FragmentActivity. It then dismisses the dialog of every WebViewFragmentChat directly in that
 * activity's fragment manager. If no activity is found, nothing happens.
 */
package br.com.ixnorio.igreja.utils

import android.content.ContextWrapper
import android.view.View
import androidx.fragment.app.FragmentActivity

class BtnChatCloseClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        var context = v?.context
        while (context is ContextWrapper && context !is FragmentActivity) context = context.baseContext
        (context as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filterIsInstance<WebViewFragmentChat>()
            ?.forEach { it.fecharDialog() }
    }
}
