/*
 * Encrypts and decrypts phone numbers with AES-GCM, hashes them with SHA-256, hashes and checks
 * PINs with salted PBKDF2, flags numbers whose digits follow simple patterns, and applies a 30-day
 * change cooldown. Encryption and decryption share one key and one layout: a 12-byte IV, then
 * ciphertext and tag, all Base64-encoded. The text from hashSecret is parsed again by
 * matchesSecret. isSuspiciousPhoneNumber normalizes the number, then runs three digit checks in
 * turn.
 */
package com.calnetor.utils

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Security utilities for phone number encryption
 */
object SecurityUtils {
    
    /**
     * The bytes of this string are used directly as the AES key, so their count must be 16, 24 or
     * 32, or cipher init throws and the input is returned.
     */
    private const val ENCRYPTION_KEY = "REPLACE_WITH_KEY"
    
    /**
     * Encrypt phone number using AES-GCM; the random 12-byte IV leads the result
     */
    fun encryptPhoneNumber(phoneNumber: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val secretKey = SecretKeySpec(ENCRYPTION_KEY.toByteArray(), "AES")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            
            // No IV is passed, so init creates a random one, which decryption reads as the first
            // 12 bytes. For an 11-digit number the result is 12 + 11 + 16 tag bytes = 39 bytes
            // before Base64.
            val encryptedBytes = cipher.iv + cipher.doFinal(phoneNumber.toByteArray())
            Base64.encodeToString(encryptedBytes, Base64.DEFAULT)
        } catch (e: Exception) {
            // If encryption fails, return original (fallback)
            phoneNumber
        }
    }
    
    /**
     * Decrypt phone number using AES
     */
    fun decryptPhoneNumber(encryptedPhone: String): String {
        return try {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            val secretKey = SecretKeySpec(ENCRYPTION_KEY.toByteArray(), "AES")
            val decodedBytes = Base64.decode(encryptedPhone, Base64.DEFAULT)
            // Reads the IV back from the first 12 decoded bytes and expects a 128-bit tag,
            // matching encryptPhoneNumber.
            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, decodedBytes, 0, 12))
            
            // A wrong key, altered bytes or input shorter than 12 bytes throws here, so the caller
            // gets the input string back unchanged.
            val decryptedBytes = cipher.doFinal(decodedBytes, 12, decodedBytes.size - 12)
            String(decryptedBytes)
        } catch (e: Exception) {
            // If decryption fails, return as-is (fallback)
            encryptedPhone
        }
    }
    
    /**
     * Hash phone number with SHA-256 (one-way)
     */
    fun hashPhoneNumber(phoneNumber: String): String {
        return try {
            val digest = java.security.MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(phoneNumber.toByteArray())
            // Each byte becomes two lowercase hex digits, giving 64 characters.
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            phoneNumber // Fallback
        }
    }
    
    /**
     * Salted, slow hash of a PIN or code (PBKDF2), stored as "salt:hash" in hex
     */
    fun hashSecret(secret: String, salt: ByteArray = ByteArray(16).also { SecureRandom().nextBytes(it) }): String {
        // 10,000 iterations with a 256-bit output, so the hash is 32 bytes. With the default salt,
        // each call draws 16 new random bytes, so the same secret gives a different result each
        // time.
        val spec = PBEKeySpec(secret.toCharArray(), salt, 10_000, 256)
        val hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        // A 16-byte salt gives 32 hex characters, then ':', then 64 hex characters.
        return salt.joinToString("") { "%02x".format(it) } + ":" + hash.joinToString("") { "%02x".format(it) }
    }

    /**
     * Whether [secret] gives [stored], a value made by hashSecret
     */
    fun matchesSecret(secret: String, stored: String): Boolean {
        // If there is no ':', the default "" is returned and the match fails.
        val salt = stored.substringBefore(":", "")
        if (salt.isEmpty()) return false
        // Parses the hex salt back into bytes ("ff" → 255 → -1) and re-hashes. Then it compares
        // the whole "salt:hash" string. A salt with non-hex characters or an odd length throws
        // here.
        return hashSecret(secret, salt.chunked(2).map { it.toInt(16).toByte() }.toByteArray()) == stored
    }

    /**
     * Check if phone number is suspicious (123456, 111111, etc.)
     */
    fun isSuspiciousPhoneNumber(phoneNumber: String): Boolean {
        val cleaned = ContactsHelper.normalizePhoneNumber(phoneNumber)
        // Every "+880" in the string is removed before the digit checks.
        val digits = cleaned.replace("+880", "")
        
        // Check for repeated digits (111111, 222222, etc.)
        if (digits.all { it == digits[0] }) {
            // This is also reached for an empty string, because all() on an empty string is true
            // without reading digits[0].
            return true
        }
        
        // Check for sequential digits (123456, 234567, etc.)
        if (isSequentialNumber(digits)) {
            return true
        }
        
        // Check for obvious patterns
        if (hasRepeatedPattern(digits)) {
            return true
        }
        
        return false
    }
    
    private fun isSequentialNumber(number: String): Boolean {
        if (number.length < 5) return false
        
        // Checks each 5-digit window for an ascending run. For example, "1712345999" matches
        // "12345" at index 2.
        for (i in 0..number.length - 5) {
            val seq = number.substring(i, i + 5)
            when (seq) {
                "01234", "12345", "23456", "34567", "45678", "56789" -> return true
            }
        }
        return false
    }
    
    private fun hasRepeatedPattern(number: String): Boolean {
        // Check for patterns like 121212, 123123, etc.
        if (number.length < 6) return false
        
        for (patternLength in 2..4) {
            for (i in 0 until number.length - patternLength * 2) {
                val pattern = number.substring(i, i + patternLength)
                val next = number.substring(i + patternLength, i + patternLength * 2)
                if (pattern == next) {
                    // Found a repeating pattern
                    // Check if it continues
                    var matches = 2
                    var pos = i + patternLength * 2
                    while (pos + patternLength <= number.length) {
                        val nextPattern = number.substring(pos, pos + patternLength)
                        if (nextPattern == pattern) {
                            matches++
                            pos += patternLength
                        } else {
                            break
                        }
                    }
                    // A block must appear three times in a row. For "121212" with block length 2,
                    // i=0 finds "12" at 0, 2 and 4.
                    if (matches >= 3) return true
                }
            }
        }
        return false
    }
    
    /**
     * Check if phone number can be changed (30-day cooldown)
     */
    fun canChangePhoneNumber(lastChangeTimestamp: Long): Pair<Boolean, String> {
        if (lastChangeTimestamp == 0L) return Pair(true, "")
        
        val currentTime = System.currentTimeMillis()
        // Integer division drops partial days, so 29.9 elapsed days count as 29 and the message
        // says 1 day remains.
        val daysSinceLastChange = (currentTime - lastChangeTimestamp) / 86400000
        val cooldownDays = 30
        
        return if (daysSinceLastChange >= cooldownDays) {
            Pair(true, "")
        } else {
            val daysRemaining = cooldownDays - daysSinceLastChange
            Pair(false, "You can change your phone number after $daysRemaining days")
        }
    }
}
