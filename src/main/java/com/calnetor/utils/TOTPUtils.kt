/*
 * Generates and checks time-based one-time codes. A random 20-byte secret is handed out as Base32
 * text, and each code or check decodes it back to bytes and runs generateTOTP on the count of
 * whole 30-second periods since the Unix epoch. generateTOTP signs that count with HMAC-SHA1 and
 * cuts the result down to six decimal digits, so both sides must read the same clock period.
 */
package com.calnetor.utils

import java.nio.ByteBuffer
import java.security.SecureRandom
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.experimental.or
import kotlin.math.pow

object TOTPUtils {
    private const val PERIOD = 30 // Zaman dilimi 30 saniye
    private const val DIGITS = 6 // 6 haneli kod
    private const val ALGORITHM = "HmacSHA1"
    private val BASE32_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"

    fun generateSecretKey(): String {
        val random = SecureRandom()
        val bytes = ByteArray(20)
        random.nextBytes(bytes)
        return toBase32(bytes)
    }

    fun getTOTPCode(secret: String): String {
        val key = fromBase32(secret)
        // Integer division floors the time, so 95,000 ms gives 95 s and index 3, and every moment
        // inside one 30-second window yields the same code.
        val timeIndex = System.currentTimeMillis() / 1000 / PERIOD
        return generateTOTP(key, timeIndex)
    }

    fun verifyCode(secret: String, code: String): Boolean {
        // Only a six-character code can equal the zero-padded output, so any other length is
        // rejected before any HMAC work.
        if (secret.isEmpty() || code.length != DIGITS) return false
        
        val key = fromBase32(secret)
        val currentTimeIndex = System.currentTimeMillis() / 1000 / PERIOD
        
        // Check current, previous and next interval to allow for some clock drift
        for (i in -1..1) {
            val generatedCode = generateTOTP(key, currentTimeIndex + i)
            if (generatedCode == code) return true
        }
        
        return false
    }

    private fun generateTOTP(key: ByteArray, timeIndex: Long): String {
        // The counter is written as 8 big-endian bytes, the message that gets signed.
        val data = ByteBuffer.allocate(8).putLong(timeIndex).array()
        val mac = Mac.getInstance(ALGORITHM)
        mac.init(SecretKeySpec(key, ALGORITHM))
        val hash = mac.doFinal(data)
        
        // The low four bits of the last hash byte pick an offset from 0 to 15, so the four bytes
        // read from there stay inside SHA-1's 20-byte hash.
        val offset = (hash[hash.size - 1].toInt() and 0xf)
        // Clearing the sign bit keeps the modulo below non-negative, so 1234567890 % 1000000 gives
        // 567890.
        val truncatedHash = ByteBuffer.wrap(hash, offset, 4).int and 0x7fffffff
        val otp = truncatedHash % 10.0.pow(DIGITS.toDouble()).toInt()
        
        // Leading zeros are kept, so 42 becomes "000042".
        return otp.toString().padStart(DIGITS, '0')
    }

    private fun toBase32(input: ByteArray): String {
        val base32 = StringBuilder((input.size + 7) * 8 / 5)
        var i = 0
        var index = 0
        var digit: Int
        var currByte: Int
        var nextByte: Int
        
        while (i < input.size) {
            // Bytes are signed, so adding 256 maps -1 to 255.
            currByte = if (input[i] >= 0) input[i].toInt() else input[i] + 256
            
            // index is the bit position already used in the current byte; above 3, fewer than five
            // bits remain, so at index 5 the low three bits shift left by 2 and take the top two
            // bits of the next byte, which counts as 0 past the end.
            if (index > 3) {
                nextByte = if (i + 1 < input.size) {
                    if (input[i + 1] >= 0) input[i + 1].toInt() else input[i + 1] + 256
                } else 0
                
                digit = currByte and (0xFF shr index)
                index = (index + 5) % 8
                digit = (digit shl index) or (nextByte shr (8 - index))
                i++
            } else {
                digit = (currByte shr (8 - (index + 5))) and 0x1F
                index = (index + 5) % 8
                if (index == 0) i++
            }
            base32.append(BASE32_CHARS[digit])
        }
        return base32.toString()
    }

    private fun fromBase32(input: String): ByteArray {
        val base32 = input.uppercase()
        // Floor division drops leftover bits, so 32 characters decode to 20 bytes.
        val bytes = ByteArray(base32.length * 5 / 8)
        var i = 0
        var index = 0
        var offset = 0
        
        while (i < base32.length) {
            // Characters outside the alphabet are skipped without moving index or offset.
            val lookup = BASE32_CHARS.indexOf(base32[i])
            if (lookup == -1) {
                i++
                continue
            }
            
            val digit = lookup
            // index counts bits already filled in bytes[offset]; at most 3 means the five new bits
            // fit, and landing on 0 means the byte is complete.
            if (index <= 3) {
                index = (index + 5) % 8
                if (index == 0) {
                    bytes[offset] = bytes[offset] or digit.toByte()
                    offset++
                } else {
                    bytes[offset] = bytes[offset] or (digit shl (8 - index)).toByte()
                }
            } else {
                // The digit is split: its high bits finish the current byte, and its low bits,
                // shifted up and truncated by toByte, start the next byte if one exists.
                index = (index + 5) % 8
                bytes[offset] = bytes[offset] or (digit shr index).toByte()
                offset++
                if (offset < bytes.size) {
                    bytes[offset] = bytes[offset] or (digit shl (8 - index)).toByte()
                }
            }
            i++
        }
        return bytes
    }
}
