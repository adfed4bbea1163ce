/*
 * Lets the signed-in Firebase user change an existing password, or set one for the first time when
 * the account has no "password" provider. onCreate runs setupToolbar, then checkProviders, which
 * stores the provider check in hasPasswordProvider. That flag hides the current-password inputs
 * and later decides whether validateAndChangePassword reauthenticates before calling
 * updateUserPassword. On success the new password is written into the AccountManager account list
 * and the screen closes.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.google.firebase.auth.FirebaseUser
import com.calnetor.R
import com.calnetor.databinding.ActivityChangePasswordBinding
import com.calnetor.models.ManagedAccount
import com.calnetor.utils.AccountManager
import com.calnetor.utils.FirebaseUtils

class ChangePasswordActivity : BaseActivity() {

    private lateinit var binding: ActivityChangePasswordBinding
    /**
     * Stays false when no user is signed in or the user has no "password" provider entry, which
     * switches the screen into set-password mode.
     */
    private var hasPasswordProvider = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChangePasswordBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        // Must follow setupToolbar, because checkProviders may replace the title set there with
        // "Set Password"; in the reverse order that title would be overwritten.
        checkProviders()
        setupClickListeners()
    }

    private fun checkProviders() {
        val user = FirebaseUtils.auth.currentUser
        // A null user or null providerData falls through the elvis to false, so the null-user case
        // is only caught later, in validateAndChangePassword.
        hasPasswordProvider = user?.providerData?.any { it.providerId == "password" } ?: false

        if (!hasPasswordProvider) {
            // Se não tem provedor de senha, ocultar campo de senha atual
            binding.tilCurrentPassword.visibility = View.GONE
            // Also disabled, but the empty-check on this field is skipped anyway while
            // hasPasswordProvider is false.
            binding.etCurrentPassword.isEnabled = false
            binding.tvForgotPassword.visibility = View.GONE
            supportActionBar?.title = "Set Password" // Título dinâmico visual
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.change_password)
    }

    private fun setupClickListeners() {
        val textWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An edit in any one of the three fields clears the errors on all three, so a
                // stale message never outlives a correction made elsewhere.
                binding.etCurrentPassword.error = null
                binding.etNewPassword.error = null
                binding.etConfirmNewPassword.error = null
            }
            override fun afterTextChanged(s: Editable?) {}
        }

        binding.etCurrentPassword.addTextChangedListener(textWatcher)
        binding.etNewPassword.addTextChangedListener(textWatcher)
        binding.etConfirmNewPassword.addTextChangedListener(textWatcher)

        binding.btnSavePassword.setOnClickListener {
            validateAndChangePassword()
        }

        binding.tvForgotPassword.setOnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        }
    }

    private fun validateAndChangePassword() {
        // Trimming means "  abc123  " becomes "abc123", and that trimmed value is what Firebase
        // receives and what gets saved locally.
        val currentPassword = binding.etCurrentPassword.text.toString().trim()
        val newPassword = binding.etNewPassword.text.toString().trim()
        val confirmPassword = binding.etConfirmNewPassword.text.toString().trim()

        // Validações
        if (hasPasswordProvider && currentPassword.isEmpty()) {
            binding.etCurrentPassword.error = getString(R.string.fill_all_fields)
            return
        }

        if (newPassword.isEmpty()) {
            binding.etNewPassword.error = getString(R.string.fill_all_fields)
            return
        }

        if (confirmPassword.isEmpty()) {
            binding.etConfirmNewPassword.error = getString(R.string.fill_all_fields)
            return
        }

        // Checks stop at the first failure and mismatch comes before length, so "abc"/"abd" shows
        // the mismatch error while "abc"/"abc" shows the length error.
        if (newPassword != confirmPassword) {
            binding.etConfirmNewPassword.error = getString(R.string.password_mismatch)
            return
        }

        // Counts the trimmed string: "  12345  " trims to five characters and is rejected.
        if (newPassword.length < 6) {
            binding.etNewPassword.error = "Password must be at least 6 characters"
            return
        }

        val user = FirebaseUtils.auth.currentUser

        // A user with no email also lands in the session-expired branch, since reauthentication
        // needs the email to build the credential.
        if (user != null && user.email != null) {
            // Every failure listener calls hideProgress; the success path finishes the activity
            // instead.
            showProgress()

            // Se já tem senha, reautenticar. Caso contrário, pular direto.
            if (hasPasswordProvider) {
                val email = user.email!!
                val credential = EmailAuthProvider.getCredential(email, currentPassword)

                // Sensitive updates go through reauthentication with the current password; a wrong
                // password marks the current-password field, while any other failure only shows a
                // toast.
                user.reauthenticate(credential)
                    .addOnSuccessListener {
                        updateUserPassword(user, newPassword)
                    }
                    .addOnFailureListener { e ->
                        hideProgress()
                        if (e is FirebaseAuthInvalidCredentialsException) {
                            binding.etCurrentPassword.error = getString(R.string.current_password_incorrect)
                        } else {
                            Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                        }
                    }
            } else {
                // Sem provedor de senha: definindo senha pela primeira vez
                updateUserPassword(user, newPassword)
            }
        } else {
            Toast.makeText(this, "Session expired. Please login again.", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    private fun updateUserPassword(user: FirebaseUser, newPassword: String) {
        user.updatePassword(newPassword)
            .addOnSuccessListener {
                hideProgress()
                Toast.makeText(this, getString(R.string.password_changed_success), Toast.LENGTH_SHORT).show()

                // Matches the local account by uid, so an existing entry keeps its other fields
                // and gets only the new password; otherwise a "password" entry is created, with an
                // empty email if Firebase has none.
                val uid = user.uid
                val accounts = AccountManager.getAccounts(this)
                val existingAccount = accounts.find { it.uid == uid }

                if (existingAccount != null) {
                    val updatedAccount = existingAccount.copy(password = newPassword)
                    AccountManager.saveAccount(this, updatedAccount)
                } else {
                    val newAccount = ManagedAccount(uid = uid, email = user.email ?: "", password = newPassword, authProvider = "password")
                    AccountManager.saveAccount(this, newAccount)
                }
                // Reached only on success; on failure the screen stays open with the button
                // enabled again.
                finish()
            }
            .addOnFailureListener { e ->
                hideProgress()
                // Raised when the sign-in is too old for this change, which can happen on the path
                // that skips reauthentication.
                if (e is FirebaseAuthRecentLoginRequiredException) {
                    Toast.makeText(this, "Security update: Please logout and login again to set a password", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, "Error: ${e.message}", Toast.LENGTH_SHORT).show()
                }
            }
    }

    private fun showProgress() {
        binding.progressBar.visibility = View.VISIBLE
        // Disabling the button blocks a second submit while a Firebase request is still pending.
        binding.btnSavePassword.isEnabled = false
    }

    private fun hideProgress() {
        binding.progressBar.visibility = View.GONE
        binding.btnSavePassword.isEnabled = true
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar up arrow behaves exactly like the back button.
        onBackPressed()
        return true
    }
}
