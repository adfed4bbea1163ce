/*
 * Lets the user find another account by phone number, @username or a 2448-prefixed numeric ID,
 * then opens that account's profile. The search button sorts the trimmed input into one of three
 * equality queries on the Firestore users collection. Each query disables the input through
 * setLoading, and its success or failure callback enables it again in handleSearchResult or
 * handleError. Bare phone digits get the dial code held in selectedCountryCode, which is set from
 * the default country in onCreate and replaced whenever the country picker returns a result.
 */
package com.calnetor.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.QuerySnapshot
import com.calnetor.databinding.ActivityAddContactBinding
import com.calnetor.models.User
import com.calnetor.utils.ContactsHelper
import com.calnetor.utils.CountryCodes
import com.calnetor.utils.FirebaseUtils

class AddContactActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAddContactBinding
    /**
     * Replaced in onCreate by CountryCodes.getDefaultCountry, so this starting value lasts only
     * until the activity is created.
     */
    private var selectedCountryCode = "+880"

    private val countryPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only an OK result that carries a dial_code extra changes the selection; a cancelled
            // picker leaves the previous code and flag in place.
            val dialCode = result.data?.getStringExtra("dial_code")
            if (dialCode != null) {
                selectedCountryCode = dialCode
                binding.tvCountryCode.text = dialCode
                val country = CountryCodes.getCountryByDialCode(dialCode)
                // If the dial code matches no known country, a globe is shown, and the code itself
                // is still used for searches.
                binding.tvCountryFlag.text = country?.flag ?: "🌍"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddContactBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize with default country from CountryCodes
        val defaultCountry = CountryCodes.getDefaultCountry()
        binding.tvCountryCode.text = defaultCountry.dialCode
        binding.tvCountryFlag.text = defaultCountry.flag
        selectedCountryCode = defaultCountry.dialCode

        setSupportActionBar(binding.toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            title = "Add Contact"
        }

        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.countryCodeCard.setOnClickListener {
            val intent = Intent(this, CountryPickerActivity::class.java)
            countryPickerLauncher.launch(intent)
        }

        binding.etSearchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etSearchInput.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        })

        binding.btnSmartSearch.setOnClickListener {
            val query = binding.etSearchInput.text.toString().trim()
            if (query.isEmpty()) {
                binding.etSearchInput.error = "Enter Phone, @Username, or ID"
                return@setOnClickListener
            }

            when {
                query.startsWith("@") -> {
                    // Exact match on the username after @
                    searchByUsername(query.substring(1).lowercase())
                }
                // Branch order matters: an ID needs the 2448 prefix, only digits and at least six
                // characters. So 244812 searches by ID, while 24481 and +2448123 fall through to
                // the phone branch below.
                query.startsWith("2448") && query.all { it.isDigit() } && query.length >= 6 -> {
                    // 2448-prefix ID match (2448 followed by at least 2 digits)
                    searchByUserId(query)
                }
                query.matches(Regex("^[0-9+]+$")) -> {
                    // General digits match for phone: prepend country dial code if not included
                    val fullPhoneNumber = if (query.startsWith("+")) query else selectedCountryCode + query
                    // With selectedCountryCode +880, the input 1712345678 becomes +8801712345678,
                    // and input that already starts with + is sent unchanged; a + elsewhere, as in
                    // 12+3, still passes the regex and gets the code prepended.
                    searchByPhone(fullPhoneNumber)
                }
                else -> {
                    // Default to username search
                    searchByUsername(query.lowercase())
                }
            }
        }
    }

    /**
     * Usernames must match exactly, so callers lowercase the query first, and the @ branch strips
     * the leading @ before that.
     */
    private fun searchByUsername(username: String) {
        setLoading(true)
        FirebaseUtils.firestore.collection("users")
            .whereEqualTo("username", username)
            .get()
            .addOnSuccessListener { handleSearchResult(it) }
            .addOnFailureListener { handleError(it) }
    }

    /**
     * The ID is compared as a string, and Firestore equality is type-strict, so a userIntId stored
     * as a number would not match.
     */
    private fun searchByUserId(userIntId: String) {
        setLoading(true)
        FirebaseUtils.firestore.collection("users")
            .whereEqualTo("userIntId", userIntId)
            .get()
            .addOnSuccessListener { handleSearchResult(it) }
            .addOnFailureListener { handleError(it) }
    }

    private fun searchByPhone(fullPhoneNumber: String) {
        setLoading(true)
        // The query compares the normalized form, not the raw typed text, against phoneNumber.
        val normalizedPhone = ContactsHelper.normalizePhoneNumber(fullPhoneNumber)
        FirebaseUtils.firestore.collection("users")
            .whereEqualTo("phoneNumber", normalizedPhone)
            .get()
            .addOnSuccessListener { handleSearchResult(it) }
            .addOnFailureListener { handleError(it) }
    }

    private fun handleSearchResult(documents: QuerySnapshot) {
        setLoading(false)
        if (documents.isEmpty) {
            Toast.makeText(this, "User not found. Check the username, ID, or phone number.", Toast.LENGTH_LONG).show()
        } else {
            // Only the first matching document is used and any others are ignored; a document that
            // cannot be mapped to User shows no message.
            val user = documents.documents[0].toObject(User::class.java)
            if (user != null) {
                when {
                    // The account with this fixed uid is refused even when a search finds it, and
                    // searching for yourself shows a toast instead of opening a profile.
                    user.uid == "smart_chating_official" -> {
                        Toast.makeText(this, "Cannot interact with official account here", Toast.LENGTH_SHORT).show()
                    }
                    user.uid == FirebaseUtils.getCurrentUserId() -> {
                        Toast.makeText(this, "That's you!", Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        val intent = Intent(this, ViewUserProfileActivity::class.java)
                        intent.putExtra("userId", user.uid)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    private fun handleError(e: Exception) {
        setLoading(false)
        // Only FirebaseNetworkException gets its own message; every other failure shares one
        // generic text.
        val errorMessage = when(e) {
            is FirebaseNetworkException -> "Network error. Please check your internet connection."
            else -> "Search failed. Please try again."
        }
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show()
    }

    private fun setLoading(loading: Boolean) {
        // Disabling both the button and the field while a query runs stops a second search from
        // starting before the first callback calls setLoading(false).
        binding.btnSmartSearch.isEnabled = !loading
        binding.btnSmartSearch.text = if(loading) "SEARCHING..." else "FIND USER"
        binding.etSearchInput.isEnabled = !loading
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
