/*
 * TextWatcher that rewrites an EditText as it is typed, plus static helpers that strip text to its
 * digits and lay digits over a pattern.
 */
package br.com.ixnorio.igreja.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

// Aplica o padrao ("#" = um digito) ao texto do campo enquanto e digitado.
class Mask(private val pattern: String, private val editText: EditText) : TextWatcher {

    private var atualizando = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // atualizando blocks the nested call that setText triggers from inside this method.
        if (atualizando || s == null) return
        val mascarado = mask(pattern, s.toString())
        // Only a changed result is written back, so text already in masked form does not trigger
        // setText.
        if (mascarado != s.toString()) {
            atualizando = true
            editText.setText(mascarado)
            editText.setSelection(mascarado.length)
            atualizando = false
        }
    }

    companion object {
        fun unmask(s: String): String = s.filter { it.isDigit() }

        fun mask(pattern: String, value: String?): String {
            val digitos = value?.let { unmask(it) } ?: ""
            val resultado = StringBuilder()
            var i = 0
            for (c in pattern) {
                // Stops when the digits run out, so trailing literals are not added: pattern "(##)
                // ####" with "12" gives "(12". Digits beyond the pattern's end are dropped.
                if (i >= digitos.length) break
                if (c == '#') {
                    resultado.append(digitos[i])
                    i++
                } else {
                    resultado.append(c)
                }
            }
            return resultado.toString()
        }
    }
}
