package br.com.ixnorio.igreja.utils

import android.content.Context
import android.graphics.Color
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import br.com.ixnorio.igreja.R
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

// Toolbar escura (fundo colorPrimary, texto branco) com o botao de voltar.
fun initDarkToolbar(activity: AppCompatActivity, toolbar: Toolbar, title: String? = "") {
    initToolbar(activity, toolbar, title)
    toolbar.setTitleTextColor(Color.WHITE)
    toolbar.navigationIcon?.setTint(Color.WHITE)
}

@JvmName("initDarkToolbarReceiver")
fun AppCompatActivity.initDarkToolbar(toolbar: Toolbar, title: String? = "") = initDarkToolbar(this, toolbar, title)

fun initToolbar(activity: AppCompatActivity, toolbar: Toolbar, title: String?) {
    activity.setSupportActionBar(toolbar)
    activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    // o titulo da activity e o que a action bar (a toolbar) mostra; a toolbar recebe-o tambem numa segunda chamada
    activity.title = title ?: ""
    toolbar.title = title ?: ""
    toolbar.setNavigationOnClickListener { activity.onBackPressed() }
}

// Dia da semana como em Culto.Recorrencia (0 = Domingo ... 6 = Sabado); fora disso, "".
fun Int.mapIntToDia(context: Context): String {
    val dia = when (this) {
        0 -> R.string.dia_domingo
        1 -> R.string.dia_segunda
        2 -> R.string.dia_terca
        3 -> R.string.dia_quarta
        4 -> R.string.dia_quinta
        5 -> R.string.dia_sexta
        6 -> R.string.dia_sabado
        else -> return ""
    }
    return context.getString(dia)
}

@JvmName("mapIntToDiaCall")
fun mapIntToDia(dia: Int, context: Context): String = dia.mapIntToDia(context)

// Campo da carteirinha: em maiusculas, ou "-" quando vazio.
fun String?.textToCarteirinha(): String =
    if (this.isNullOrBlank()) "-" else this.trim().toUpperCase(Locale.getDefault())

// Valor na moeda da igreja (IgrejaInfo.moeda); sem moeda valida, na moeda do aparelho.
fun Float.prettyPrice(context: Context): String {
    val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
    val moeda = Prefs(context).getInfoIgreja()?.moeda
    if (!moeda.isNullOrEmpty()) {
        try {
            format.currency = Currency.getInstance(moeda)
        } catch (e: IllegalArgumentException) {
        }
    }
    return format.format(this)
}

// CPF valido: 11 digitos (a mascara e ignorada), nao todos iguais, e os dois digitos verificadores.
fun isValidCPF(cpf: String): Boolean {
    val digitos = cpf.filter { it.isDigit() }.map { it - '0' }
    if (digitos.size != 11 || digitos.distinct().size == 1) return false
    for (n in 9..10) {
        val soma = (0 until n).sumBy { digitos[it] * (n + 1 - it) }
        val dv = (soma * 10 % 11) % 10
        if (dv != digitos[n]) return false
    }
    return true
}
