/*
 * Sends a Firebase Auth password-reset email to an address the user types. The button only checks
 * that the trimmed field is not empty, then shows progress and disables itself until the request
 * finishes. On success it shows a confirmation and closes the screen. On failure it maps the
 * exception to a message and re-enables the button. Typing in the field clears any error already
 * shown on it.
 */
package com.calnetor.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.calnetor.R
import com.calnetor.databinding.ActivityForgotPasswordBinding
import com.calnetor.utils.FirebaseUtils

class ForgotPasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityForgotPasswordBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityForgotPasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupClickListeners()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.forgot_password_title)
    }

    private fun setupClickListeners() {
        binding.etEmail.addTextChangedListener(object : android.text.TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Any edit removes the empty-field error, so it does not stay visible after the user
            // starts typing.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.etEmail.error = null
            }
            override fun afterTextChanged(s: android.text.Editable?) {}
        })

        binding.btnSendReset.setOnClickListener {
            // Trimming makes a field of only spaces count as empty; the address format is not
            // checked here and is left to Firebase to accept or reject.
            val email = binding.etEmail.text.toString().trim()

            if (email.isNotEmpty()) {
                sendResetEmail(email)
            } else {
                binding.etEmail.error = getString(R.string.fill_all_fields)
            }
        }

        binding.tvBackToLogin.setOnClickListener {
            finish()
        }
    }

    private fun sendResetEmail(email: String) {
        // Disabling the button blocks a second request while one is pending, and both result
        // listeners call hideProgress to restore it.
        showProgress()

        FirebaseUtils.auth.sendPasswordResetEmail(email)
            .addOnSuccessListener {
                hideProgress()
                Toast.makeText(this, getString(R.string.reset_email_sent), Toast.LENGTH_LONG).show()
                // Closing after success returns to whichever screen opened this one.
                finish()
            }
            .addOnFailureListener { e ->
                hideProgress()
                // Unknown accounts and network failures get their own messages; every other
                // exception falls to the generic text.
                val message = when (e) {
                    is com.google.firebase.auth.FirebaseAuthInvalidUserException ->
                        "No account found with this email."
                    is com.google.firebase.FirebaseNetworkException ->
                        "Network error. Please check your internet connection."
                    else ->
                        "Failed to send reset email. Please check the email address."
                }
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
    }

    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
        binding.btnSendReset.isEnabled = false
    }

    private fun hideProgress() {
        binding.progressBar.visibility = View.GONE
        binding.btnSendReset.isEnabled = true
    }

    /**
     * The toolbar's up arrow behaves like back and closes this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
