/*
 * A home menu entry with its code, Portuguese and English names, URL, and nullable flags for web
 * view and required login.
 */
package br.com.ixnorio.igreja.main

data class ItemMenu(
    val codigo: String?,
    val nomePortuguesBrasil: String?,
    val nomeIngles: String?,
    val url: String?,
    val flagWebView: Boolean?,
    val flagRequerAutenticacao: Boolean?
)
