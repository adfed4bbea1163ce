/*
 * Lets a signed-in user replace the phone number stored on their Firestore user document after
 * confirming the current one. onCreate seeds both country-code selectors with the default country,
 * then reads the stored number asynchronously into currentNumber and the old-number field. Two
 * separate picker launchers each change only their own dial code and label. The Next button builds
 * full numbers from the selected codes, checks the old one against currentNumber and that the new
 * one differs, then writes phoneNumber and closes the screen on success.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.FirebaseNetworkException
import com.calnetor.databinding.ActivityChangeNumberBinding
import com.calnetor.models.User
import com.calnetor.utils.ContactsHelper
import com.calnetor.utils.CountryCodes
import com.calnetor.utils.FirebaseUtils

class ChangeNumberActivity : AppCompatActivity() {

    private lateinit var binding: ActivityChangeNumberBinding
    /**
     * These starting codes are replaced in onCreate by the default country's dial code before
     * either picker can return a result.
     */
    private var selectedCountryCodeOld = "+880"
    private var selectedCountryCodeNew = "+880"
    /**
     * Stays null until the Firestore read succeeds; while null, any typed old number fails the
     * match check, so Next cannot go ahead.
     */
    private var currentNumber: String? = null

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity is started.
     */
    private val countryPickerLauncherOld = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val dialCode = result.data?.getStringExtra("dial_code")
            dialCode?.let {
                selectedCountryCodeOld = it
                binding.tvCountryCodeOld.text = it
                val country = CountryCodes.getCountryByDialCode(it)
                // A globe is shown when no country matches the returned dial code.
                binding.tvCountryFlagOld.text = country?.flag ?: "🌍"
            }
        }
    }

    /**
     * Same flow as the old-number launcher but writes only the new-number code, so the two
     * selections stay independent.
     */
    private val countryPickerLauncherNew = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            val dialCode = result.data?.getStringExtra("dial_code")
            dialCode?.let {
                selectedCountryCodeNew = it
                binding.tvCountryCodeNew.text = it
                val country = CountryCodes.getCountryByDialCode(it)
                binding.tvCountryFlagNew.text = country?.flag ?: "🌍"
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangeNumberBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val defaultCountry = CountryCodes.getDefaultCountry()
        selectedCountryCodeOld = defaultCountry.dialCode
        selectedCountryCodeNew = defaultCountry.dialCode
        binding.tvCountryCodeOld.text = selectedCountryCodeOld
        binding.tvCountryFlagOld.text = defaultCountry.flag
        binding.tvCountryCodeNew.text = selectedCountryCodeNew
        binding.tvCountryFlagNew.text = defaultCountry.flag

        setupToolbar()
        loadCurrentNumber()
        setupClickListeners()
    }

    private fun loadCurrentNumber() {
        // With no signed-in user nothing is loaded and currentNumber stays null.
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        FirebaseUtils.getFirestore().collection("users").document(userId).get()
            .addOnSuccessListener { document ->
                val user = document.toObject(User::class.java)
                // A missing document or one that cannot map to User leaves the field empty and
                // currentNumber null; read failures have no listener here.
                user?.let {
                    currentNumber = it.phoneNumber
                    binding.etOldNumber.setText(it.phoneNumber)
                }
            }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Change number"
    }

    private fun setupClickListeners() {
        // One watcher is shared by both fields, so editing either one clears the errors on both.
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etOldNumber.error = null
                binding.etNewNumber.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        }
        binding.etOldNumber.addTextChangedListener(textWatcher)
        binding.etNewNumber.addTextChangedListener(textWatcher)

        binding.countryCodeCardOld.setOnClickListener {
            val intent = Intent(this, CountryPickerActivity::class.java)
            countryPickerLauncherOld.launch(intent)
        }

        binding.countryCodeCardNew.setOnClickListener {
            val intent = Intent(this, CountryPickerActivity::class.java)
            countryPickerLauncherNew.launch(intent)
        }

        binding.btnNext.setOnClickListener {
            val oldPhoneBody = binding.etOldNumber.text.toString().trim()
            val newPhoneBody = binding.etNewNumber.text.toString().trim()

            if (oldPhoneBody.isEmpty()) {
                binding.etOldNumber.error = "Required"
                return@setOnClickListener
            }
            if (newPhoneBody.isEmpty()) {
                binding.etNewNumber.error = "Required"
                return@setOnClickListener
            }

            // The old number is shown with its code, so a number typed with "+" is taken whole
            val oldNumber = ContactsHelper.normalizePhoneNumber(if (oldPhoneBody.startsWith("+")) oldPhoneBody else selectedCountryCodeOld + oldPhoneBody)
            // Unlike the old number, the selected code is always prefixed here; with code "+880"
            // and body "1712345678" the normalizer receives "+8801712345678".
            val newNumber = ContactsHelper.normalizePhoneNumber(selectedCountryCodeNew + newPhoneBody)

            // Both sides go through the same normalizer, so the stored number is compared in the
            // same form as the typed one.
            if (oldNumber != currentNumber?.let { ContactsHelper.normalizePhoneNumber(it) }) {
                binding.etOldNumber.error = "Old number does not match your account"
                return@setOnClickListener
            }

            // Checked only after the old number is verified, so this error never shows while the
            // old number is still wrong.
            if (oldNumber == newNumber) {
                binding.etNewNumber.error = "New number must be different"
                return@setOnClickListener
            }

            changeNumber(oldNumber, newNumber)
        }
    }

    private fun changeNumber(oldNumber: String, newNumber: String) {
        // With no user this returns before the spinner shows, leaving the button enabled.
        val userId = FirebaseUtils.getCurrentUserId() ?: return
        binding.progressBar.visibility = View.VISIBLE
        // Disabled so repeated taps cannot start a second update while one is pending.
        binding.btnNext.isEnabled = false

        // Only the phoneNumber field is written; a Firestore update fails if the document does not
        // exist, which goes to the failure listener.
        FirebaseUtils.getFirestore().collection("users").document(userId)
            .update("phoneNumber", newNumber)
            .addOnSuccessListener {
                // The button is not re-enabled here because the activity finishes right after.
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Phone number updated successfully!", Toast.LENGTH_LONG).show()
                finish()
            }
            .addOnFailureListener { e ->
                binding.progressBar.visibility = View.GONE
                binding.btnNext.isEnabled = true
                // Network errors get their own message; every other failure shares the generic
                // one.
                val message = if (e is FirebaseNetworkException) {
                    "Network error. Please check your internet connection."
                } else {
                    "Failed to update phone number. Please try again."
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow behaves like the back button.
        onBackPressed()
        return true
    }
}
