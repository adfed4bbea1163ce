/*
 * Turns phone numbers into one "+digits" form so that stored and typed numbers compare equal.
 * normalizePhoneNumber first picks a country code, then dropTrunkZero strips a trunk zero after
 * the longest dial code from CountryCodes that the number starts with.
 */
package com.calnetor.utils

/**
 * Phone number helpers. Numbers are stored and compared in one international form, "+" followed by
 * digits; Bangladesh (+880) is the default country for numbers typed without a country code.
 */
object ContactsHelper {

    private const val DEFAULT_DIAL_CODE = "+880"

    /**
     * Normalizes a typed or stored number. Spaces, dashes, brackets and other symbols are dropped;
     * "00" before a country code becomes "+"; a national number ("01712345678" or "1712345678")
     * gets +880; "8801712345678" gets its "+". A trunk "0" typed after a known country code is
     * dropped, so "+880 01712-345678" gives "+8801712345678". Text without digits gives "".
     */
    fun normalizePhoneNumber(phoneNumber: String): String {
        val trimmed = phoneNumber.trim()
        val digits = trimmed.filter { it.isDigit() }
        if (digits.isEmpty()) return ""

        // The cases are tried in order, and "00" must be tested before the single "0" case.
        // "8801712345678" (13 digits) takes the third case. A string starting with "880" but
        // shorter than 12 digits falls through to the national cases.
        val international = when {
            trimmed.startsWith("+") -> "+$digits"
            digits.startsWith("00") -> "+" + digits.removePrefix("00")
            digits.startsWith("880") && digits.length >= 12 -> "+$digits"
            digits.startsWith("0") -> DEFAULT_DIAL_CODE + digits.removePrefix("0")
            else -> DEFAULT_DIAL_CODE + digits
        }
        return dropTrunkZero(international)
    }

    // Italy keeps its leading 0 after the country code, so it is left as typed.
    private fun dropTrunkZero(number: String): String {
        // The longest matching code wins. A number that matches no listed code is returned
        // unchanged.
        val dialCode = CountryCodes.countries
            .map { it.dialCode }
            .filter { number.startsWith(it) }
            .maxByOrNull { it.length } ?: return number
        if (dialCode == "+39") return number
        val rest = number.substring(dialCode.length)
        // trimStart removes every leading zero, so "+88000171" becomes "+880171".
        return if (rest.startsWith("0")) dialCode + rest.trimStart('0') else number
    }
}
