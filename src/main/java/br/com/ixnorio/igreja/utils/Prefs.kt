/*
 * Keeps the app's local settings and cached objects in one private SharedPreferences file. Simple
 * values (tokens, link, click id, notification and push-topic flags, device id, candle flag) are
 * stored directly under fixed keys. Usuario, Versiculo, IgrejaInfo and Carteirinha are stored as
 * JSON strings through a new Jackson ObjectMapper on each call. An object getter returns null when
 * its key is missing or empty, and passing null to an object setter removes the key. Setting
 * usuario also writes or clears the carteirinha, so the two stored values change together.
 */
package br.com.ixnorio.igreja.utils

import android.content.Context
import android.content.SharedPreferences

import br.com.ixnorio.igreja.carteirinha.Carteirinha
import br.com.ixnorio.igreja.conta.Usuario
import br.com.ixnorio.igreja.igreja.IgrejaInfo
import br.com.ixnorio.igreja.main.Versiculo

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule

import java.io.IOException

class Prefs(val context: Context) {

    /**
     * Name of the preferences file on disk; changing it makes every previously saved value
     * unreachable.
     */
    private val PREFS_FILENAME = "com.ixnorio.igreja"

    /**
     * MODE_PRIVATE: only this app can read the file.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, Context.MODE_PRIVATE)

    /**
     * Key strings are persisted, so they must stay exactly as written, spelling included; renaming
     * one makes existing installs lose that value.
     */
    private val KEY_USUARIO = "usuario"
    private val KEY_TOKEN = "token"
    private val KEY_REFRESH_TOKEN = "refres_token"
    private val KEY_LINK = "link_youtube"
    private val KEY_ONCLICK_ID = "onClick_id"
    private val KEY_EXPIRATION_DATE_TOKEN = "expiration"
    private val KEY_NOTIFICATION_AOVIVO = "notifications_aovivo"
    private val KEY_NOTIFICATION_EVENTOS = "notifications_eventos"
    private val KEY_NOTIFICATION_NOTICIAS = "notifications_noticias"
    private val KEY_ENVIOU_TOKEN = "prime_topicos_token"
    private val KEY_INSCRITO_TOPICOS_ALL = "prime_topicos_default"
    private val KEY_INSCRITO_TOPICOS_VIDEOS = "prime_topicos_videos"
    private val KEY_INSCRITO_TOPICOS_EVENTOS = "prime_topicos_eventos"
    private val KEY_INSCRITO_TOPICOS_NOTICIAS = "prime_topicos_noticias"
    private val KEY_INSCRITO_TOPICOS_EMAIL = "prime_topicos_email"
    private val KEY_INSCRITO_TOPICOS_EMAIL_UNSUBSCRIBE = "prime_topicos_email_unsub"
    private val KEY_DEVICE_UUID = "androide_device_id_notification"
    private val KEY_CARTEIRINHA = "carteirinha_usuario"
    private val KEY_VELA_ACESA = "vela_acesa"
    private val KEY_VERSICULO = "verisculo_palavra_dia"
    private val KEY_INFO_IGREJA = "info_igreja"

    /**
     * The getter parses the stored JSON with unknown properties ignored, so extra fields in the
     * text don't fail the read; malformed JSON still throws a Jackson exception to the caller.
     */
    var usuario: Usuario?
        get() {
            val json = prefs.getString(KEY_USUARIO, "") ?: ""
            return if (json.isNotEmpty()) {
                ObjectMapper()
                    .registerKotlinModule()
                    .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                    .readValue(json, Usuario::class.java)
            } else {
                null
            }
        }
        set(usuario) {
            // The carteirinha is written before the user and follows it: a null usuario, or a
            // usuario whose carteirinha is null, removes any carteirinha saved earlier through
            // setCarteirinha.
            setCarteirinha(usuario?.carteirinha)

            if (usuario != null) {
                val json = ObjectMapper()
                    .registerKotlinModule()
                    .writeValueAsString(usuario)

                // apply() updates the in-memory map at once and writes to disk in the background,
                // so a getter called right after sees the new value.
                prefs.edit().putString(KEY_USUARIO, json).apply()

            } else {
                prefs.edit().remove(KEY_USUARIO).apply()

            }
        }

    /**
     * Returns "" rather than null when no token is stored, so callers test isEmpty() instead of
     * null.
     */
    fun getToken(): String = prefs.getString(KEY_TOKEN, "") ?: ""

    fun setToken(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()

    fun getRefreshToken(): String = prefs.getString(KEY_REFRESH_TOKEN, "") ?: ""

    fun setRefreshToken(refreshToken: String) = prefs.edit().putString(KEY_REFRESH_TOKEN, refreshToken).apply()

    /**
     * Unlike the token getters, this one returns null when no link has been saved.
     */
    fun getYoutube(): String? = prefs.getString(KEY_LINK, null)

    fun setYoutube(link: String) = prefs.edit().putString(KEY_LINK, link).apply()

    /**
     * 0 when no id has ever been stored.
     */
    fun getOnCLickID(): Int = prefs.getInt(KEY_ONCLICK_ID, 0)

    fun setOnCLickID(onClickID: Int) = prefs.edit().putInt(KEY_ONCLICK_ID, onClickID).apply()

    /**
     * The notification toggles default to true, so every channel counts as enabled until the user
     * turns it off.
     */
    fun getNotificacaoAoVivo(): Boolean = prefs.getBoolean(KEY_NOTIFICATION_AOVIVO, true)

    fun setNotificacaoAoVivo(channel: Boolean) = prefs.edit().putBoolean(KEY_NOTIFICATION_AOVIVO, channel).apply()

    fun getNotificacaoEventos(): Boolean = prefs.getBoolean(KEY_NOTIFICATION_EVENTOS, true)

    fun setNotificacaoEventos(channel: Boolean) = prefs.edit().putBoolean(KEY_NOTIFICATION_EVENTOS, channel).apply()

    fun getNotificacaoNoticias(): Boolean = prefs.getBoolean(KEY_NOTIFICATION_NOTICIAS, true)

    fun setNotificacaoNoticias(channel: Boolean) =
        prefs.edit().putBoolean(KEY_NOTIFICATION_NOTICIAS, channel).apply()

     @Throws(IOException::class)
     fun getVersiculo(): Versiculo? {
         val json = prefs.getString(KEY_VERSICULO, "") ?: ""
         return if (json.isNotEmpty()) {
             ObjectMapper().registerKotlinModule().readValue(json, Versiculo::class.java)
         } else {
             null
         }
     }

     fun setVersiculo(versiculo: Versiculo?) {
         if (versiculo != null) {
             val json = ObjectMapper()
                 .registerKotlinModule()
                 .writeValueAsString(versiculo)

             prefs.edit().putString(KEY_VERSICULO, json).apply()
         } else {
             prefs.edit().remove(KEY_VERSICULO).apply()

         }
     }

    /**
     * Same pattern as usuario: empty or missing key gives null, unknown JSON fields are ignored.
     */
    fun getInfoIgreja(): IgrejaInfo? {
        val json = prefs.getString(KEY_INFO_IGREJA, "") ?: ""
        return if (json.isNotEmpty()) {
            ObjectMapper()
                .registerKotlinModule()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(json, IgrejaInfo::class.java)
        } else {
            null
        }
    }

    fun setInfoIgreja(igreja: IgrejaInfo?) {
        if (igreja != null) {
            val json = ObjectMapper()
                .registerKotlinModule()
                .writeValueAsString(igreja)

            prefs.edit().putString(KEY_INFO_IGREJA, json).apply()
        } else {
            prefs.edit().remove(KEY_INFO_IGREJA).apply()

        }
    }

    /**
     * The push flags default to false, so on a fresh install the token counts as not sent and no
     * topic as subscribed.
     */
    fun getPrimePushEnviouToken(): Boolean = prefs.getBoolean(KEY_ENVIOU_TOKEN, false)

    fun setPrimePushEnviouToken(channel: Boolean) =
        prefs.edit().putBoolean(KEY_ENVIOU_TOKEN, channel).apply()

    fun getPrimePushTopicoAll(): Boolean = prefs.getBoolean(KEY_INSCRITO_TOPICOS_ALL, false)

    fun setPrimePushTopicoAll(channel: Boolean) =
        prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_ALL, channel).apply()

    fun getPrimePushTopicoVideos(): Boolean = prefs.getBoolean(KEY_INSCRITO_TOPICOS_VIDEOS, false)

    fun setPrimePushTopicoVideos(channel: Boolean) =
        prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_VIDEOS, channel).apply()

    fun getPrimePushTopicoEventos(): Boolean = prefs.getBoolean(KEY_INSCRITO_TOPICOS_EVENTOS, false)

    fun setPrimePushTopicoEventos(channel: Boolean) =
        prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_EVENTOS, channel).apply()

    fun getPrimePushTopicoNoticias(): Boolean = prefs.getBoolean(KEY_INSCRITO_TOPICOS_NOTICIAS, false)

    fun setPrimePushTopicoNoticias(channel: Boolean) =
        prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_NOTICIAS, channel).apply()

    fun getPrimePushTopicoEmail(): Boolean = prefs.getBoolean(KEY_INSCRITO_TOPICOS_EMAIL, false)

    fun setPrimePushTopicoEmail(channel: Boolean) =
        prefs.edit().putBoolean(KEY_INSCRITO_TOPICOS_EMAIL, channel).apply()

    /**
     * Empty string when no e-mail is waiting to be unsubscribed.
     */
    fun getPrimePushEmailToUnsubscribe(): String = prefs.getString(KEY_INSCRITO_TOPICOS_EMAIL_UNSUBSCRIBE, "") ?: ""

    fun setPrimePushEmailToUnsubscribe(email: String) =
        prefs.edit().putString(KEY_INSCRITO_TOPICOS_EMAIL_UNSUBSCRIBE, email).apply()

    fun getAndroidDeviceUUID(): String? = prefs.getString(KEY_DEVICE_UUID, null)

    /**
     * SharedPreferences treats putString with a null value as remove, so passing null makes
     * getAndroidDeviceUUID return null again.
     */
    fun setAndroidDeviceUUID(uuid: String?) = prefs.edit().putString(KEY_DEVICE_UUID, uuid).apply()

    fun getCarteirinha(): Carteirinha? {
        val json = prefs.getString(KEY_CARTEIRINHA, "") ?: ""
        return if (json.isNotEmpty()) {
            ObjectMapper()
                    .registerKotlinModule()
                .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
                .readValue(json, Carteirinha::class.java)
        } else {
            null
        }
    }

    /**
     * Also called from the usuario setter, which passes the user's carteirinha or null.
     */
    fun setCarteirinha(carteirinha: Carteirinha?) {
        if (carteirinha != null) {
            val json = ObjectMapper()
                .registerKotlinModule()
                .writeValueAsString(carteirinha)

            prefs.edit().putString(KEY_CARTEIRINHA, json).apply()

        } else {
            prefs.edit().remove(KEY_CARTEIRINHA).apply()

        }
    }

    /**
     * false when never set.
     */
    fun getVelaAcesa(): Boolean = prefs.getBoolean(KEY_VELA_ACESA, false)

    fun setVelaAcesa(acesa: Boolean) = prefs.edit().putBoolean(KEY_VELA_ACESA, acesa).apply()

}
