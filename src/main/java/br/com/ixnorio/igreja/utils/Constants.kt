/*
 * Shared constants: the site base url, menu item keys, payment method codes, gateway ids,
 * registration status strings, and a request code with its extra key. SITE_URL is a getter, so the
 * system property is read on every access and falls back to the default when unset.
 */
package br.com.ixnorio.igreja.utils

class Constants {
    companion object {
        // Sem barra no fim e sem caminho; os links compartilhados acrescentam "/" eles mesmos.
        val SITE_URL: String
            get() = System.getProperty("igreja.site_url", "http://localhost:8080")

        const val KEY_MAPS = "<MAPS_API_KEY>"

        const val MENU_AOVIVO = "aovivo"
        const val MENU_BIBLIA = "biblia"
        const val MENU_CELULA = "celula"
        const val MENU_CULTO = "culto"
        const val MENU_DEVOCIONAL = "devocional"
        const val MENU_DOACOES = "doacoes"
        const val MENU_EVENTOS = "eventos"
        const val MENU_FACEBOOK = "facebook"
        const val MENU_IGREJA = "igreja"
        const val MENU_INSTAGRAM = "instagram"
        const val MENU_LOCAIS = "locais"
        const val MENU_MINISTERIOS = "ministerios"
        const val MENU_MURAL = "mural"
        const val MENU_NOTICIAS = "noticias"
        const val MENU_PLANO = "plano"
        const val MENU_PODCAST = "podcast"
        /**
         * Unlike the other menu keys, this one ends with an underscore.
         */
        const val MENU_PODCAST_ANCHOR = "podcast_anchor_"
        const val MENU_RADIO = "radio"
        const val MENU_RADIO_MAANAIM = "radio_maanaim"
        const val MENU_VELA = "vela"
        const val MENU_VIDEOS = "videos"

        const val METODO_CARTAO = "CARTAO"
        const val METODO_BOLETO = "BOLETO"
        const val METODO_DINHEIRO = "DINHEIRO"
        const val METODO_TRANSFERENCIA = "TRANSFERENCIA"
        const val METODO_PICPAY = "PICPAY"

        /**
         * Gateway ids are numbers, unlike the string codes around them.
         */
        const val GATEWAY_WIRECARD = 1
        const val GATEWAY_CARDCONNECT = 2

        const val INSCRICAO_STATUS_APPROVED = "APPROVED"
        const val INSCRICAO_STATUS_PENDING = "PENDING"
        const val INSCRICAO_STATUS_BOLETO = "BOLETO"
        const val INSCRICAO_STATUS_PICPAY = "PICPAY"
        const val INSCRICAO_STATUS_DINHEIRO = "DINHEIRO"

        /**
         * A request code and an extra key; both sides must use these same values for them to
         * match.
         */
        const val REQUEST_ERRO_PAGAMENTO = 778
        const val EXTRA_STATUS = "status"
    }
}
