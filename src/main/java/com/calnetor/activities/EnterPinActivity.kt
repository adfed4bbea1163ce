/*
 * Holds the app's main screen behind a second check that comes after sign-in. On creation it reads
 * the user's Firestore record into the fields, which the verify button then uses. The button
 * accepts a six-character entry that matches the TOTP code or the stored PIN, and it counts
 * failures in per-user SharedPreferences. The forgot dialog offers either a recovery code, which
 * wipes every two-step field in Firestore, or logout. Each success path ends in navigateToMain,
 * which records the user as verified and clears the task stack.
 */
package com.calnetor.activities

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.calnetor.MainActivity
import com.calnetor.databinding.ActivityEnterPinBinding
import com.calnetor.models.User
import com.calnetor.utils.FirebaseUtils
import com.calnetor.utils.PreferenceManager
import com.calnetor.utils.SecurityUtils
import com.calnetor.utils.TOTPUtils

class EnterPinActivity : AppCompatActivity() {

    companion object {
        /**
         * After this many wrong codes in a row, verification is locked for LOCKOUT_MS, which is 30
         * seconds.
         */
        private const val MAX_ATTEMPTS = 5
        private const val LOCKOUT_MS = 30_000L
    }

    private lateinit var binding: ActivityEnterPinBinding
    private var isTotpEnabled = false
    /**
     * These fields keep their defaults until the Firestore read succeeds, and the verify button
     * reads them as they are at the time of the click.
     */
    private var correctPin: String = ""
    private var totpSecret: String = ""
    private var recoveryCodes: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEnterPinBinding.inflate(layoutInflater)
        setContentView(binding.root)

        loadUserData()
        setupClickListeners()
    }

    private fun loadUserData() {
        // With no signed-in user nothing is loaded, and the fields stay at their defaults.
        val userId = FirebaseUtils.currentUserId ?: return
        binding.progressBar.visibility = View.VISIBLE
        
        FirebaseUtils.firestore.collection("users")
            .document(userId).get()
            .addOnSuccessListener { doc ->
                binding.progressBar.visibility = View.GONE
                // A missing document gives a null user, so every field falls back to its default.
                val user = doc.toObject(User::class.java)
                correctPin = user?.twoStepPin ?: ""
                totpSecret = user?.totpSecret ?: ""
                isTotpEnabled = user?.isTotpEnabled ?: false
                recoveryCodes = user?.recoveryCodes ?: emptyList()
                
                updateUI(user)
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Verification failed", Toast.LENGTH_SHORT).show()
            }
    }

    private fun updateUI(user: User?) {
        // TOTP takes priority here: with TOTP on, an empty PIN does not skip the check. With TOTP
        // off and no PIN, the user goes straight to the main screen.
        if (isTotpEnabled) {
            binding.etPin.hint = "000 000"
        } else if (correctPin.isEmpty()) {
            navigateToMain()
        }
    }

    private fun setupClickListeners() {
        binding.btnVerify.setOnClickListener {
            val enteredCode = binding.etPin.text.toString()
            
            // Wrong codes are counted per user on this device; the fifth locks the check for a while
            val attemptPrefs = getSharedPreferences("TwoStepAttempts_${FirebaseUtils.currentUserId}", MODE_PRIVATE)
            // The stored lockout end time is 0 while not locked out, so this comparison is false.
            if (attemptPrefs.getLong("lockout_end_time", 0L) > System.currentTimeMillis()) {
                binding.etPin.error = "Too many attempts. Try again later"
            } else if (enteredCode.length == 6) {
                var isVerified = false

                // 1. Check TOTP
                if (isTotpEnabled && TOTPUtils.verifyCode(totpSecret, enteredCode)) {
                    isVerified = true
                }
                
                // 2. Check PIN (Fallback even if TOTP is on, or exclusive if TOTP off)
                if (!isVerified && correctPin.isNotEmpty()) {
                    // A PIN is stored hashed; one stored before that is plain
                    if (enteredCode == correctPin || SecurityUtils.matchesSecret(enteredCode, correctPin)) {
                        isVerified = true
                    }
                }

                if (isVerified) {
                    // Clearing resets both the wrong-attempt count and the lockout end time.
                    attemptPrefs.edit().clear().apply()
                    navigateToMain()
                } else {
                    // Example: a stored count of 4 becomes 5, so 5 % 5 = 0 is saved and the
                    // lockout end is set to now plus 30000 ms. When the lockout expires, counting
                    // starts again from zero. Counts 1 to 4 store a lockout end of 0.
                    val attempts = attemptPrefs.getInt("wrong_attempts", 0) + 1
                    attemptPrefs.edit().putInt("wrong_attempts", attempts % MAX_ATTEMPTS)
                        .putLong("lockout_end_time", if (attempts >= MAX_ATTEMPTS) System.currentTimeMillis() + LOCKOUT_MS else 0L).apply()
                    // Cleared first: clearing the text removes an error set before it
                    binding.etPin.text?.clear()
                    binding.etPin.error = "Incorrect code"
                    binding.etPin.requestFocus()
                }
            } else {
                binding.etPin.error = "Enter 6-digit code"
            }
        }

        binding.tvForgotPassword.setOnClickListener {
            showForgotPinDialog()
        }
    }

    private fun showForgotPinDialog() {
        // The index of each option is the value of which in the click handler below.
        val options = arrayOf("Use Recovery Code", "Logout")
        
        AlertDialog.Builder(this)
            .setTitle("Forgot PIN or Auth Code?")
            .setItems(options) { _, which ->
                when (which) {
                    0 -> showRecoveryCodeEntry()
                    1 -> performLogout()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun showRecoveryCodeEntry() {
        val input = EditText(this).apply {
            hint = "Enter 10-character code"
            // The length filter caps the entry at 10 characters.
            filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(10))
            setPadding(60, 40, 60, 40)
        }

        AlertDialog.Builder(this)
            .setTitle("Recovery Code")
            .setMessage("Enter the 10-character recovery code you saved when setting up two-step verification.")
            .setView(input)
            .setPositiveButton("Verify") { _, _ ->
                val entered = input.text.toString().uppercase()
                // A recovery code may be stored plain or hashed, and it is matched the same way as
                // the PIN. An empty entry is rejected even if the list holds a matching value.
                if (recoveryCodes.any { it == entered || SecurityUtils.matchesSecret(entered, it) } && entered.isNotEmpty()) {
                    disableTwoStepRemote()
                } else {
                    Toast.makeText(this, "Invalid recovery code", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun disableTwoStepRemote() {
        val userId = FirebaseUtils.currentUserId ?: return
        // Every two-step field is cleared. On the next load, TOTP is off and the PIN is empty, so
        // updateUI passes the user straight through.
        val updates = hashMapOf<String, Any>(
            "isTwoStepEnabled" to false,
            "isTotpEnabled" to false,
            "twoStepPin" to "",
            "totpSecret" to "",
            "recoveryCodes" to emptyList<String>()
        )

        FirebaseUtils.firestore.collection("users")
            .document(userId).update(updates)
            .addOnSuccessListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Two-step verification disabled", Toast.LENGTH_SHORT).show()
                navigateToMain()
            }
            .addOnFailureListener {
                binding.progressBar.visibility = View.GONE
                Toast.makeText(this, "Failed to disable", Toast.LENGTH_SHORT).show()
            }
    }

    private fun performLogout() {
        // The local verified flag is cleared before sign-out. finishAffinity then closes this
        // activity and those below it, so Back cannot return to them.
        PreferenceManager.clear2FAVerification(this)
        FirebaseUtils.auth.signOut()
        startActivity(Intent(this, LoginActivity::class.java))
        finishAffinity()
    }

    private fun navigateToMain() {
        // Without a user ID the verified flag is not written, but navigation still happens.
        val userId = FirebaseUtils.currentUserId ?: ""
        if (userId.isNotEmpty()) {
            PreferenceManager.set2FAVerified(this, userId, true)
        }
        startActivity(Intent(this, MainActivity::class.java))
        finishAffinity()
    }
}
