package com.calnetor.utils

import android.content.Context
import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec
import javax.crypto.Cipher

/**
 * End-to-end encryption of message text with an RSA key pair kept on this install.
 *
 * A stored encrypted message reads "E2EE:::<for receiver>:::<for sender>": each part is the Base64
 * RSA/ECB/PKCS1Padding ciphertext of the UTF-8 text under the public key of the user who reads that
 * part (the receiver's publicKey from their user document, and the sender's own key). The pair is
 * created once and kept in the app's private SharedPreferences; the public key is published as
 * Base64 of its X.509 encoding.
 */
object E2EEUtils {

    private const val PREFIX = "E2EE:::"
    private const val SEPARATOR = ":::"
    private const val PREFS_NAME = "E2EEKeys"
    private const val KEY_PUBLIC = "public_key"
    private const val KEY_PRIVATE = "private_key"
    private const val KEY_SIZE = 2048
    private const val TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    const val LOCKED_TEXT = "\uD83D\uDD12 Encrypted Message"

    private var cachedPrivateKey: PrivateKey? = null

    /**
     * Creates and stores a key pair unless one is already stored. Does nothing when the
     * application context is not available yet.
     */
    @Synchronized
    fun generateKeysIfNeeded() {
        val prefs = prefs() ?: return
        if (prefs.contains(KEY_PUBLIC) && prefs.contains(KEY_PRIVATE)) return

        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(KEY_SIZE)
        val pair = generator.generateKeyPair()
        prefs.edit()
            .putString(KEY_PUBLIC, Base64.encodeToString(pair.public.encoded, Base64.NO_WRAP))
            .putString(KEY_PRIVATE, Base64.encodeToString(pair.private.encoded, Base64.NO_WRAP))
            .apply()
        cachedPrivateKey = pair.private
    }

    /**
     * This install's public key, or "" when no key pair exists yet.
     */
    fun getPublicKeyBase64(): String {
        return prefs()?.getString(KEY_PUBLIC, "") ?: ""
    }

    /**
     * Decrypts one Base64 part with this install's private key. Returns null when there is no key
     * or the part was not encrypted for this key.
     */
    fun decrypt(encrypted: String): String? {
        return try {
            val key = privateKey() ?: return null
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key)
            val bytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT))
            String(bytes, Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Readable text of a stored message. Plain text comes back unchanged; for an encrypted one the
     * sender reads the third part and the receiver the second. A part that is missing or cannot
     * be decrypted gives "🔒 Encrypted Message".
     */
    fun decryptFormatted(text: String, isSender: Boolean): String {
        if (!isEncrypted(text)) return text
        val parts = text.split(SEPARATOR)
        if (parts.size < 3) return LOCKED_TEXT
        val part = if (isSender) parts[2] else parts[1]
        if (part.isEmpty()) return LOCKED_TEXT
        return decrypt(part) ?: LOCKED_TEXT
    }

    fun isEncrypted(text: String): Boolean = text.startsWith(PREFIX)

    @Synchronized
    private fun privateKey(): PrivateKey? {
        cachedPrivateKey?.let { return it }
        val encoded = prefs()?.getString(KEY_PRIVATE, null) ?: return null
        val key = KeyFactory.getInstance("RSA")
            .generatePrivate(PKCS8EncodedKeySpec(Base64.decode(encoded, Base64.DEFAULT)))
        cachedPrivateKey = key
        return key
    }

    /**
     * The callers pass no Context, so the running application's context is taken from the
     * framework's current-application hook.
     */
    private fun prefs(): android.content.SharedPreferences? {
        val context = try {
            Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication")
                .invoke(null) as? Context
        } catch (e: Exception) {
            null
        } ?: return null
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }
}
