/*
 * Holds the fixed list of countries shown in pickers and answers lookups by dial code.
 * ContactsHelper reads the same list to find the dial code a number begins with. Flags are built
 * from ISO codes by flagOf when the object is initialized, not written as emoji literals.
 */
package com.calnetor.utils

/**
 * Countries offered by the country pickers, in alphabetical order, with their international dial
 * codes and flag emoji. Bangladesh (+880) is the default.
 */
object CountryCodes {

    /**
     * One picker row. As a data class, two entries with the same name, code and flag compare
     * equal.
     */
    data class Country(
        val name: String,
        val dialCode: String,
        val flag: String
    )

    /**
     * Dial codes are not unique. Canada and the United States both use "+1", and in this
     * alphabetical order Canada comes first.
     */
    val countries: List<Country> = listOf(
        Country("Afghanistan", "+93", flagOf("AF")),
        Country("Albania", "+355", flagOf("AL")),
        Country("Algeria", "+213", flagOf("DZ")),
        Country("Argentina", "+54", flagOf("AR")),
        Country("Australia", "+61", flagOf("AU")),
        Country("Austria", "+43", flagOf("AT")),
        Country("Bahrain", "+973", flagOf("BH")),
        Country("Bangladesh", "+880", flagOf("BD")),
        Country("Belgium", "+32", flagOf("BE")),
        Country("Bhutan", "+975", flagOf("BT")),
        Country("Brazil", "+55", flagOf("BR")),
        Country("Brunei", "+673", flagOf("BN")),
        Country("Cambodia", "+855", flagOf("KH")),
        Country("Canada", "+1", flagOf("CA")),
        Country("China", "+86", flagOf("CN")),
        Country("Colombia", "+57", flagOf("CO")),
        Country("Denmark", "+45", flagOf("DK")),
        Country("Egypt", "+20", flagOf("EG")),
        Country("Ethiopia", "+251", flagOf("ET")),
        Country("Finland", "+358", flagOf("FI")),
        Country("France", "+33", flagOf("FR")),
        Country("Germany", "+49", flagOf("DE")),
        Country("Ghana", "+233", flagOf("GH")),
        Country("Greece", "+30", flagOf("GR")),
        Country("Hong Kong", "+852", flagOf("HK")),
        Country("India", "+91", flagOf("IN")),
        Country("Indonesia", "+62", flagOf("ID")),
        Country("Iran", "+98", flagOf("IR")),
        Country("Iraq", "+964", flagOf("IQ")),
        Country("Ireland", "+353", flagOf("IE")),
        Country("Italy", "+39", flagOf("IT")),
        Country("Japan", "+81", flagOf("JP")),
        Country("Jordan", "+962", flagOf("JO")),
        Country("Kenya", "+254", flagOf("KE")),
        Country("Kuwait", "+965", flagOf("KW")),
        Country("Lebanon", "+961", flagOf("LB")),
        Country("Malaysia", "+60", flagOf("MY")),
        Country("Maldives", "+960", flagOf("MV")),
        Country("Mexico", "+52", flagOf("MX")),
        Country("Morocco", "+212", flagOf("MA")),
        Country("Myanmar", "+95", flagOf("MM")),
        Country("Nepal", "+977", flagOf("NP")),
        Country("Netherlands", "+31", flagOf("NL")),
        Country("New Zealand", "+64", flagOf("NZ")),
        Country("Nigeria", "+234", flagOf("NG")),
        Country("Norway", "+47", flagOf("NO")),
        Country("Oman", "+968", flagOf("OM")),
        Country("Pakistan", "+92", flagOf("PK")),
        Country("Philippines", "+63", flagOf("PH")),
        Country("Poland", "+48", flagOf("PL")),
        Country("Portugal", "+351", flagOf("PT")),
        Country("Qatar", "+974", flagOf("QA")),
        Country("Russia", "+7", flagOf("RU")),
        Country("Saudi Arabia", "+966", flagOf("SA")),
        Country("Singapore", "+65", flagOf("SG")),
        Country("South Africa", "+27", flagOf("ZA")),
        Country("South Korea", "+82", flagOf("KR")),
        Country("Spain", "+34", flagOf("ES")),
        Country("Sri Lanka", "+94", flagOf("LK")),
        Country("Sweden", "+46", flagOf("SE")),
        Country("Switzerland", "+41", flagOf("CH")),
        Country("Thailand", "+66", flagOf("TH")),
        Country("Turkey", "+90", flagOf("TR")),
        Country("United Arab Emirates", "+971", flagOf("AE")),
        Country("United Kingdom", "+44", flagOf("GB")),
        Country("United States", "+1", flagOf("US")),
        Country("Vietnam", "+84", flagOf("VN"))
    )

    /**
     * The country with this dial code ("+880"), or null when none has it. Codes shared by several
     * countries, such as "+1", give a fixed one of them: the United States for "+1".
     */
    fun getCountryByDialCode(dialCode: String): Country? {
        val code = dialCode.trim()
        // Without this rule firstOrNull would return Canada, the earlier "+1" entry. Surrounding
        // spaces are trimmed first, so " +1 " also gives the United States.
        if (code == "+1") return countries.firstOrNull { it.name == "United States" }
        // A code written without "+", such as "880", matches nothing and gives null.
        return countries.firstOrNull { it.dialCode == code }
    }

    /**
     * first throws if no entry has "+880". The list contains Bangladesh, so this returns that
     * entry.
     */
    fun getDefaultCountry(): Country = countries.first { it.dialCode == "+880" }

    // A flag emoji is the pair of regional indicator symbols for the two-letter ISO country code.
    private fun flagOf(isoCode: String): String {
        // Each letter maps to 0x1F1E6 plus its offset from 'A'. For "BD", B gives U+1F1E7 and D
        // gives U+1F1E9, and the pair renders as one flag. Lowercase input is uppercased first,
        // and characters outside A–Z are not checked.
        return isoCode.uppercase().map { String(Character.toChars(0x1F1E6 + (it - 'A'))) }.joinToString("")
    }
}
