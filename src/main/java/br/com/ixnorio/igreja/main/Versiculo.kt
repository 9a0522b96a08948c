package br.com.ixnorio.igreja.main

// Prefs le o versiculo sem ignorar campos desconhecidos: estes sao exatamente os campos que o backend envia.
data class Versiculo(val id: Int, val texto: String?, val referencia: String?)
