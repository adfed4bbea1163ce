/*
 * Locks the app behind a four-digit PIN. The keypad fills a digit buffer, and checkPin reads it
 * once the fourth digit arrives. Wrong PINs and wrong security answers both add to
 * AppLockManager's wrong-attempt counter, and the fifth failure stores a lockout end time.
 * updateLockoutState reads that end time, greys the keypad and queues itself again each second on
 * the main-thread handler until the time has passed. PIN, fingerprint and answer all unlock
 * through unlock(), which clears the counter and the lock flag and then finishes. onCreate reads
 * the stored end time, so reopening the screen during a lockout resumes the countdown.
 */
package com.calnetor.activities

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.calnetor.R
import com.calnetor.databinding.ActivityAppLockBinding
import com.calnetor.utils.AppLockManager

/**
 * The lock screen BaseActivity opens when the app comes back and App Lock is on. Unlocks with the
 * 4-digit PIN, with the fingerprint when enabled, or with the security answer ("Forgot PIN?").
 * Back leaves the app.
 */
class AppLockActivity : BaseActivity() {

    companion object {
        private const val PIN_LENGTH = 4
        private const val MAX_ATTEMPTS = 5
        /**
         * Lockout length in milliseconds: 30,000 ms is 30 seconds.
         */
        private const val LOCKOUT_MS = 30_000L
    }

    private lateinit var binding: ActivityAppLockBinding
    /**
     * Holds the digits typed so far, between 0 and PIN_LENGTH characters, and is cleared after
     * every wrong PIN.
     */
    private val enteredPin = StringBuilder()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A named Runnable, so that removeCallbacks cancels exactly the tick that is queued.
     */
    private val lockoutTick = object : Runnable {
        override fun run() {
            updateLockoutState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAppLockBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupKeypad()

        // The fingerprint button needs both the user's setting and a device that supports
        // biometrics.
        val biometricOn = AppLockManager.isBiometricEnabled(this) && AppLockManager.isBiometricAvailable(this)
        binding.btnFingerprint.visibility = if (biometricOn) View.VISIBLE else View.GONE
        binding.btnFingerprint.setOnClickListener { showBiometricPrompt() }

        binding.tvForgotPin.visibility = if (AppLockManager.hasSecurityQuestion(this)) View.VISIBLE else View.GONE
        binding.tvForgotPin.setOnClickListener { showSecurityQuestion() }

        // Back leaves the app instead of revealing the locked screen below.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                finishAffinity()
            }
        })

        updateDots()
        // Reading the stored end time here continues a lockout that began before the screen was
        // opened again.
        updateLockoutState()
        // The automatic prompt is skipped during a lockout, though the button still opens it.
        if (biometricOn && !AppLockManager.isLockedOut(this)) {
            // Posted to the root view, so the prompt opens after onCreate has returned and the
            // layout is set.
            binding.root.post { showBiometricPrompt() }
        }
    }

    private fun setupKeypad() {
        val digits = listOf(
            binding.btn0, binding.btn1, binding.btn2, binding.btn3, binding.btn4,
            binding.btn5, binding.btn6, binding.btn7, binding.btn8, binding.btn9
        )
        // The list index is the digit itself, so btn0 sits at index 0 and sends 0.
        digits.forEachIndexed { digit, button ->
            button.setOnClickListener { onDigit(digit) }
        }
        binding.btnDelete.setOnClickListener {
            // Delete on an empty buffer does nothing.
            if (enteredPin.isNotEmpty()) {
                enteredPin.deleteCharAt(enteredPin.length - 1)
                updateDots()
            }
        }
    }

    private fun onDigit(digit: Int) {
        // Taps are ignored during a lockout and once four digits are held, so the buffer never
        // grows past PIN_LENGTH.
        if (AppLockManager.isLockedOut(this) || enteredPin.length >= PIN_LENGTH) return
        enteredPin.append(digit)
        updateDots()
        // The PIN is checked as soon as the fourth digit arrives, with no confirm step.
        if (enteredPin.length == PIN_LENGTH) {
            checkPin(enteredPin.toString())
        }
    }

    private fun checkPin(pin: String) {
        if (AppLockManager.verifyPin(this, pin)) {
            unlock()
            return
        }
        // Only unlock() resets the counter, so when a lockout ends the count is still 5 or more
        // and the next wrong PIN starts another 30 s lockout at once.
        AppLockManager.incrementWrongAttempts(this)
        enteredPin.clear()
        updateDots()
        val attempts = AppLockManager.getWrongAttempts(this)
        if (attempts >= MAX_ATTEMPTS) {
            AppLockManager.setLockoutEndTime(this, System.currentTimeMillis() + LOCKOUT_MS)
            updateLockoutState()
        } else {
            // After two wrong tries this shows "3 attempts left".
            binding.tvEnterPin.text = "Wrong PIN. ${MAX_ATTEMPTS - attempts} attempts left"
        }
    }

    /**
     * While locked out the keypad is disabled and the prompt counts down; it is re-read each second.
     */
    private fun updateLockoutState() {
        // Cancelling first keeps at most one tick queued, however often this method is called.
        handler.removeCallbacks(lockoutTick)
        val remaining = AppLockManager.getLockoutEndTime(this) - System.currentTimeMillis()
        val lockedOut = remaining > 0
        // The digit buttons stay enabled, but onDigit ignores them during a lockout.
        binding.numberPad.alpha = if (lockedOut) 0.4f else 1f
        binding.btnDelete.isEnabled = !lockedOut
        if (lockedOut) {
            // Adding 999 rounds up: 29,001 ms shows 30 s and 1 ms shows 1 s, so "0 s" never
            // appears while the lockout lasts.
            binding.tvEnterPin.text = "Too many attempts. Try again in ${(remaining + 999) / 1000} s"
            // Queues the next tick; the chain stops on the first tick whose remaining time is 0 or
            // less.
            handler.postDelayed(lockoutTick, 1000)
        } else {
            binding.tvEnterPin.text = "Enter PIN"
        }
    }

    private fun updateDots() {
        val dots = listOf(binding.pinDot1, binding.pinDot2, binding.pinDot3, binding.pinDot4)
        // Dot i is filled when i is less than the buffer length; with two digits typed, the first
        // two dots are filled.
        dots.forEachIndexed { index, dot ->
            dot.setBackgroundResource(if (index < enteredPin.length) R.drawable.pin_dot_filled else R.drawable.pin_dot_empty)
        }
    }

    // Cancel or "Use PIN" closes the prompt and leaves the keypad.
    private fun showBiometricPrompt() {
        val executor = ContextCompat.getMainExecutor(this)
        // Only success is handled, so a failed scan or an error leaves the user on the keypad;
        // with the main executor, unlock() runs on the UI thread.
        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                unlock()
            }
        }
        // With BIOMETRIC_WEAK and no device-credential authenticator allowed, the builder requires
        // the negative button text set below.
        val promptInfo = BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.app_name))
            .setSubtitle("Unlock with your fingerprint")
            .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
            .setNegativeButtonText("Use PIN")
            .build()
        BiometricPrompt(this, executor, callback).authenticate(promptInfo)
    }

    private fun showSecurityQuestion() {
        // Without a stored question, the dialog is not shown.
        val question = AppLockManager.getSecurityQuestion(this) ?: return
        val input = EditText(this).apply {
            hint = "Answer"
            inputType = InputType.TYPE_CLASS_TEXT
        }
        AlertDialog.Builder(this)
            .setTitle("Forgot PIN?")
            .setMessage(question)
            .setView(input)
            .setPositiveButton("Unlock") { _, _ ->
                if (AppLockManager.isLockedOut(this)) {
                    // The lockout is checked when the button is tapped, because it may have begun
                    // after the dialog opened.
                    updateLockoutState()
                } else if (AppLockManager.verifySecurityAnswer(this, input.text.toString())) {
                    unlock()
                } else {
                    // Wrong answers use the same counter and limit as wrong PINs.
                    AppLockManager.incrementWrongAttempts(this)
                    if (AppLockManager.getWrongAttempts(this) >= MAX_ATTEMPTS) {
                        AppLockManager.setLockoutEndTime(this, System.currentTimeMillis() + LOCKOUT_MS)
                        updateLockoutState()
                    }
                    Toast.makeText(this, "Wrong answer", Toast.LENGTH_SHORT).show()
                }
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun unlock() {
        // The counter is reset first, so the next lock starts with all five attempts.
        AppLockManager.resetWrongAttempts(this)
        AppLockManager.setLocked(this, false)
        AppLockManager.setLastUnlockTime(this)
        finish()
    }

    override fun onDestroy() {
        // Stops the countdown tick, so it cannot run against a destroyed screen.
        handler.removeCallbacks(lockoutTick)
        super.onDestroy()
    }
}
